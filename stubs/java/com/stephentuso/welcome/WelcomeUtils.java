/*
 * Stand-in for the welcome-screen library's utilities, which no registry here serves.
 */
package com.stephentuso.welcome;

import android.view.View;
import android.view.ViewGroup;

public class WelcomeUtils {

    /**
     * Shifts the view sideways by a share of the scroll offset. With eachChild, the children of a
     * view group move instead, each by a larger share than the one before it.
     */
    public static void applyParallaxEffect(View view, boolean eachChild, int offsetPixels, float startParallaxFactor, float parallaxInterval) {
        if (eachChild && view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                group.getChildAt(i).setTranslationX(offsetPixels * (startParallaxFactor + i * parallaxInterval));
            }
        } else {
            view.setTranslationX(offsetPixels * startParallaxFactor);
        }
    }
}
