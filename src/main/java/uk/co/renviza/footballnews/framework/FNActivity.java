/*
 * Runs the app's main screen. onCreate restores the shared Settings from the JSON stored under
 * "settings" in default preferences, or creates it if nothing is stored. It then shows onboarding
 * until "passedOnBoarding" is set, wires the drawer, toolbar and menu, and puts a NewsFeedFragment
 * into the fragment container. The static mainActivity is reset in onCreate, onRestart and
 * onResume, so getMainActivity returns the latest active instance. Story taps reach
 * onListFragmentInteraction and then openLink, which tries the YouTube app for youtube.com links
 * and otherwise opens a custom tab. Billing is set up at creation, released in onDestroy and given
 * first claim on activity results.
 */
package uk.co.renviza.footballnews.framework;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mxn.soul.flowingdrawer_core.FlowingDrawer;
import com.stephentuso.welcome.WelcomeHelper;

import java.util.HashMap;

import uk.co.renviza.footballnews.framework.data.Story;
import uk.co.renviza.footballnews.framework.fragments.MenuListFragment;
import uk.co.renviza.footballnews.framework.fragments.NewsFeedFragment;
import uk.co.renviza.footballnews.framework.managers.AnalyticManager;
import uk.co.renviza.footballnews.framework.managers.BillingManager;
import uk.co.renviza.footballnews.framework.managers.FontManager;
import uk.co.renviza.footballnews.framework.managers.NotificationManager;

public class FNActivity extends AppCompatActivity implements NewsFeedFragment.OnListFragmentInteractionListener {
    /**
     * Static handle returned by getMainActivity; this class sets it and never clears it, not even
     * in onDestroy.
     */
    private static FNActivity mainActivity;

    private FlowingDrawer drawer;
    private Tracker mTracker;
    private WelcomeHelper welcomeScreen;
    /**
     * Maps menu labels to toolbar titles. It is static, so the first onCreate in a process fills
     * it and later instances reuse it; getPageTitles returns null until that has happened.
     */
    private static HashMap<String, String> PAGE_TITLES;
    private TextView title;
    private IInAppBillingService mService;

    public static FNActivity getMainActivity() { return mainActivity; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainActivity = this;

        AnalyticManager.getInstance().setAppName(getString(R.string.analytics_app_name));
        // Asks Google Analytics to send any hits queued on the device now; the same call repeats
        // in onRestart and onResume.
        GoogleAnalytics.getInstance(this).dispatchLocalHits();

        // Must come before the findViewById calls and fragment transactions below, which look up
        // views in this layout.
        setContentView(R.layout.activity_main);

        setupBilling();

        setupAdverts();

        if (PAGE_TITLES == null) {
            PAGE_TITLES = new HashMap<String, String>();
            PAGE_TITLES.put("News Feed", getString(R.string.app_name));
            PAGE_TITLES.put("Settings", "SETTINGS");
            PAGE_TITLES.put("About", "ABOUT");
        }

        // An empty string means nothing has been saved yet, which selects the defaults branch
        // below.
        String settingsRaw = PreferenceManager.getDefaultSharedPreferences(this).getString("settings", "");
        Settings settings = Settings.getInstance();

        // Settings lives in a static field, so a recreated activity reuses the instance already in
        // memory and only a fresh process rebuilds it.
        if (settings == null) {
            try {
                if (settingsRaw.equalsIgnoreCase("")) {
                    // First run: the constructor makes itself the shared instance, and save writes
                    // its defaults (every flag on except premium) to preferences.
                    settings = new Settings().save();
                } else {
                    Gson gson = new GsonBuilder().create();
                    // Later runs rebuild the object from the JSON that Settings.save wrote.
                    settings = gson.fromJson(settingsRaw, Settings.class);
                }

                // The deserialised object becomes the shared instance that getInstance returns
                // everywhere else.
                Settings.setInstance(settings);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        setupWelcomeScreen(savedInstanceState);

        // The root layout itself is the FlowingDrawer; the reference is kept for the toolbar
        // button, back handling and getDrawer.
        drawer = findViewById(R.id.activity_main);
        drawer.setTouchMode(2);

        setupToolbar();

        setupMenu();

        // The feed is replaced into the container on every onCreate, even after recreation, unlike
        // the menu fragment, which setupMenu adds only when it is absent.
        NewsFeedFragment fragment = new NewsFeedFragment();
        final FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment).commit();

        // Fonts must be in FontManager before the toolbar title below reads the FjallaOne face
        // from it.
        FontManager.getInstance()
                .setFjallaOne(Typeface.createFromAsset(getAssets(), "fonts/FjallaOne-Regular.ttf"))
                .setOpenSans(Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Light.ttf"))
                .setRoboto(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf"));

        final Toolbar toolbar = findViewById(R.id.toolbar);
        // setPageTitle writes to this field, so it must not be called before this assignment.
        title = toolbar.findViewById(R.id.toolbar_title);
        title.setTypeface(FontManager.getInstance().getFjallaOne());

        // Starts on the feed page, whose title is the app name taken from PAGE_TITLES.
        setPageTitle(PAGE_TITLES.get("News Feed"));

        NotificationManager.getInstance().register();
        AnalyticManager.getInstance().recordScreenChange("All News");
    }

    private void setupAdverts() {
    }

    /**
     * Updates both the custom toolbar TextView and the activity title, so the two never disagree.
     */
    public void setPageTitle(String title) {
        this.title.setText(title);
        setTitle(title);
    }

    private void setupBilling() {
        // Passes this activity and the key string resource to the billing manager; its billing
        // processor is released in onDestroy and consulted in onActivityResult.
        BillingManager.getInstance().setup(this, getString(R.string.app_base64_id));
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Another FNActivity may have overwritten the static reference while this one was stopped,
        // so this instance claims it back.
        mainActivity = this;

        AnalyticManager.getInstance().recordScreenChange("All News");
        GoogleAnalytics.getInstance(this).dispatchLocalHits();
    }

    @Override
    protected void onResume() {
        super.onResume();

        mainActivity = this;

        GoogleAnalytics.getInstance(this).dispatchLocalHits();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // welcomeScreen is always assigned in onCreate, so it exists by the time state is saved.
        welcomeScreen.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // The release only happens if a billing processor exists, and it runs before
        // super.onDestroy.
        if (BillingManager.getInstance().getBillingProcessor() != null)
            BillingManager.getInstance().getBillingProcessor().release();
        super.onDestroy();
    }

    public static HashMap<String, String> getPageTitles() { return PAGE_TITLES; }

    public FlowingDrawer getDrawer(){ return drawer; };

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The navigation icon toggles the drawer menu instead of navigating up.
        toolbar.setNavigationIcon(R.drawable.ic_menu);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.toggleMenu();
            }
        });
    }

    private void setupMenu() {
        FragmentManager fm = getSupportFragmentManager();
        MenuListFragment mMenuFragment = (MenuListFragment) fm
                .findFragmentById(R.id.id_container_menu);

        // After recreation the fragment manager may already hold the menu fragment, so a new one
        // is added only if none is found in the menu container.
        if (mMenuFragment == null) {
            mMenuFragment = new MenuListFragment();
            fm.beginTransaction().add(R.id.id_container_menu, mMenuFragment).commit();
        }
    }

    @SuppressWarnings("deprecation")
    private void setupWelcomeScreen(Bundle savedInstanceState){
        welcomeScreen = new WelcomeHelper(this, WelcomeActivity.class);
        // Onboarding is forced on every launch until "passedOnBoarding" is true in default
        // preferences; nothing in this class sets that flag.
        if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("passedOnBoarding", false)) {
            welcomeScreen.forceShow();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer menu first; the normal back behaviour runs only when the menu
        // is hidden.
        if (!drawer.isMenuVisible())
            super.onBackPressed();
        else
            drawer.closeMenu();
    }

    @Override
    public void onListFragmentInteraction(Story item) {
        // The click label is "Open story - " followed by the story's link.
        AnalyticManager.getInstance().recordClick("Open story - " + item.getLink());

        openLink(this, item.getLink());
    }

    /**
     * Walks from the view's context through ContextWrapper base contexts until it finds an
     * Activity. A view inflated with a themed wrapper around the activity resolves to that
     * activity; a chain that ends in a non-wrapper returns null.
     */
    public static Activity getActivity(View view)
    {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }

    public static void openLink(final Activity activity, final String link) {
        // runOnUiThread lets callers on any thread use this; on the UI thread the runnable runs at
        // once.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A plain substring test, so any link with "youtube.com" anywhere in it, even
                // inside a query string, is sent to the YouTube app package first.
                if (link.contains("youtube.com")) {
                    final String appName = "com.google.android.youtube";
                    try {
                        Intent youtubeIntent = new Intent(Intent.ACTION_VIEW);
                        youtubeIntent.setPackage(appName);
                        youtubeIntent.setData(Uri.parse(link));
                        activity.startActivity(youtubeIntent);
                    } catch (Exception e) {
                        chromeIntent(activity, link);
                    }
                } else {
                    chromeIntent(activity, link);
                }
            }
        });
    }

    /*Opens the link in a Chrome custom tab.*/
    private static void chromeIntent(Activity activity, String link) {
        // Tints the tab's toolbar with the app's primary colour resource.
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(activity.getResources().getColor(R.color.colorPrimary));
        // build custom tabs intent
        CustomTabsIntent customTabsIntent = builder.build();
        // launch url
        customTabsIntent.launchUrl(activity, Uri.parse(link));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing processor sees every result first; only results it does not handle reach the
        // default activity handling.
        if (!BillingManager.getInstance().getBillingProcessor().handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
