// Stand-in for the AppLovin MAX SDK's MaxAdViewAdListener (com.applovin:applovin-sdk): banner callbacks.
package com.applovin.mediation;

/** Callbacks of a MAX banner view. */
public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
