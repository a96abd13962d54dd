// Stand-in for the AppLovin MAX SDK's MaxError (com.applovin:applovin-sdk): an error code.
package com.applovin.mediation;

/** A load or display error of a MAX ad. */
public class MaxError {
    /** The code the SDK reports when no network has an ad to serve. */
    public static final int NO_FILL = 204;

    private final int code;

    public MaxError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
