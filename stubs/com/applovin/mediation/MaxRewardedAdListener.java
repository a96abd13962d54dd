// Stand-in for the AppLovin MAX SDK's MaxRewardedAdListener (com.applovin:applovin-sdk), older shape with the video start/complete callbacks.
package com.applovin.mediation;

/** Callbacks of a rewarded MAX ad. */
public interface MaxRewardedAdListener extends MaxAdListener {
    void onRewardedVideoStarted(MaxAd ad);

    void onRewardedVideoCompleted(MaxAd ad);

    void onUserRewarded(MaxAd ad, MaxReward reward);
}
