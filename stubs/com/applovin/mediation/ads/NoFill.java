// Part of the AppLovin MAX SDK stand-in (com.applovin:applovin-sdk): no ad network runs here, so every load reports "no fill".
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

/** Reports a failed load on the main thread, as the SDK does when no network has an ad. */
final class NoFill {
    private NoFill() {
    }

    static void report(MaxAdListener listener, String adUnitId) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onAdLoadFailed(adUnitId, new MaxError(MaxError.NO_FILL)));
    }
}
