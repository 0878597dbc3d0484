/*
 * Wraps the anjlab BillingProcessor for a single premium product in one shared instance. The
 * product's SKU is read from the productId string resource at construction. setup must run with an
 * Activity and a license key before purchasePremium or getPremiumCost, because both use the
 * processor that setup creates. A successful purchase callback for that SKU marks the user premium
 * in Settings and saves it. After that, purchasePremium does nothing.
 */
package uk.co.renviza.footballnews.framework.managers;

import android.app.Activity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseState;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;

import uk.co.renviza.footballnews.framework.FNApplication;
import uk.co.renviza.footballnews.framework.R;
import uk.co.renviza.footballnews.framework.Settings;

public class BillingManager implements BillingProcessor.IBillingHandler {

    private static BillingManager _instance;

    private BillingProcessor billingProcessor;
    private Activity callingActivity;
    private String PREMIUM_SKU = "premium";

    public BillingManager() {
        // The "premium" default is always replaced here, so FNApplication's context must already
        // be available when the first instance is built.
        PREMIUM_SKU = FNApplication.getAppContext().getResources().getString(R.string.productId);
    }

    public static BillingManager getInstance() {
        if (_instance == null) {
            _instance = new BillingManager();
        }

        return _instance;
    }

    /**
     * Each call builds a new BillingProcessor, replacing any earlier one. It also keeps the
     * Activity that purchasePremium later uses to launch the purchase flow.
     */
    public BillingManager setup(Activity callingActivity, String licenseKey) {
        this.callingActivity = callingActivity;

        billingProcessor = new BillingProcessor(callingActivity, licenseKey, this);

        return this;
    }

    @Override
    public void onBillingInitialized() {

    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // The SKU match ignores case, and only the PurchasedSuccessfully state sets premium. Other
        // products or states leave Settings unchanged.
        if (productId.equalsIgnoreCase(PREMIUM_SKU)) {
            if (details.purchaseInfo.purchaseData.purchaseState == PurchaseState.PurchasedSuccessfully) {
                Settings.getInstance().setPremium(true).save();
            }
        }
    }

    @Override
    public void onBillingError(int i, Throwable throwable) {

    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    public BillingProcessor getBillingProcessor() {
        return this.billingProcessor;
    }

    public BillingManager purchasePremium() {
        if (!Settings.getInstance().isPremium()) {
            getBillingProcessor().purchase(this.callingActivity, PREMIUM_SKU);
        }

        return this;
    }

    public SkuDetails getPremiumCost() {
        return getBillingProcessor().getPurchaseListingDetails(PREMIUM_SKU);
    }


}
