/*
 * Signs the user in against the server and keeps the local session in step with the answer. login
 * and loginAsGuest first wait for device info, then on the UI thread show a loading dialog and
 * send an authorize or deauthorize request with a JSON body. handleAuthResponse folds the response
 * into the shared User and stores the auth token and login type in AppState. The observer from
 * createAuthObserver then starts a user sync, reopens the multiplayer socket when that mode is on,
 * and answers the callback. The inProgress flag, read by ErrorHandler through isInProgress, blocks
 * a second authorize while one runs, and the observer clears it when the stream completes or
 * fails.
 */
package app.auth;

import app.sync.SyncScheduler;
import app.sync.UsersSynchronizer;

import io.reactivex.Observable;
import io.reactivex.Observer;

import app.analytics.AbTestListener;

import multiplayer.SocketManager;

import app.core2.ApiUrls;
import app.core2.AppEvent;
import app.core2.AppState;
import app.core2.AppUtils;
import app.core2.EventBus;
import app.core2.Logger;
import app.core2.StatsSubscriber;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import app.context.PrimaryResourceIds;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvevel.logocore.helpers.network.NetworkService;
import com.telvevel.logocore.models.DeviceInfo;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.responses.AuthResponse;
import com.telvevel.logocore.models.responses.AuthResult;
import com.telvevel.logocore.models.responses.FriendsResponse;
import com.telvevel.logocore.models.sync.GameData;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.views.MainActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;

/**
 * Used as a single shared instance, so inProgress is one flag for the whole app.
 */
public class AuthManager {

    /**
     * Set by authorize before its request and cleared by the auth observer's onComplete or
     * onError; while it is true, a further authorize only closes its own dialog and sends nothing.
     */
    private boolean inProgress = false;
    private static AuthManager instance;

    public static final String TAG = "s";

    /**
     * Result channel for all requests in these files: onSuccess gets an AuthResult, a friends
     * list, a matches response, a match list or null depending on the caller, and onError gets a
     * display-ready message from ErrorHandler.
     */
    public interface AuthCallback {
        void onSuccess(Object response);
        void onError(String errorMessage);
    }

    /**
     * Creates the instance on first use and returns the same one afterwards.
     */
    public static AuthManager getInstance() {
        if (instance == null) {
            instance = new AuthManager();
        }
        return instance;
    }

    /**
     * Waits for device info with the advertising id, then shows the loading dialog on the UI
     * thread. With a cached Facebook token and withCachedFacebookToken set, a user sync under the
     * current session token runs first and authorize starts only when it ends; otherwise authorize
     * starts at once. The cached token, empty or not, is sent either way as prevAuthToken.
     */
    public void login(final Activity activity,
                      final String via,
                      final String token,
                      final boolean withCachedFacebookToken,
                      final boolean fullSync,
                      final AuthCallback callback) {

        DeviceInfo.getInstanceWithAdvertisingId(deviceInfo -> activity.runOnUiThread(() -> {

            // Null when the activity is no longer alive; every later dismiss accepts null.
            ProgressDialog loadingDialog = createLoadingDialog(activity);
            String cachedToken = AppState.getFacebookToken();
            if (!TextUtils.isEmpty(cachedToken) && withCachedFacebookToken) {
                // The sync goes under the session the server issued; the server knows a Facebook
                // token only once POST auth has taken it.
                showProgressThen(activity, AppState.getAuthToken(), null, false, () -> {
                    // This lambda is the SyncListener given to showProgressThen, so it runs when
                    // the sync ends; it forwards completion to a live MainActivity before
                    // authorizing. The dialog was passed as null there, so it stays open until the
                    // auth observer's own sync, or a failure, closes it.
                    if (activity instanceof MainActivity && !activity.isFinishing()) {
                        ((SyncScheduler.SyncListener) activity).onSyncCompleted();
                    }
                    authorize(activity, via, token, cachedToken, fullSync, deviceInfo, loadingDialog, callback);
                });
            } else {
                authorize(activity, via, token, cachedToken, fullSync, deviceInfo, loadingDialog, callback);
            }
        }));
    }

    /**
     * Sends the current auth token to the deauthorize endpoint and handles the answer like a login
     * with login type "guest" and fullSync false; it does not consult inProgress before sending.
     */
    public void loginAsGuest(final Activity activity, final AuthCallback callback) {
        DeviceInfo.getInstanceWithAdvertisingId(deviceInfo -> activity.runOnUiThread(() -> {
            ProgressDialog loadingDialog = createLoadingDialog(activity);
            String authToken = AppState.getAuthToken();
            Observable<AuthResponse> authResponseObservable = buildDeauthorizeRequest(authToken, deviceInfo);
            // The request and handleAuthResponse run on the io scheduler, and the observer runs on
            // the main thread, where dialogs and activity calls are made.
            authResponseObservable
                    .flatMap(authResponse -> handleAuthResponse(activity, "guest", authResponse))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(createAuthObserver(activity, loadingDialog, false, callback));
        }));
    }

    /**
     * Builds the observer shared by both login paths. onNext notifies a live activity and the
     * event bus when the user id changed, then starts a user sync that closes the dialog when it
     * ends and, for a running MainActivity, reports to it. Without multiplayer mode it answers the
     * callback directly; with it, the answer waits until the socket has been dropped and
     * reconnected.
     */
    private Observer createAuthObserver(final Activity activity,
                                        final ProgressDialog loadingDialog,
                                        final boolean fullSync,
                                        final AuthCallback callback) {
        return new StatsSubscriber() {
            @Override
            public void onNext(Object object) {
                super.onNext(object);
                AuthResult result = (AuthResult) object;
                if (result.isUserChanged() && activity instanceof User.UserDataListener) {
                    if (AppUtils.isActivityAlive(activity)) {
                        User.UserDataListener listener =
                                (User.UserDataListener) activity;
                        listener.onUserChanged();
                        EventBus.post(AppEvent.USER_CHANGED);
                    }
                }
                // Reads back the token that handleAuthResponse has just stored, so the sync runs
                // under the new session.
                String token = AppState.getAuthToken();
                SyncScheduler.SyncListener syncListener = activity instanceof MainActivity && !activity.isFinishing() ? (SyncScheduler.SyncListener) activity : null;
                // fullSync goes to the sync as its isNewUser flag; guest login always passes
                // false.
                showProgressThen(activity, token, loadingDialog, fullSync, syncListener);
                if (ConfigManager.getInstance().isMultiplayerModeActive()) {
                    // Drops the existing connection first, so the socket is reopened after the
                    // stored token has changed.
                    SocketManager.getInstance().disconnect(false);
                    SocketManager.getInstance().connect(activity, () -> {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    });
                } else {
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // The dialog is closed here because no sync runs after a failure.
                dismissDialog(loadingDialog);
                ErrorHandler.handleFailure(activity, e, callback);
                // Cleared only after ErrorHandler has run, so during that call isInProgress still
                // reports true for a login started by authorize, and its re-auth branches do
                // nothing.
                inProgress = false;
            }

            @Override
            public void onComplete() {
                super.onComplete();
                inProgress = false;
            }
        };
    }

    /**
     * Refuses to overlap logins. Otherwise it marks a login as in progress and sends the authorize
     * request through handleAuthResponse into the shared observer.
     */
    private void authorize(final Activity activity,
                           final String via,
                           final String token,
                           final String cachedToken,
                           final boolean fullSync,
                           final DeviceInfo deviceInfo,
                           final ProgressDialog loadingDialog,
                           final AuthCallback callback) {
        if (inProgress) {
            dismissDialog(loadingDialog);
            return;
        }
        inProgress = true;
        Observable<AuthResponse> authResponseObservable = buildAuthorizeRequest(via, token, cachedToken, deviceInfo);
        authResponseObservable
                .flatMap(authResponse -> handleAuthResponse(activity, via, authResponse))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createAuthObserver(activity, loadingDialog, fullSync, callback));
    }

    /**
     * cachedToken here holds the login route the caller passed (via, or "guest") and is stored as
     * the login type.
     */
    private Observable handleAuthResponse(final Activity activity, final String cachedToken, AuthResponse authData) {
        return Observable.create(emitter -> {
            if (authData != null) {
                Logger.debug(TAG, "Authorize user response: "+authData.toString());

                String prevId = User.getInstance().getId();
                User newUser = authData.getUser();
                // Compares ids. Example: stored id "default" and new id "42" make userChanged
                // true, but the check below skips the reset, so local data is kept before
                // updateFrom.
                boolean userChanged = !newUser.getId().equals(prevId);
                // Resets game data and the user only when moving from one real account to another;
                // the "default" user's data is kept, matching buildAuthorizeRequest, which uploads
                // that user.
                if (userChanged && !prevId.equals("default")) {
                    GameData.getInstance().reset();
                    User.getInstance().reset();
                }
                User.getInstance().updateFrom(newUser);

                // Casts without a check: the activity passed to login must host the A/B listener
                // (MainActivity, or MPMainActivity in the stand-alone multiplayer edition).
                AbTestListener.ActivityHost mainActivity = (AbTestListener.ActivityHost) activity;
                // The A/B listener is optional; when present it receives the new user id.
                AbTestListener AbTestListener = mainActivity.getAbTestListener();
                if (AbTestListener != null) {
                    AbTestListener.setUserId(newUser.getId());
                }

                // Token and login type are stored before onNext, so the observer and the sync read
                // the new session from AppState.
                AppState.setAuthToken(authData.getAuthToken());
                AppState.setLoginType(cachedToken);

                emitter.onNext(new AuthResult(authData.getUser(), userChanged));
                emitter.onComplete();
            } else {
                // A null response fails the stream with a plain Throwable, which ErrorHandler
                // reports with the default message.
                emitter.onError(new Throwable("Response is null!"));
            }
        });

    }

    /**
     * The body always carries via, token, prevAuthToken and device; user is added only while the
     * current user is still "default", so that user's local data goes along with the first
     * sign-in.
     */
    private static Observable buildAuthorizeRequest(final String via,
                                                    final String token,
                                                    final String cachedToken,
                                                    final DeviceInfo deviceInfo) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("via", via);
        params.put("token", token);
        params.put("prevAuthToken", cachedToken);
        params.put("device", deviceInfo.toJsonObject());
        User currentUser = User.getInstance();
        if (currentUser.getId().equals("default")) {
            params.put("user", currentUser.toJsonObject());
        }

        Logger.debug(TAG, "Authorize user request!");
        Logger.debug(TAG, "Via: " + via);
        Logger.debug(TAG, "Device: " + deviceInfo.toJsonString());

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                new JSONObject(params).toString());
        // Creates the service proxy from the shared Retrofit on each call; the returned Observable
        // sends nothing until it is subscribed.
        NetworkService networkService = RetrofitFactory.getRetrofit().create(NetworkService.class);
        return networkService.authorizeUser(ApiUrls.authUrl, body);
    }

    /**
     * The body carries only the current auth token and device info.
     */
    private static Observable buildDeauthorizeRequest(final String authToken, final DeviceInfo deviceInfo) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("authToken", authToken);
        params.put("device", deviceInfo.toJsonObject());

        Logger.debug(TAG, "Deauthorize user request!");
        Logger.debug(TAG, "Device: " + deviceInfo.toJsonString());

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                new JSONObject(params).toString());
        NetworkService networkService = RetrofitFactory.getRetrofit().create(NetworkService.class);
        return networkService.deauthorizeUser(ApiUrls.deauthUrl, body);
    }

    /**
     * Sends the Facebook token to the friends endpoint; FriendsSyncObserver answers with null on
     * completion and posts the friends-updated event.
     */
    public static void updateFacebookFriends(final Context ctx, final String token, final AuthCallback callback) {
        DeviceInfo.getInstanceWithAdvertisingId(deviceInfo -> buildFacebookRequest(token, deviceInfo)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new FriendsSyncObserver(callback, ctx)));
    }

    private static Observable buildFacebookRequest(final String token, final DeviceInfo deviceInfo) {
        // A null or empty token fails at once without a request, and the callback then gets the
        // default message through ErrorHandler.
        if (TextUtils.isEmpty(token)) {
            Logger.error(TAG, "Facebook Access Token is not present!");
            return Observable.error(new Throwable("Facebook Access Token is not present!"));
        }
        ArrayMap<String, Object> params = new ArrayMap();
        params.put("via", "facebook");
        params.put("token", token);
        params.put("authToken", AppState.getAuthToken());
        params.put("device", deviceInfo.toJsonObject());

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                new JSONObject(params).toString());

        NetworkService networkService = RetrofitFactory.getRetrofit().create(NetworkService.class);
        return networkService.updateFriendsData(ApiUrls.friendsUrl, body);
    }

    /**
     * Device info and the auth token go as call arguments rather than a JSON body;
     * FriendsResponseCallback saves the list to AppState before answering.
     */
    public static void loadFriendsStats(final Context ctx, final AuthCallback callback) {
        DeviceInfo.getInstanceWithAdvertisingId(deviceInfo -> {
            String authToken = AppState.getAuthToken();
            NetworkService service = RetrofitFactory.getRetrofit().create(NetworkService.class);
            Call<FriendsResponse> call = service.getFriendsSPStats(ApiUrls.friendsSpStatsUrl,
                    deviceInfo.toJsonString(),
                    authToken);
            // enqueue runs the call in the background, and its callback is posted to the main
            // thread by the executor set in RetrofitFactory.
            call.enqueue(new FriendsResponseCallback(callback, ctx));
        });
    }

    /**
     * Accepts null or hidden dialogs; an IllegalArgumentException is printed and recorded to
     * Crashlytics, and any other exception is ignored.
     */
    private static void dismissDialog(ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            } catch (Exception ignored) {}
        }
    }

    /**
     * isNewUser is passed on to the sync. When the sync ends, the listener, if any, is told first,
     * and the dialog is closed only while the activity is still alive.
     */
    private static void showProgressThen(Activity activity, String token, ProgressDialog dialog, boolean isNewUser, SyncScheduler.SyncListener listener) {
        UsersSynchronizer.sync(activity, token, isNewUser, () -> {
            if (listener != null) {
                listener.onSyncCompleted();
            }
            if (AppUtils.isActivityAlive(activity)) {
                dismissDialog(dialog);
            }
        });
    }

    /**
     * Returns null when the activity is not alive, so no dialog is shown, and callers pass that
     * null on.
     */
    private static ProgressDialog createLoadingDialog(final Activity activity) {
        if (AppUtils.isActivityAlive(activity)) {
            ProgressDialog loadingDialog = new ProgressDialog(activity);
            loadingDialog.show();
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            loadingDialog.setContentView(PrimaryResourceIds.LOADING_DIALOG_LAYOUT);
            return loadingDialog;
        }
        return null;
    }

    /**
     * Read by ErrorHandler so that it skips re-auth while a login is running.
     */
    public boolean isInProgress() {
        return inProgress;
    }
}
