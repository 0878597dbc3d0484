/*
 * Stand-in for the welcome-screen library's configuration, which no registry here serves: the
 * pages in order, their background colour and whether the user may leave early.
 */
package com.stephentuso.welcome;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class WelcomeConfiguration {
    private final List<WelcomePage> pages;
    private final int backgroundColor;
    private final boolean canSkip;

    private WelcomeConfiguration(Builder builder) {
        pages = builder.pages;
        backgroundColor = builder.backgroundColor;
        canSkip = builder.canSkip;
    }

    List<WelcomePage> getPages() {
        return pages;
    }

    int getBackgroundColor() {
        return backgroundColor;
    }

    boolean canSkip() {
        return canSkip;
    }

    public static class Builder {
        private final Context context;
        private final List<WelcomePage> pages = new ArrayList<>();
        private int backgroundColor;
        private boolean canSkip = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder defaultBackgroundColor(int colorResource) {
            backgroundColor = ContextCompat.getColor(context, colorResource);
            return this;
        }

        public Builder canSkip(boolean canSkip) {
            this.canSkip = canSkip;
            return this;
        }

        public Builder page(WelcomePage page) {
            pages.add(page);
            return this;
        }

        /**
         * This stand-in draws no done button of its own, so every configuration behaves as one
         * with a custom done button: the pages' own buttons end the flow.
         */
        public Builder useCustomDoneButton(boolean useCustomDoneButton) {
            return this;
        }

        public WelcomeConfiguration build() {
            return new WelcomeConfiguration(this);
        }
    }
}
