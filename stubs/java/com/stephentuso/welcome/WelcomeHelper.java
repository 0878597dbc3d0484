/*
 * Stand-in for the welcome-screen library's helper, which no registry here serves: it opens the
 * given welcome activity.
 */
package com.stephentuso.welcome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WelcomeHelper {
    private final Activity activity;
    private final Class<? extends WelcomeActivity> welcomeActivityClass;

    public WelcomeHelper(Activity activity, Class<? extends WelcomeActivity> welcomeActivityClass) {
        this.activity = activity;
        this.welcomeActivityClass = welcomeActivityClass;
    }

    public void forceShow() {
        activity.startActivity(new Intent(activity, welcomeActivityClass));
    }

    /**
     * Nothing to keep: forceShow opens the welcome screen whatever was saved before.
     */
    public void onSaveInstanceState(Bundle outState) {
    }
}
