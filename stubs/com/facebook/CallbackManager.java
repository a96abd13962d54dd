// Stand-in for the Facebook SDK's CallbackManager (com.facebook.android:facebook-core): routes activity results; no Facebook activity ever returns one here.
package com.facebook;

import android.content.Intent;

/** Receives the activity results of SDK dialogs. */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /** Creates callback managers. */
    class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            // No SDK activity is started here, so no result belongs to the SDK.
            return (requestCode, resultCode, data) -> false;
        }
    }
}
