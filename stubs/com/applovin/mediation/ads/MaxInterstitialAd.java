// Stand-in for the AppLovin MAX SDK's MaxInterstitialAd (com.applovin:applovin-sdk): never loads, never ready.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdListener;

/** An interstitial ad unit. Loads fail with "no fill" (reported to the listener); it is never ready. */
public class MaxInterstitialAd {
    private final String adUnitId;
    private MaxAdListener listener;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        NoFill.report(listener, adUnitId);
    }

    /**
     * Always false here; the SDK returns true once an ad has loaded.
     */
    public boolean isReady() {
        return false;
    }

    /** Shows nothing: no ad was ever loaded. */
    public void showAd() {
    }

    public void destroy() {
        listener = null;
    }
}
