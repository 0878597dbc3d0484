/*
 * Builds the onboarding flow that FNActivity forces open until "passedOnBoarding" is set. On the
 * primary-colour background, a title page with the logo and welcome text comes first. Three
 * fragment pages follow, in this order: source selection, notification selection and the upgrade
 * offer, each backed by Settings-related fragments. The configuration also disables skipping and
 * asks the library for a custom done button.
 */
package uk.co.renviza.footballnews.framework;

import android.support.v4.app.Fragment;

import com.stephentuso.welcome.FragmentWelcomePage;
import com.stephentuso.welcome.TitlePage;
import com.stephentuso.welcome.WelcomeConfiguration;

import uk.co.renviza.footballnews.framework.fragments.NotificationSelectionFragment;
import uk.co.renviza.footballnews.framework.fragments.SourceSelectionFragment;
import uk.co.renviza.footballnews.framework.fragments.UpgradeWelcomeFragment;

public class WelcomeActivity extends com.stephentuso.welcome.WelcomeActivity {

    @Override
    protected WelcomeConfiguration configuration() {
        // canSkip(false) removes the library's skip option from the flow.
        return new WelcomeConfiguration.Builder(this)
                .defaultBackgroundColor(R.color.colorPrimary)
                .canSkip(false)
                .page(new TitlePage(R.drawable.logo_trans, getString(R.string.welcomeTo)))
                .page(new FragmentWelcomePage() {
                    @Override
                    protected Fragment fragment() {
                        // Each call returns a new fragment instance, and the library decides when
                        // to call it; the two pages below follow the same pattern.
                        return new SourceSelectionFragment();
                    }

                })
                .page(new FragmentWelcomePage() {
                    @Override
                    protected Fragment fragment() {
                        return new NotificationSelectionFragment();
                    }

                })
                .page(new FragmentWelcomePage() {
                    @Override
                    protected Fragment fragment() {
                        return new UpgradeWelcomeFragment();
                    }

                })
                .useCustomDoneButton(true)
                .build();
    }
}
