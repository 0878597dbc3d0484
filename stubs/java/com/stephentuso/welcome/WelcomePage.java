/*
 * Stand-in for the welcome-screen library's page, which no registry here serves: a page gives the
 * fragment that the welcome activity shows for it.
 */
package com.stephentuso.welcome;

import android.support.v4.app.Fragment;

public abstract class WelcomePage {

    protected abstract Fragment fragment();

    /**
     * Page fragments that implement this hear of the pager's scrolling.
     */
    public interface OnChangeListener {
        void onWelcomeScreenPageScrolled(int pageIndex, float offset, int offsetPixels);

        void onWelcomeScreenPageSelected(int pageIndex, int selectedPageIndex);

        void onWelcomeScreenPageScrollStateChanged(int pageIndex, int state);
    }
}
