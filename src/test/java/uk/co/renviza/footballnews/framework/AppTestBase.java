/*
 * Gives the Robolectric tests in this package a common harness. Before each test it resets the
 * static singletons that would otherwise carry settings, posts, billing, notification state and
 * the advert counter from one test into the next. After each test it tears down the activity and
 * the StandInServer. A test first calls serve to put JSON stories on the server, then startApp,
 * which writes the onboarding flag and blocks until the feed settles. waitFor and runForASecond
 * drive the main looper while background network work answers, and the other helpers reach into
 * the running activity.
 */
package uk.co.renviza.footballnews.framework;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import backend.StandInServer;
import uk.co.renviza.footballnews.framework.fragments.NewsFeedFragment;
import uk.co.renviza.footballnews.framework.managers.BillingManager;
import uk.co.renviza.footballnews.framework.managers.NotificationManager;
import uk.co.renviza.footballnews.framework.managers.PostManager;
import uk.co.renviza.footballnews.framework.views.StoryViewHolder;

/**
 * Starts the app as its host would, against the stand-in server on the port the string resources
 * name, and clears the app's process-wide singletons between tests.
 */
public abstract class AppTestBase {
    /**
     * Held here so stopAppAndServer can stop whichever server the last serve call started; a test
     * that stops it itself sets it to null so it is not stopped twice.
     */
    protected StandInServer server;
    /**
     * Set by startApp; a test that starts the app a second time overwrites it, so only the latest
     * activity is torn down after the test.
     */
    protected ActivityController<FNActivity> controller;

    /**
     * Runs before every test and is also called mid-test to act like a fresh process; each field
     * name must match a private static of that class or getDeclaredField throws and the test
     * fails.
     */
    @Before
    public void clearProcessState() throws Exception {
        Settings.setInstance(null);
        setStatic(PostManager.class, "manager", null);
        setStatic(BillingManager.class, "_instance", null);
        setStatic(NotificationManager.class, "_manager", null);
        // Resetting the counter to 0 keeps advert timing in one test independent of stories opened
        // in an earlier one.
        setStatic(NewsFeedFragment.class, "seenPostsSinceLastAdvert", 0);
    }

    /**
     * The activity goes through pause, stop and destroy before the server stops, so its own
     * lifecycle hooks still run while the server answers.
     */
    @After
    public void stopAppAndServer() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Passing null as the target works only because each field is static; an instance field would
     * throw NullPointerException here.
     */
    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Serves these stories for the app's team, in place of any server started before. */
    protected void serve(JsonObject... stories) throws IOException {
        // Every server binds the same DEFAULT_PORT, so the old one must release it before the new
        // one starts.
        if (server != null) {
            server.stop();
        }
        // With no stories the array stays empty, which is how tests serve an empty feed.
        JsonArray array = new JsonArray();
        for (JsonObject story : stories) {
            array.add(story);
        }
        JsonObject teams = new JsonObject();
        // The stories are listed under team key "1"; the order given here need not be the feed
        // order, which the app sets by date.
        teams.add("1", array);
        server = new StandInServer(new StringReader(teams.toString())).start(StandInServer.DEFAULT_PORT);
    }

    protected static JsonObject story(String title, String type, int hoursAgo) {
        JsonObject story = new JsonObject();
        story.addProperty("title", title);
        story.addProperty("feedtitle", title + " Feed");
        story.addProperty("link", "http://localhost:8089/stories/" + title);
        story.addProperty("type", type);
        story.addProperty("deleted", 0);
        // hoursAgo = 2 gives a time 7,200,000 ms before now; the long literal keeps the product in
        // long arithmetic.
        story.addProperty("pubDate", new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.US)
                .format(new Date(System.currentTimeMillis() - hoursAgo * 3600_000L)));
        story.addProperty("likes", 5);
        return story;
    }

    /** Starts FNActivity and waits until the feed has loaded or shows that it has no posts. */
    protected FNActivity startApp(boolean passedOnBoarding) throws InterruptedException {
        // commit writes synchronously, so the flag is stored before the activity reads it during
        // setup.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("passedOnBoarding", passedOnBoarding).commit();
        controller = Robolectric.buildActivity(FNActivity.class).setup();
        FNActivity activity = controller.get();
        TextView status = activity.findViewById(R.id.news_feed_status);
        String noPosts = activity.getString(R.string.news_feed_no_posts);
        // Either condition ends the wait: the status hides once posts arrive, or shows the
        // no-posts text for an empty feed.
        waitFor(() -> status.getVisibility() != View.VISIBLE || status.getText().toString().equals(noPosts));
        return activity;
    }

    /** Runs the main looper while the network answers, until the condition holds or 5 s pass. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 25 ms make the 5 s limit; the condition is checked before each round, so
        // one that already holds costs no sleep.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // This final idle runs tasks posted by the work that made the condition true, and it also
        // runs after a timeout, which then shows up as a failing assertion in the caller.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for a second, for what must not happen. */
    protected static void runForASecond() throws InterruptedException {
        // 40 rounds of 25 ms make the second; there is no early exit because the caller checks
        // that nothing happened.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /** Has billing record each product the app asks to buy; like billing here, it buys nothing. */
    protected static List<String> recordPurchases() throws Exception {
        // The caller gets the same list the override appends to, so it sees requests made after
        // this method returns.
        List<String> asked = new ArrayList<>();
        Field processor = BillingManager.class.getDeclaredField("billingProcessor");
        processor.setAccessible(true);
        // Replaces the private processor inside the BillingManager singleton, which is also passed
        // as the processor's handler.
        processor.set(BillingManager.getInstance(), new BillingProcessor(RuntimeEnvironment.getApplication(), null,
                BillingManager.getInstance()) {
            @Override
            public boolean purchase(Activity activity, String productId) {
                asked.add(productId);
                // Returning false reports that no purchase flow started, so this processor never
                // completes a purchase.
                return false;
            }
        });
        return asked;
    }

    protected static void openMenuItem(FNActivity activity, int itemId) {
        ((NavigationView) activity.findViewById(R.id.vNavigation)).getMenu().performIdentifierAction(itemId, 0);
    }

    protected static RecyclerView feed(FNActivity activity) {
        return activity.findViewById(R.id.news_feed_list);
    }

    /** The feed row at this position, made and bound by the feed's own adapter. */
    protected static StoryViewHolder row(FNActivity activity, int position) {
        RecyclerView list = feed(activity);
        RecyclerView.Adapter<StoryViewHolder> adapter = list.getAdapter();
        // The holder is built and bound here, not taken from the list, so the row exists even if
        // it was never laid out; it is detached, and tests that need the displayed holder use
        // findViewHolderForAdapterPosition.
        StoryViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder;
    }
}
