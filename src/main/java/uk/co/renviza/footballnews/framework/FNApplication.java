/*
 * Process-wide setup: stores the application as a static context, gets the Google Analytics
 * instance and gives the analytics manager a tracker.
 */
package uk.co.renviza.footballnews.framework;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import uk.co.renviza.footballnews.framework.managers.AnalyticManager;

public class FNApplication extends Application {
    private static GoogleAnalytics analytics;
    private static Tracker tracker;
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();

        context = this;
        analytics = GoogleAnalytics.getInstance(this);

        // Define Analytic Manager
        AnalyticManager.getInstance().setTracker(getDefaultTracker());
    }

    /**
     * Null until onCreate runs; Settings.save reaches preferences through it.
     */
    public static Context getAppContext() {
        return context;
    }

    /**
     * Created on first call and reused afterwards; synchronized so concurrent callers share one
     * tracker. It needs analytics, so it only works after onCreate.
     */
    synchronized public Tracker getDefaultTracker() {
        if (tracker == null) {
            tracker = analytics.newTracker(null);
        }
        return tracker;
    }


}
