/*
 * Builds the settings screen and keeps its premium button label current. A listener registered
 * with the shared Settings sets the purchased text whenever the premium setting changes, and
 * onDestroyView unregisters it so Settings stops calling into a fragment whose view is gone. A
 * user who is not yet premium sees the price from BillingManager in the button label; a premium
 * user sees the purchased text straight away.
 */
package uk.co.renviza.footballnews.framework.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.anjlab.android.iab.v3.SkuDetails;

import uk.co.renviza.footballnews.framework.R;
import uk.co.renviza.footballnews.framework.SettingChangeListener;
import uk.co.renviza.footballnews.framework.Settings;
import uk.co.renviza.footballnews.framework.SettingsType;
import uk.co.renviza.footballnews.framework.managers.BillingManager;

public class SettingsFragment extends Fragment {
    /**
     * Held in a field so onDestroyView can unregister the same instance it registered.
     */
    private SettingChangeListener premiumListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View settingsView = inflater.inflate(R.layout.fragment_settings, container, false);

        final Button premiumButton = settingsView.findViewById(R.id.settingsPurchasePremiumSelector);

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

                    premiumButton.setText(getString(R.string.upgrade_button_text_purchased));
                }
            }
        };
        Settings.getInstance().registerChangeListener(premiumListener);

        if (!Settings.getInstance().isPremium()) {

            new Thread(new Runnable() {

                public void run() {
                    // If BillingManager returns no price details, the button keeps the text from
                    // its layout.
                    final SkuDetails costDetails = BillingManager.getInstance().getPremiumCost();
                    if (costDetails != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The string resource holds a ${COST} placeholder, which is
                                // replaced with the store's price text.
                                premiumButton.setText(getString(R.string.upgrade_button_text_with_cost_defined).replace("${COST}", costDetails.priceText));
                            }
                        });
                    }
                }
            }).run();
        } else {
            premiumButton.setText(getString(R.string.upgrade_button_text_purchased));
        }

        return settingsView;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView; a new view registers a new listener.
        Settings.getInstance().unregisterChangeListener(premiumListener);
    }
}
