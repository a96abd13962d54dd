/*
 * Tracks whether the user has a guest session and starts a guest login when no session is found.
 * attach stores the activity and checks the login state, so it must run before the other instance
 * methods, which all use that activity. The login check logs the Facebook, Google and guest states
 * and, only while the network is up, logs in as guest with a progress indicator if all three are
 * false. A sync is requested through the activity's scheduler, either on demand or when the guest
 * state changes.
 */
package app.core;

import app.auth.AuthManager;
import app.core2.AppState;
import app.core2.AppUtils;
import app.core2.Logger;
import app.sync.SyncScheduler;

import android.app.Activity;
import android.text.TextUtils;

import com.telvevel.logocore.models.responses.AuthResult;

public class GuestSessionManager {
    public static final String TAG = "n";

    private boolean wasGuest = false;
    private Activity activity;

    /**
     * Without a network connection nothing is logged and no guest login is tried.
     */
    private void logLoginState() {
        if (AppUtils.isNetworkAvailable()) {
            boolean facebookLoggedIn = LoginPresenter.isFacebookLoggedIn();
            boolean isLoggedIn = LoginPresenter.isGoogleLoggedIn();
            boolean isGuestLoggedIn = isGuestLoggedIn();
            Logger.debug(TAG, "User is logged in with Facebook: " + facebookLoggedIn);
            Logger.debug(TAG, "User is logged in with Google: " + isLoggedIn);
            Logger.debug(TAG, "User is logged in as Guest : " + isGuestLoggedIn);

            if (!facebookLoggedIn && !isLoggedIn && !isGuestLoggedIn) {
                loginAsGuest(true);
            }
        }
    }

    /**
     * True only when the stored login type is exactly "guest" and a non-empty session token is
     * also stored.
     */
    public static boolean isGuestLoggedIn() {
        String loginType = AppState.getLoginType();
        String sessionToken = AppState.getSessionToken();
        return !TextUtils.isEmpty(loginType)
                && loginType.equals("guest")
                && !TextUtils.isEmpty(sessionToken);
    }

    private void syncUserData(boolean showProgress) {
        // Activities that do not implement SchedulerProvider get no sync at all, silently.
        if (activity instanceof SyncScheduler.SchedulerProvider) {
            Logger.debug(TAG, "Sync user data with server");
            ((SyncScheduler.SchedulerProvider) activity).getScheduler().requestSync(showProgress, false);
        }
    }

    public void loginAsGuest(boolean showProgress) {
        loginAsGuestWithCallback(showProgress, null);
    }

    /**
     * The caller's callback is optional. On success it receives null rather than the AuthResult,
     * and on failure it receives the error message.
     */
    public void loginAsGuestWithCallback(boolean showProgress, AuthManager.AuthCallback callback) {
        AuthManager.getInstance().login(activity, "guest", "", showProgress, false, new AuthManager.AuthCallback() {
            @Override
            public void onSuccess(Object result) {
                onAuthResult((AuthResult) result);
            }

            public void onAuthResult(AuthResult result) {
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onError(String message) {
                if (callback != null) {
                    callback.onError(message);
                }
            }
        });
    }

    public void attach(Activity activity) {
        this.activity = activity;

        logLoginState();
    }

    public void refreshSession() {
        syncUserData(false);
    }

    /**
     * Syncs, with progress, only on a change from not-guest to guest. Because wasGuest starts
     * false, the first call already triggers a sync if a guest session exists.
     */
    public void checkGuestStateChange() {
        boolean previous = wasGuest;
        wasGuest = isGuestLoggedIn();
        if (previous != wasGuest && wasGuest) {
            syncUserData(true);
        }
    }

    public interface SessionProvider {
        GuestSessionManager getSession();
    }
}
