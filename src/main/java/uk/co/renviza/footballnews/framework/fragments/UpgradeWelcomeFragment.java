/*
 * Welcome-screen page that offers either a premium upgrade or carrying on with adverts. Both
 * buttons close the welcome flow through dismiss and set a passedOnBoarding flag in the default
 * shared preferences; the upgrade button first asks BillingManager to start the purchase. In the
 * same way as the settings screen, it registers a premium listener with the shared Settings when
 * the view is created, drops it in onDestroyView, and puts the premium price into the upgrade
 * button label. While the pager scrolls, its root layout moves with a parallax effect.
 */
package uk.co.renviza.footballnews.framework.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.anjlab.android.iab.v3.SkuDetails;
import com.stephentuso.welcome.WelcomeFinisher;
import com.stephentuso.welcome.WelcomePage;
import com.stephentuso.welcome.WelcomeUtils;

import uk.co.renviza.footballnews.framework.R;
import uk.co.renviza.footballnews.framework.SettingChangeListener;
import uk.co.renviza.footballnews.framework.Settings;
import uk.co.renviza.footballnews.framework.SettingsType;
import uk.co.renviza.footballnews.framework.managers.BillingManager;

public class UpgradeWelcomeFragment extends Fragment implements WelcomePage.OnChangeListener {

    /**
     * Set in onViewCreated; until then the scroll callback skips the parallax.
     */
    private ViewGroup rootLayout;
    /**
     * Held so onDestroyView unregisters the same instance registered in onViewCreated.
     */
    private SettingChangeListener premiumListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.upgrade_welcome, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootLayout = view.findViewById(R.id.upgradeWelcome);

        view.findViewById(R.id.continueWithAdvertsWelcome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The flag is written with apply, which saves in the background, so the click
                // returns without waiting for storage.
                PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("passedOnBoarding", true).apply();
            }
        });

        final Button upgradeButton = view.findViewById(R.id.upgradeWelcomeButton);

        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The purchase is started before the welcome flow closes, and the onboarding flag
                // is set straight away, whatever the purchase outcome.
                BillingManager.getInstance().purchasePremium();
                dismiss();

                PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("passedOnBoarding", true).apply();
            }
        });


        premiumListener = new SettingChangeListener() {
            @Override
            public void onSettingChange(SettingsType setting, Object newValue, Object oldValue) {
                if (setting == SettingsType.PREMIUM_UPGRADE) {
                    // A change from false to false is no upgrade, so the label is left alone; any
                    // other change, including one with non-Boolean values, sets the purchased
                    // text.
                    if (newValue instanceof Boolean && ((Boolean) newValue) == false && oldValue instanceof Boolean && ((Boolean) oldValue) == false) {
                        return;
                    }

                    upgradeButton.setText(getString(R.string.upgrade_button_text_purchased));
                }
            }
        };
        Settings.getInstance().registerChangeListener(premiumListener);

        new Thread(new Runnable() {

            public void run() {
                // If BillingManager returns no price details, the button keeps the text from its
                // layout.
                final SkuDetails costDetails = BillingManager.getInstance().getPremiumCost();
                if (costDetails != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The string resource holds a ${COST} placeholder, which is replaced
                            // with the store's price text.
                            upgradeButton.setText(getString(R.string.upgrade_button_text_with_cost_defined).replace("${COST}", costDetails.priceText));
                        }
                    });
                }
            }
        }).run();

        // Comes after the price step, so for a premium user it overwrites any price label that
        // step has set.
        if (Settings.getInstance().isPremium()) {
            upgradeButton.setText(getString(R.string.upgrade_button_text_purchased));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated; a new view registers a new listener.
        Settings.getInstance().unregisterChangeListener(premiumListener);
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

    }

    public void dismiss() {
        // A WelcomeFinisher built from this fragment closes the welcome screen that hosts it; both
        // buttons call this before saving the onboarding flag.
        WelcomeFinisher finisher = new WelcomeFinisher(this);
        finisher.finish();
    }
}
