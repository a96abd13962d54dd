// Stand-in for the AppLovin MAX SDK's MaxAdListener (com.applovin:applovin-sdk): full-screen ad callbacks.
package com.applovin.mediation;

/** Callbacks of a full-screen MAX ad. */
public interface MaxAdListener {
    void onAdLoaded(MaxAd ad);

    void onAdLoadFailed(String adUnitId, MaxError error);

    void onAdDisplayed(MaxAd ad);

    void onAdHidden(MaxAd ad);

    void onAdClicked(MaxAd ad);

    void onAdDisplayFailed(MaxAd ad, MaxError error);
}
