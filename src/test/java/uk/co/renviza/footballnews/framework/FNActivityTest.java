/*
 * Robolectric tests of the main activity's screens. They cover the first start with its toolbar,
 * fonts, fragments and saved default settings, and the onboarding flow started when the onboarding
 * flag is unset. They also cover drawer navigation and back handling, the About page with its
 * links, and analytics lines written to the log. Each test serves a feed through AppTestBase,
 * starts the app, acts through views or menu items, and asserts on fragments, titles, started
 * intents and preferences. The private helpers find the toolbar's menu button, the fragment in a
 * container and a pager's page fragment.
 */
package uk.co.renviza.footballnews.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Calendar;

import uk.co.renviza.footballnews.framework.fragments.AboutFragment;
import uk.co.renviza.footballnews.framework.fragments.MenuListFragment;
import uk.co.renviza.footballnews.framework.fragments.NewsFeedFragment;
import uk.co.renviza.footballnews.framework.fragments.NotificationSelectionFragment;
import uk.co.renviza.footballnews.framework.fragments.SettingsFragment;
import uk.co.renviza.footballnews.framework.fragments.SourceSelectionFragment;
import uk.co.renviza.footballnews.framework.fragments.UpgradeWelcomeFragment;
import uk.co.renviza.footballnews.framework.managers.FontManager;

@RunWith(RobolectricTestRunner.class)
public class FNActivityTest extends AppTestBase {

    @Test
    public void startShowsTitledToolbarFeedAndMenuWithFontsAndSavesDefaultSettings() throws Exception {
        // One story is served so startApp's wait ends on a loaded feed rather than on the no-posts
        // message.
        serve(story("Kick-off", "blog", 1));
        FNActivity activity = startApp(true);

        TextView title = activity.findViewById(R.id.toolbar_title);
        assertEquals("Football News", title.getText().toString());
        // The title must use the very typeface object FontManager holds, not just an equal one, so
        // assertSame is used.
        assertSame(FontManager.getInstance().getFjallaOne(), title.getTypeface());
        assertNotNull(FontManager.getInstance().getOpenSans());
        assertNotNull(FontManager.getInstance().getRoboto());
        assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar)).getNavigationIcon());
        assertTrue(fragmentIn(activity, R.id.fragment_container) instanceof NewsFeedFragment);
        assertTrue(fragmentIn(activity, R.id.id_container_menu) instanceof MenuListFragment);
        // Default settings are saved as one JSON string under the "settings" key, so a substring
        // match on the serialised field is enough.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getString("settings", "")
                .contains("\"fanBlogSource\":true"));
        // With onboarding already passed, the start launches no other activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void onboardingShowsItsFourPagesUntilEitherButtonEndsIt() throws Exception {
        serve();
        FNActivity activity = startApp(false);
        // With passedOnBoarding false, the main activity starts WelcomeActivity; the captured
        // intent is then used to build it.
        Intent welcome = shadowOf(activity).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());

        WelcomeActivity onboarding = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        // The pager is taken as the first child of the content view, so the cast relies on
        // WelcomeActivity using the pager as its content.
        ViewPager pager = (ViewPager) ((ViewGroup) onboarding.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(4, pager.getAdapter().getCount());
        // Pages 1 to 3 are type-checked as the source, notification and upgrade fragments; page 0
        // is only counted.
        assertTrue(pageFragment(pager, 1) instanceof SourceSelectionFragment);
        assertTrue(pageFragment(pager, 2) instanceof NotificationSelectionFragment);
        assertTrue(pageFragment(pager, 3) instanceof UpgradeWelcomeFragment);

        // A tap on the videos selector turns that source off in the Settings singleton at once,
        // before onboarding ends.
        onboarding.findViewById(R.id.videosSourceSelector).performClick();
        assertFalse(Settings.getInstance().hasVideosSourceEnabled());
        // Back does not finish onboarding, so only a button on the last page ends it.
        onboarding.onBackPressed();
        assertFalse(onboarding.isFinishing());

        pager.setCurrentItem(3);
        // Idling after the page change lets the last page's views exist before the button is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        onboarding.findViewById(R.id.continueWithAdvertsWelcome).performClick();
        assertTrue(onboarding.isFinishing());
        // The button stores the onboarding flag, so a new FNActivity built afterwards starts
        // nothing.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(onboarding).getBoolean("passedOnBoarding", false));

        FNActivity next = Robolectric.buildActivity(FNActivity.class).setup().get();
        assertNull(shadowOf(next).getNextStartedActivity());
    }

    @Test
    public void sideMenuTogglesTheDrawerAndSwapsScreenAndTitle() throws Exception {
        serve();
        FNActivity activity = startApp(true);
        // clickMenuIcon taps the toolbar's navigation button, which opens the drawer.
        clickMenuIcon(activity);
        assertTrue(activity.getDrawer().isMenuVisible());

        openMenuItem(activity, R.id.menu_settings);
        Fragment settings = fragmentIn(activity, R.id.fragment_container);
        assertTrue(settings instanceof SettingsFragment);
        assertEquals("SETTINGS", activity.getTitle().toString());
        assertFalse(activity.getDrawer().isMenuVisible());

        // Choosing the screen already shown keeps the same fragment instance, and the drawer still
        // closes.
        clickMenuIcon(activity);
        openMenuItem(activity, R.id.menu_settings);
        assertSame(settings, fragmentIn(activity, R.id.fragment_container));
        assertFalse(activity.getDrawer().isMenuVisible());

        clickMenuIcon(activity);
        // With the drawer open, back only closes it and the activity keeps running.
        activity.onBackPressed();
        assertFalse(activity.getDrawer().isMenuVisible());
        assertFalse(activity.isFinishing());

        openMenuItem(activity, R.id.menu_feed);
        assertTrue(fragmentIn(activity, R.id.fragment_container) instanceof NewsFeedFragment);
        // The feed screen restores the app title that the settings screen replaced.
        assertEquals("Football News", activity.getTitle().toString());
        openMenuItem(activity, R.id.menu_about);
        assertTrue(fragmentIn(activity, R.id.fragment_container) instanceof AboutFragment);
        // Back from About finishes the activity outright rather than returning to the feed.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutShowsThisYearAndOpensItsLinks() throws Exception {
        serve();
        FNActivity activity = startApp(true);
        openMenuItem(activity, R.id.menu_about);
        assertTrue(fragmentIn(activity, R.id.fragment_container) instanceof AboutFragment);
        assertEquals("ABOUT", activity.getTitle().toString());

        String copyright = ((TextView) activity.findViewById(R.id.aboutCopyrightValue)).getText().toString();
        assertTrue(copyright.contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
        // rows and links pair by index: clicking rows[i] must start ACTION_VIEW with links[i]
        // parsed as a Uri.
        int[] rows = {R.id.aboutWebsite, R.id.aboutFeedback, R.id.aboutReview};
        int[] links = {R.string.websiteLink, R.string.feedbackLink, R.string.reviewLink};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(Uri.parse(activity.getString(links[i])), opened.getData());
        }
    }

    @Test
    public void screenChangesAndClicksAreRecordedForAnalytics() throws Exception {
        serve();
        FNActivity activity = startApp(true);
        openMenuItem(activity, R.id.menu_about);
        activity.findViewById(R.id.aboutWebsite).performClick();

        // Analytics events are logged under the tag "[Analytics]"; the assertions match on the
        // joined log text, so order and extra entries do not matter.
        String logged = ShadowLog.getLogsForTag("[Analytics]").toString();
        // The feed's screen change is logged at startup, before any menu item is opened.
        assertTrue(logged.contains("Recording screen change: Football News - All News (Android)"));
        assertTrue(logged.contains("Recording screen change: Football News - About (Android)"));
        assertTrue(logged.contains("Recording click: Football News - About - Website (Android)"));
    }

    /**
     * Clicks every ImageButton child of the toolbar; the navigation icon is one, and any other
     * image button would be clicked as well.
     */
    private static void clickMenuIcon(FNActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    /**
     * Returns the fragment now filling the container, which changes as menu items swap screens.
     */
    private static Fragment fragmentIn(FNActivity activity, int containerId) {
        return activity.getSupportFragmentManager().findFragmentById(containerId);
    }

    private static Fragment pageFragment(ViewPager pager, int page) {
        // instantiateItem yields the page's fragment, so the cast relies on the adapter supplying
        // fragments.
        return (Fragment) pager.getAdapter().instantiateItem(pager, page);
    }
}
