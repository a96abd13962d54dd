/*
 * Handles a guest login result. On success it calls the Facebook helper's logout when a Facebook
 * token is valid, and otherwise signs out of Google if signed in; on error it shows the message as
 * a toast.
 */
package app.core;

import app.auth.AuthManager;

import android.app.Activity;

import com.telvevel.logocore.models.responses.AuthResult;

class LoginCallback implements AuthManager.AuthCallback {

    final Activity activity;
    final LoginPresenter presenter;

    LoginCallback(LoginPresenter presenter, Activity activity) {
        this.presenter = presenter;
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object response) {
        // The response must be an AuthResult or the cast throws.
        handleResult((AuthResult) response);
    }

    public void handleResult(AuthResult result) {
        if (LoginPresenter.isFacebookLoggedIn()) {
            presenter.backend.logout();
            return;
        }

        if (LoginPresenter.isGoogleLoggedIn()) {
            presenter.accounts.signOut();
        }
    }

    @Override
    public void onError(String error) {
        Toaster.showError(activity, error);
    }
}
