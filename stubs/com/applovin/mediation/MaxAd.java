// Stand-in for the AppLovin MAX SDK's MaxAd (com.applovin:applovin-sdk): a loaded ad's unit id and format.
package com.applovin.mediation;

/** A MAX ad as passed to the listeners: its ad-unit id and format. */
public interface MaxAd {
    String getAdUnitId();

    MaxAdFormat getFormat();
}
