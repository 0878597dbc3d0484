/*
 * Welcome-screen page holding four news-source switches, each of which is passed to the shared
 * Settings instance's setSwitchUp when the view is created. As the welcome pager scrolls, the
 * page's root layout is shifted with a parallax effect. The root is looked up only in
 * onViewCreated, so scroll events that arrive before then are skipped by the null check.
 */
package uk.co.renviza.footballnews.framework.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.stephentuso.welcome.WelcomePage;
import com.stephentuso.welcome.WelcomeUtils;

import uk.co.renviza.footballnews.framework.R;
import uk.co.renviza.footballnews.framework.Settings;

public class SourceSelectionFragment extends Fragment implements WelcomePage.OnChangeListener{

    private ViewGroup rootLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.source_selection, container, false);

        setupSourceSettingsHandlers(view);

        return view;
    }

    private void setupSourceSettingsHandlers(View view) {

        // Each switch is found by id in the freshly inflated view and given to Settings, so the
        // four ids must exist in the source_selection layout.
        Settings.getInstance().setSwitchUp(view.findViewById(R.id.fanBlogsSourceSelector));
        Settings.getInstance().setSwitchUp(view.findViewById(R.id.localPressSourceSelector));
        Settings.getInstance().setSwitchUp(view.findViewById(R.id.nationalPressSourceSelector));
        Settings.getInstance().setSwitchUp(view.findViewById(R.id.videosSourceSelector));

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stored for the scroll callback; it stays null until the view exists.
        rootLayout = view.findViewById(R.id.sourceSelection);
    }

    @Override
    public void onWelcomeScreenPageScrolled(int pageIndex, float offset, int offsetPixels) {
        if (rootLayout != null) {
            // Moves the root by the pager's pixel offset using the factors .3 and .2.
            WelcomeUtils.applyParallaxEffect(rootLayout, true, offsetPixels, .3f, .2f);
        }
    }

    @Override
    public void onWelcomeScreenPageSelected(int pageIndex, int selectedPageIndex) {
        // Do nothing
    }

    @Override
    public void onWelcomeScreenPageScrollStateChanged(int pageIndex, int state) {
        // Do nothing
    }
}
