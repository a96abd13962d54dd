// Stand-in for the Facebook SDK's LoginManager (com.facebook.android:facebook-login). Facebook login cannot happen here: every login attempt reports an error to the registered callback, unless a test's own call (src/test/java/com/facebook/login/TestFacebook.java) names the account that signs in; that account's person declines (cancels) a login asking only for permissions it lacks.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;
import java.util.Collections;

/** Starts Facebook logins. */
public class LoginManager {
    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    /** For tests only: the token a login returns; null (the default) fails every login. */
    static AccessToken testAccount;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * logInWithReadPermissions: the login fails (or gives a test's account), and the callback registered by then hears so on
     * the main thread, as the SDK reports a login result after its activity returns.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null && testAccount != null && Collections.disjoint(testAccount.getPermissions(), permissions)) {
                callback.onCancel();
            } else if (callback != null && testAccount != null) {
                AccessToken.setCurrentAccessToken(testAccount);
                callback.onSuccess(new LoginResult(testAccount));
            } else if (callback != null) {
                callback.onError(new FacebookException("Facebook login is not available"));
            }
        });
    }

    @SuppressWarnings("unchecked")
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<?> callback) {
        // The callbackManager is ignored here; results go straight to this callback instead of
        // through onActivityResult as in the SDK.
        this.callback = (FacebookCallback<LoginResult>) callback;
    }

    /** logOut(): drops the current token. */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
