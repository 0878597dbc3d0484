/*
 * Keeps one shared instance that sends screen views and click events to an injected Google
 * Analytics Tracker. Each label gets an app-name prefix and an " (Android)" suffix. setTracker
 * must be called before recordScreenChange or recordClick receives a non-empty name, because both
 * use the tracker directly. Setters and record methods return the same instance so calls can be
 * chained.
 */
package uk.co.renviza.footballnews.framework.managers;

import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticManager {

    private static final String LOG_TAG = "[Analytics]";
    private static final String PLATFORM_TAG = " (Android)";

    private static AnalyticManager _instance;

    private Tracker tracker;
    private String appName;

    public static AnalyticManager getInstance() {
        if (_instance == null) {
            _instance = new AnalyticManager();
        }

        return _instance;
    }

    public Tracker getTracker() {
        return tracker;
    }

    public AnalyticManager setTracker(Tracker tracker) {
        this.tracker = tracker;

        return this;
    }

    public String getAppName() {
        return appName;
    }

    /**
     * A non-empty name is trimmed and stored with " - " appended, so " Club " becomes "Club - ". A
     * null or empty name sets the default only when no name was stored before; otherwise the
     * earlier name stays. The recursive call passes a non-empty string, so it stops after one
     * level.
     */
    public AnalyticManager setAppName(String appName) {
        if (appName != null && !appName.equals("")) {
            this.appName = appName.trim() + " - ";
        } else {
          if (this.appName == null) {
              setAppName("Football News App");
          }
        }

        return this;
    }

    public AnalyticManager recordScreenChange(String screenName) {
        // Null or empty names are ignored, and nothing is logged or sent for them.
        if (screenName != null && !screenName.equals("")) {
            // With app name "Club - " and input " Home ", the screen name sent is "Club - Home
            // (Android)".
            screenName = getAppName() + screenName.trim() + PLATFORM_TAG;
            Log.i(LOG_TAG, "Recording screen change: " + screenName);
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        return this;
    }

    public AnalyticManager recordClick(String clickName) {
        if (clickName != null && !clickName.equals("")) {
            clickName = getAppName() + clickName.trim() + PLATFORM_TAG;
            Log.i(LOG_TAG, "Recording click: " + clickName);
            tracker.send(new HitBuilders.EventBuilder()
                    .setAction(clickName)
                    .build());
        }

        return this;
    }

}
