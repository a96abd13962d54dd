/*
 * Handles the auth server's reply to FacebookHelper.refreshToken. Success rebroadcasts the session
 * state without syncing and passes the result to the login listener; failure toasts only if a
 * login was pending and the activity is alive. Both paths clear loginPending.
 */
package app.share;

import app.core.Toaster;
import app.auth.AuthManager;
import app.core2.AppUtils;

import com.telvevel.logocore.models.responses.AuthResult;

class SessionCallback implements AuthManager.AuthCallback {
    final FacebookHelper helper;

    SessionCallback(FacebookHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onSuccess(Object result) {
        onAuthSuccess((AuthResult) result);
    }

    public void onAuthSuccess(AuthResult authResult) {
        helper.notifySessionState(false);
        helper.loginPending = false;

        if (helper.loginListener != null)
            helper.loginListener.onSuccess(authResult);
    }

    @Override
    public void onError(String error) {
        if(helper.loginPending && AppUtils.isActivityAlive(helper.activity))
            Toaster.showErrorToast(helper.activity, error);
        helper.loginPending = false;
    }
}
