/*
 * Stand-in for the welcome-screen library's activity, which no registry here serves: it shows the
 * pages of its configuration in a pager, in order, and tells each page fragment that listens how
 * the pager moves. Without canSkip, back goes to the page before instead of leaving.
 */
package com.stephentuso.welcome;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows only a pager of the configured pages. It draws none of the skip, next or done buttons or
 * the page indicator that the library's own activity draws, so the flow ends only through back
 * when canSkip is set, or through a page that finishes the activity.
 */
public abstract class WelcomeActivity extends AppCompatActivity {
    private static final int PAGER_ID = View.generateViewId();

    private final SparseArray<Fragment> pageFragments = new SparseArray<>();
    private WelcomeConfiguration configuration;
    private ViewPager pager;

    protected abstract WelcomeConfiguration configuration();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configuration = configuration();

        pager = new ViewPager(this);
        pager.setId(PAGER_ID);
        pager.setBackgroundColor(configuration.getBackgroundColor());
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return configuration.getPages().get(position).fragment();
            }

            @Override
            public int getCount() {
                return configuration.getPages().size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                pageFragments.put(position, fragment);
                return fragment;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                tellPages((listener, pageIndex) -> listener.onWelcomeScreenPageScrolled(pageIndex, offset, offsetPixels));
            }

            @Override
            public void onPageSelected(int position) {
                tellPages((listener, pageIndex) -> listener.onWelcomeScreenPageSelected(pageIndex, position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                tellPages((listener, pageIndex) -> listener.onWelcomeScreenPageScrollStateChanged(pageIndex, state));
            }
        });
        setContentView(pager);
    }

    private void tellPages(PageCall call) {
        for (int i = 0; i < pageFragments.size(); i++) {
            if (pageFragments.valueAt(i) instanceof WelcomePage.OnChangeListener) {
                call.on((WelcomePage.OnChangeListener) pageFragments.valueAt(i), pageFragments.keyAt(i));
            }
        }
    }

    private interface PageCall {
        void on(WelcomePage.OnChangeListener listener, int pageIndex);
    }

    @Override
    public void onBackPressed() {
        if (configuration.canSkip()) {
            super.onBackPressed();
        } else if (pager.getCurrentItem() > 0) {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        }
    }
}
