// Stand-in for the Facebook SDK's AccessTokenTracker (com.facebook.android:facebook-core). No login happens here, so the token never changes and the change callback is never called.
package com.facebook;

/** Watches the current access token. */
public abstract class AccessTokenTracker {
    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    /** stopTracking(): there is nothing to stop. */
    public void stopTracking() {
    }
}
