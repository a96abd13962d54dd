// Stand-in for the AppLovin MAX SDK's MaxAdFormat (com.applovin:applovin-sdk): the ad formats the app compares with.
package com.applovin.mediation;

/** An ad format; the constants are compared by identity and equals. */
public final class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat("BANNER");
    public static final MaxAdFormat INTERSTITIAL = new MaxAdFormat("INTER");
    public static final MaxAdFormat REWARDED = new MaxAdFormat("REWARDED");

    private final String label;

    private MaxAdFormat(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
