/*
 * Receives the outcome of the SDK login started by FacebookHelper.reauthorize and writes it back
 * into that helper. Cancel and error only notify the helper's login listener, if one is set.
 * Success logs the login, stores the token and sets loginPending, so the next session broadcast
 * passes it into the sync request.
 */
package app.share;

import app.analytics.Analytics;
import app.core2.AppState;
import app.core2.Logger;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

class LoginCallback implements FacebookCallback<LoginResult> {
    /**
     * Holds the loginOrigin given to reauthorize; it is used only as the analytics argument.
     */
    final String userId;
    final FacebookHelper helper;

    LoginCallback(FacebookHelper helper, String userId) {
        this.helper = helper;
        this.userId = userId;
    }

    @Override
    public void onCancel() {
        if (helper.loginListener != null) {
            helper.loginListener.onError("facebook_login_cancelled");
        }
    }

    @Override
    public void onError(FacebookException error) {
        if (helper.loginListener != null) {
            helper.loginListener.onError(error.getLocalizedMessage());
        }
        Logger.error("FacebookHelper", error.getMessage());
        error.printStackTrace();
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        onLoginSuccess(loginResult);
    }

    public void onLoginSuccess(LoginResult loginResult) {
        Logger.debug("FacebookHelper", "Facebook login successful");
        Analytics.logLogin(helper.activity, "facebook", userId);

        helper.accessToken = loginResult.getAccessToken();
        helper.loginPending = true;
        String fbToken = helper.accessToken.getToken();
        // An empty token is not stored, but the user is still marked logged in below.
        if (!fbToken.isEmpty()) {
            AppState.setFacebookToken(fbToken);
        }
        AppState.markLoggedIn();
    }
}
