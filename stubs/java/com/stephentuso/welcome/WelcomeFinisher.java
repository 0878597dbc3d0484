/*
 * Stand-in for the welcome-screen library's finisher, which no registry here serves: it ends the
 * welcome activity that hosts the given page fragment.
 */
package com.stephentuso.welcome;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public class WelcomeFinisher {
    private final Fragment fragment;

    public WelcomeFinisher(Fragment fragment) {
        this.fragment = fragment;
    }

    public void finish() {
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
