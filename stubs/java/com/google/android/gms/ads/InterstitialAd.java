/*
 * Stand-in for Google's interstitial advert (ad services are not rebuilt here). No network:
 * loadAd makes it loaded at once, and show() shows nothing real, logs the showing and reports the
 * close to its listener.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        Log.i("Ads", "Showing interstitial " + adUnitId);
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}
