/*
 * Keeps one process-wide Amazon interstitial ad, built lazily from the first Activity passed in
 * and handed back unchanged on every later call.
 */
package com.mopub.mobileads;

import android.app.Activity;

import com.amazon.device.ads.InterstitialAd;

public class AmazonInterstitialSingleton {

    private InterstitialAd amazonInterstitial;

    private static AmazonInterstitialSingleton instance;
    public static AmazonInterstitialSingleton getInstance() {
        if(instance == null)
            instance = new AmazonInterstitialSingleton();
        return instance;
    }

    public InterstitialAd getInterstitial(Activity activity) {
        // The ad is bound to whichever Activity arrives first; activities passed on later calls
        // are ignored.
        if(amazonInterstitial == null) {
            amazonInterstitial = new InterstitialAd(activity);
        }
        return amazonInterstitial;
    }

}
