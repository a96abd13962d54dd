/*
 * Turns failed requests into messages for an AuthCallback, or into a fresh sign-in. handleFailure
 * takes a thrown error: an HTTP error whose body parses to an Error with a friendly message goes
 * to handleError, and otherwise a stock message is picked from the status code or a connection
 * failure. handleResponse does the same for a non-successful response by parsing its body.
 * handleError acts on "reauth" actions by clearing the stored session and refreshing the Facebook,
 * Google or guest login held by a live activity, and otherwise gives the callback the friendly
 * message or the default error.
 */
package app.auth;

import app.context.SecondaryResourceIds;

import app.core.GuestSessionManager;
import app.core.JsonUtils;
import app.core.LoginPresenter;

import app.core2.AppState;
import app.core2.AppUtils;
import app.core2.Logger;
import app.core2.Strings;

import app.dialogs.AchievementDialogs;

import app.share.AccountManager;
import app.share.FacebookHelper;

import app.ui.BaseActivity;

import okhttp3.ResponseBody;

import android.content.Context;
import android.text.TextUtils;

import com.telvevel.logocore.models.Error;

import java.io.IOException;
import java.net.ConnectException;

import retrofit2.HttpException;
import retrofit2.Response;

public abstract class ErrorHandler {

    /**
     * Messages come from string resources. Example: an HttpException with code 401 and no friendly
     * message in the body gives the unauthorized text, code 502 falls to default and gives the
     * server-unavailable text, a ConnectException gives the connection text, and any other
     * throwable keeps the default text.
     */
    public static void handleFailure(Context context, Throwable t, AuthManager.AuthCallback callback) {
        String message = Strings.getString(SecondaryResourceIds.DEFAULT_ERROR);
        if (t instanceof HttpException) {
            HttpException exception = (HttpException) t;
            Response response = exception.response();
            // When the body holds a friendly message, handleError takes over completely, re-auth
            // included, and nothing below runs.
            if (response != null) {
                Error error = parseErrorBody(response);
                if (error != null && !TextUtils.isEmpty(error.getFriendlyMessage())) {
                    handleError(context, error, callback);
                    return;
                }
            }
            switch (exception.code()) {
                case 400:
                    message = Strings.getString(SecondaryResourceIds.ACCESS_DENIED_ERROR);
                    exception.response();
                    break;
                case 401:
                    message = Strings.getString(SecondaryResourceIds.UNAUTHORIZED_ERROR);
                    break;
                case 403:
                // 403 and 404 share the access-denied text with 400.
                case 404:
                    exception.response();
                    message = Strings.getString(SecondaryResourceIds.ACCESS_DENIED_ERROR);
                    break;
                case 500:
                    message = Strings.getString(SecondaryResourceIds.INTERNAL_SERVER_ERROR); 
                    break;
                default:
                    message = Strings.getString(SecondaryResourceIds.SERVER_UNAVAILABLE_ERROR);
            }
        } else if (t instanceof ConnectException) {
            message = Strings.getString(SecondaryResourceIds.CONNECTION_ERROR); 
        }
        // Logging happens only on the stock-message path, because the friendly-message path has
        // already returned.
        Logger.error(AuthManager.TAG, "Error: "+t.getMessage());
        Logger.error(AuthManager.TAG, "Error: "+t.getCause());
        Logger.error(AuthManager.TAG, "Error: "+t.getLocalizedMessage());
        Logger.error(AuthManager.TAG, "Error: "+t.getStackTrace().toString());
        Logger.error(AuthManager.TAG, "Error: "+t.getSuppressed().toString());
        // With a null callback the failure is only logged.
        if (callback != null) {
            callback.onError(message);
        }
    }

    /**
     * Used for non-successful responses; a body that cannot be parsed, or one without a friendly
     * message, is reported with the default error.
     */
    public static void handleResponse(Context context, Response response, AuthManager.AuthCallback callback) {
        Error error = parseErrorBody(response);
        handleError(context, error, callback);
    }

    /**
     * Reads the error body as a string, which consumes it, and maps it to Error; returns null when
     * there is no body or reading throws IOException.
     */
    private static Error parseErrorBody(Response response) {
        try {
            ResponseBody body = response.errorBody();
            if (body != null) {
                String errorData = body.string();
                Logger.error(AuthManager.TAG, "Error data: "+errorData);
                return JsonUtils.fromJson(errorData, Error.class);
            } else {
                return null;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Re-auth actions for known codes end handling; otherwise the friendly message, or the
     * default error when there is none, goes to the callback.
     */
    private static void handleError(Context context, Error error, AuthManager.AuthCallback callback) {
        if (error != null) {
            // A missing action is treated as empty, since a switch on a null string throws.
            switch (error.getAction() != null ? error.getAction() : "") {
                case "reauth":
                    // Codes 201 and 161 clear the session and re-run the current sign-in, checking
                    // Facebook first, then Google, else guest. A refresh is skipped when its
                    // helper is null or a login is in progress, but the method still returns
                    // without giving a message.
                    switch (error.getCode()) {
                        case 201:
                        case 161:
                            // When the context is not a live BaseActivity, control falls through
                            // to the friendly message below.
                            if (context instanceof BaseActivity && AppUtils.isActivityAlive(context)) {
                                if (LoginPresenter.isFacebookLoggedIn()) {
                                    // The context must also implement
                                    // FacebookHelper.HelperProvider; the cast is not checked.
                                    FacebookHelper facebookHelper =
                                            ((FacebookHelper.HelperProvider) context).getFacebookHelper();
                                    if (facebookHelper != null && !AuthManager.getInstance().isInProgress()) {
                                        clearSession();
                                        facebookHelper.refreshToken(false);
                                    }
                                } else if (LoginPresenter.isGoogleLoggedIn()) {
                                    AccountManager accountManager =
                                            ((AccountManager.AccountHost) context).getAccountManager();
                                    if (accountManager != null &&  !AuthManager.getInstance().isInProgress()) {
                                        clearSession();
                                        accountManager.refreshToken(false);
                                    }
                                } else {
                                    GuestSessionManager session = ((GuestSessionManager.SessionProvider) context).getSession();
                                    if (session != null && !AuthManager.getInstance().isInProgress()) {
                                        clearSession();
                                        session.loginAsGuest(false);
                                    }
                                }
                                return;
                            }
                            break;
                        // Code 204 restarts sign-in through the presenter and shows the Facebook
                        // login dialog.
                        case 204:
                            if (context instanceof BaseActivity && AppUtils.isActivityAlive(context)) {
                                BaseActivity activity = (BaseActivity) context;
                                ((LoginPresenter.PresenterHolder) context).getPresenter().signInWithRefresh(false);
                                AchievementDialogs.showLoginDialog(activity.getSupportFragmentManager(), "facebook");
                                return;
                            }
                            break;
                    }
                    break;
            }
            // Reached for other actions or codes, and for re-auth codes without a live activity.
            String errorMessage = error.getFriendlyMessage();
            if (!TextUtils.isEmpty(errorMessage) && callback != null) {
                Logger.error("OkHttp", errorMessage);
                callback.onError(errorMessage);
                return;
            }
        }
        // Reached for a null Error or an empty friendly message.
        if (callback != null) {
            callback.onError(Strings.getString(SecondaryResourceIds.DEFAULT_ERROR));
        }
    }

    /**
     * Runs before each re-auth refresh: the current token entry is removed when non-empty, then
     * AppState is cleared, so the refresh starts with no stored session token.
     */
    private static void clearSession() {
        String token = AppState.getAuthToken();
        if(!token.isEmpty()) {
            AppState.removeToken(token);
        }
        AppState.clearAll();
    }
}
