// Stand-in for Amazon Mobile Ads' InterstitialAd (com.amazon.device.ads). Only constructed by the leftover MoPub adapter holder, which nothing calls; no Amazon ad is ever loaded here.
package com.amazon.device.ads;

import android.app.Activity;

/** An Amazon interstitial ad; nothing loads it here. */
public class InterstitialAd {
    public InterstitialAd(Activity activity) {
    }
}
