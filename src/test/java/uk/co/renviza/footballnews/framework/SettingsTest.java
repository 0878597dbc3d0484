/*
 * Robolectric tests of the Settings singleton and the screens that change it. They cover the
 * settings switches and premium button, and a premium purchase reported by billing after
 * onboarding. They also cover notification channel subscriptions held on the StandInServer, the
 * label-to-type lookup, per-type get and set, change listeners, and settings read back after a
 * restart. App-level tests go through AppTestBase and the running activity, while the last few
 * build Settings directly and need no server. Saved settings are checked as JSON text under the
 * "settings" preference key.
 */
package uk.co.renviza.footballnews.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;

import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import uk.co.renviza.footballnews.framework.managers.BillingManager;
import uk.co.renviza.footballnews.framework.views.AdStoryItemViewHolder;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {
    /**
     * The eight switches on the settings screen, each expected to be checked on a first start.
     */
    private static final int[] SWITCHES = {R.id.settingsFanBlogSourceSelector, R.id.settingsLocalPressSourceSelector,
            R.id.settingsNationalPressSelector, R.id.settingsVideosSelector, R.id.settingsLatestNewsNotificationSelector,
            R.id.settingsConfirmedLineupsNotificationSelector, R.id.settingsScoresNotificationSelector,
            R.id.settingsAutoUpdateFeedsSelector};

    @Test
    public void settingsSwitchesAreBoundSavedAndFilterTheFeedAndThePremiumButtonAsksBilling() throws Exception {
        serve(story("Blog", "blog", 1), story("Local", "local", 2));
        FNActivity activity = startApp(true);
        openMenuItem(activity, R.id.menu_settings);
        for (int id : SWITCHES) {
            assertTrue(((Switch) activity.findViewById(id)).isChecked());
        }

        // Turning fan blogs off updates the singleton and rewrites the saved JSON immediately.
        activity.findViewById(R.id.settingsFanBlogSourceSelector).performClick();
        assertFalse(Settings.getInstance().hasFanBlogSourceEnabled());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getString("settings", "")
                .contains("\"fanBlogSource\":false"));

        Button premium = activity.findViewById(R.id.settingsPurchasePremiumSelector);
        assertEquals("Upgrade to premium", premium.getText().toString());
        // The recorder is installed after the activity started, so the premium tap asks it for
        // product "premium" and buys nothing, leaving premium off.
        List<String> asked = recordPurchases();
        premium.performClick();
        assertEquals(Arrays.asList("premium"), asked);
        assertFalse(Settings.getInstance().isPremium());

        openMenuItem(activity, R.id.menu_feed);
        // The blog story is now filtered out; with a single story no advert row appears, so the
        // count is exactly 1.
        waitFor(() -> feed(activity).getAdapter().getItemCount() == 1);
        assertEquals(1, feed(activity).getAdapter().getItemCount());
        assertEquals("Local", row(activity, 0).postTitle.getText().toString());
    }

    @Test
    public void aPurchaseThatBillingReportsAfterOnboardingMakesThePremiumAndRemovesAdverts() throws Exception {
        serve(story("One", "blog", 1), story("Two", "blog", 2));
        // Starting with onboarding unpassed opens WelcomeActivity, and the feed already shows an
        // advert at position 1 before any purchase.
        FNActivity activity = startApp(false);
        assertTrue(row(activity, 1) instanceof AdStoryItemViewHolder);
        List<String> asked = recordPurchases();
        ActivityController<WelcomeActivity> onboarding = Robolectric.buildActivity(WelcomeActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        ((ViewPager) ((ViewGroup) onboarding.get().findViewById(android.R.id.content)).getChildAt(0)).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        // The upgrade button on the last page requests the premium product and ends onboarding.
        onboarding.get().findViewById(R.id.upgradeWelcomeButton).performClick();
        assertEquals(Arrays.asList("premium"), asked);
        assertTrue(onboarding.get().isFinishing());
        onboarding.pause().stop().destroy();

        openMenuItem(activity, R.id.menu_settings);
        // Only a reported purchaseState of 0 turns premium on; state 1 leaves it off. The settings
        // screen's button text and the saved JSON follow the change.
        BillingManager.getInstance().onProductPurchased("premium", purchase(1));
        assertFalse(Settings.getInstance().isPremium());
        BillingManager.getInstance().onProductPurchased("premium", purchase(0));
        assertTrue(Settings.getInstance().isPremium());
        assertEquals(activity.getString(R.string.upgrade_button_text_purchased),
                ((Button) activity.findViewById(R.id.settingsPurchasePremiumSelector)).getText().toString());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getString("settings", "")
                .contains("\"premium\":true"));

        openMenuItem(activity, R.id.menu_about);
        openMenuItem(activity, R.id.menu_feed);
        // The saved settings are removed, so the repeated report below must write them again even
        // though premium is already on.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().remove("settings").commit();
        BillingManager.getInstance().onProductPurchased("premium", purchase(0));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getString("settings", "")
                .contains("\"premium\":true"));
        // As premium, the feed drops its advert row, leaving the two stories, and four opened
        // stories show no interstitial.
        waitFor(() -> feed(activity).getAdapter().getItemCount() == 2);
        assertEquals(2, feed(activity).getAdapter().getItemCount());
        for (int opened = 0; opened < 4; opened++) {
            feed(activity).getChildAt(0).performClick();
            controller.pause().resume();
        }
        assertFalse(ShadowLog.getLogsForTag("Ads").toString().contains("Showing interstitial"));
    }

    @Test
    public void channelsAreAddedOnceAtFirstStartAndFollowTheNotificationSwitches() throws Exception {
        startApp(true);
        // runForASecond gives the first start's network attempts time to finish before the
        // activity is torn down.
        runForASecond();
        controller.pause().stop().destroy();
        clearProcessState();

        // The first start found no server, so this start registers the channels.
        serve();
        FNActivity activity = startApp(true);
        // The token read here must appear among each channel's subscribers.
        String token = FirebaseInstanceId.getInstance().getToken();
        waitFor(() -> server.getSubscriptions().size() == 3);
        // Subscriptions are keyed team/channel, so team 1 gets lineups, news and scores.
        assertEquals(Arrays.asList("1/lineups", "1/news", "1/scores"), new ArrayList<>(server.getSubscriptions().keySet()));
        assertTrue(server.getSubscriptions().get("1/news").contains(token));

        openMenuItem(activity, R.id.menu_settings);
        // Switching scores off must remove the token from that channel at the server.
        activity.findViewById(R.id.settingsScoresNotificationSelector).performClick();
        waitFor(() -> !server.getSubscriptions().get("1/scores").contains(token));
        assertFalse(server.getSubscriptions().get("1/scores").contains(token));

        controller.pause().stop().destroy();
        // On this third start the channels were already added, so a fresh, empty server must
        // receive no subscriptions.
        serve();
        clearProcessState();
        startApp(true);
        runForASecond();
        assertTrue(server.getSubscriptions().isEmpty());
    }

    @Test
    public void labelsNameTheirSettingWhateverTheCase() throws Exception {
        // getTypeFromName matches labels in any letter case, and a label with no setting gives
        // NULL.
        Settings settings = new Settings();
        Map<String, SettingsType> labels = new LinkedHashMap<>();
        labels.put("FAN BLOGS", SettingsType.FAN_BLOGS);
        labels.put("Local Press", SettingsType.LOCAL_PRESS);
        labels.put("national press", SettingsType.NATIONAL_PRESS);
        labels.put("Videos", SettingsType.VIDEOS);
        labels.put("Latest News", SettingsType.LATEST_NEWS);
        labels.put("Confirmed Lineups", SettingsType.CONFIRMED_LINEUPS);
        labels.put("Scores", SettingsType.SCORES);
        labels.put("Auto Update Feeds", SettingsType.AUTO_UPDATE_FEEDS);
        labels.put("Weather", SettingsType.NULL);
        for (Map.Entry<String, SettingsType> label : labels.entrySet()) {
            assertEquals(label.getValue(), settings.getTypeFromName(label.getKey()));
        }
    }

    @Test
    public void eachTypeSetsAndReadsOnlyItsOwnSetting() throws Exception {
        Settings settings = new Settings();
        List<SettingsType> switchable = new ArrayList<>(Arrays.asList(SettingsType.values()));
        // PREMIUM_UPGRADE and NULL are left out as they are not switches.
        switchable.removeAll(Arrays.asList(SettingsType.PREMIUM_UPGRADE, SettingsType.NULL));
        for (SettingsType type : switchable) {
            // Each type is turned off alone, checked against all the others, then turned back on,
            // so every round starts from all true.
            settings.setByType(type, false);
            for (SettingsType other : switchable) {
                assertEquals(other != type, settings.getByType(other));
            }
            settings.setByType(type, true);
        }
        settings.setPremium(true);
        // Even with premium on, getByType reports false for PREMIUM_UPGRADE and NULL.
        assertFalse(settings.getByType(SettingsType.PREMIUM_UPGRADE));
        assertFalse(settings.getByType(SettingsType.NULL));
    }

    @Test
    public void premiumAndAutoUpdateChangesReachListenersWithNewAndOldValues() throws Exception {
        Settings settings = new Settings();
        List<Object[]> heard = new ArrayList<>();
        // The listener receives type, new value and old value. Only premium and auto-update
        // changes reach it, so the videos change adds nothing and two calls are heard.
        settings.registerChangeListener((type, newValue, oldValue) -> heard.add(new Object[]{type, newValue, oldValue}));
        settings.setPremium(true);
        settings.setAutoFeedUpdates(false);
        settings.setVideosSourceEnabled(false);

        assertEquals(2, heard.size());
        assertArrayEquals(new Object[]{SettingsType.PREMIUM_UPGRADE, true, false}, heard.get(0));
        assertArrayEquals(new Object[]{SettingsType.AUTO_UPDATE_FEEDS, false, true}, heard.get(1));
    }

    @Test
    public void savedSettingsAreReadBackOnTheNextStart() throws Exception {
        serve();
        startApp(true);
        // save is called explicitly after the chained setters. Clearing the process state then
        // forces the next start to read from preferences.
        Settings.getInstance().setVideosSourceEnabled(false).setPremium(true).save();
        controller.pause().stop().destroy();
        clearProcessState();

        startApp(true);
        assertFalse(Settings.getInstance().hasVideosSourceEnabled());
        assertTrue(Settings.getInstance().isPremium());
        // Fan blogs was never changed and reads back as its default, true.
        assertTrue(Settings.getInstance().hasFanBlogSourceEnabled());
    }

    /**
     * Builds billing details from a JSON purchase record with the given purchaseState and an empty
     * signature.
     */
    private static TransactionDetails purchase(int purchaseState) {
        return new TransactionDetails(new PurchaseInfo(
                "{\"productId\": \"premium\", \"orderId\": \"order\", \"purchaseToken\": \"token\", \"purchaseState\": "
                        + purchaseState + "}", ""));
    }
}
