// Stand-in for the IronSource mediation SDK's IronSource (com.ironsource.sdk:mediationsdk): the activity lifecycle hooks, with nothing to pause.
package com.ironsource.mediationsdk;

import android.app.Activity;

/** Lifecycle hooks of the IronSource adapter; no ads run here, so they do nothing. */
public final class IronSource {
    private IronSource() {
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }
}
