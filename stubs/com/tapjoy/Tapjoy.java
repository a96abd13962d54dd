// Stand-in for the Tapjoy SDK's Tapjoy class (com.tapjoy:tapjoy-android-sdk): no Tapjoy service here; calls are accepted and dropped.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;

/** The Tapjoy entry points the app calls; without the service there is nothing to connect or report to. */
public final class Tapjoy {
    private Tapjoy() {
    }

    public static void connect(Context context, String sdkKey) {
    }

    public static void actionComplete(String actionId) {
    }

    public static void onActivityStart(Activity activity) {
    }

    public static void onActivityStop(Activity activity) {
    }
}
