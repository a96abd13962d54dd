/*
 * Wraps the Facebook SDK for one FragmentActivity: it tracks whether the user counts as a Facebook
 * user, exchanges the Facebook token with the app's auth server, and sends image or link shares to
 * several social apps. The host must call onCreate before any login, share-dialog or
 * onActivityResult call, because those use the CallbackManager it creates. The host also forwards
 * onResume and onActivityResult, and calls onDestroy, which nulls the activity so late image
 * callbacks return early. Session changes flow through notifySessionState to the registered
 * SessionStateListeners. LoginCallback and SessionCallback read and write the package-private
 * fields loginPending, accessToken and loginListener.
 */
package app.share;

import app.core.FileUtils;
import app.core.LoginPresenter;
import app.auth.AuthManager;
import app.context.AppContext;
import app.context.SecondaryResourceIds;
import app.core2.ApiUrls;
import app.core2.AppState;
import app.core2.AppUtils;
import app.core2.FileUris;
import app.core2.Logger;
import app.sync.SyncScheduler;
import offers.OffersManager;
import app.config.AppConfig;
import app.analytics.AbTestListener;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.util.ArrayList;

public class FacebookHelper {
    /**
     * Last token seen by the tracker or set by LoginCallback on login; the static helpers below
     * read the SDK's current token instead of this field.
     */
    AccessToken accessToken;
    FragmentActivity activity;
    /**
     * Last session state broadcast to listeners; notifySessionState compares against it and
     * notifies only when the freshly computed state differs.
     */
    protected boolean sessionActive = false;
    /**
     * Created in onCreate; onActivityResult dereferences it, and login and share flows register
     * their callbacks on it, so onCreate must run first.
     */
    private CallbackManager callbackManager;
    private AccessTokenTracker tokenTracker;
    /**
     * Set true by LoginCallback when the SDK login succeeds, passed into the next sync request and
     * then cleared; SessionCallback also clears it and shows error toasts only while it is set.
     */
    boolean loginPending = false;

    public FacebookHelper(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Recomputes the session state and acts only on a change. Listeners get the new value, and on
     * becoming active the login offer is completed, a sync may be requested and the friends list
     * is refreshed. onResume passes doSync true, while logout and SessionCallback pass false.
     */
    final void notifySessionState(boolean doSync) {
        Logger.debug("FacebookHelper", "-------------- FacebookHelper onSessionStateChange -------------------------");
        boolean newSessionState = isFacebookSessionActive();

        if (sessionActive != newSessionState) {
            sessionActive = newSessionState;
            int listenersCount = stateListeners.size();
            for (int i = 0; i < listenersCount; ++i) {
                // Listeners are called in registration order with the new state.
                stateListeners.get(i).onSessionStateChanged(sessionActive);
            }

            if (sessionActive) {
                OffersManager offersManager = getOffersManager();
                if (offersManager != null)
                    offersManager.completeOffer(50 /*Facebook login offer*/);

                // sync user data with server
                if (doSync && activity instanceof SyncScheduler.SchedulerProvider) {
                    Logger.debug("FacebookHelper", "Sync user data with server");
                    ((SyncScheduler.SchedulerProvider) activity).getScheduler().requestSync(true, loginPending);
                    loginPending = false;
                }

                // Runs on every change to active, whether or not a sync was requested.
                AuthManager.updateFacebookFriends(activity, getAuthToken(), null);
            }
        }
    }


    /**
     * Returns null when the host does not implement OffersManager.HasOffers, in which case no
     * offer is completed.
     */
    private OffersManager getOffersManager() {
        if (activity instanceof OffersManager.HasOffers)
            return ((OffersManager.HasOffers) activity).getOffersManager();

        return null;
    }

    /**
     * Delegates to the SDK's current-token check and ignores the accessToken field.
     */
    public static boolean isTokenValid() {
        return AccessToken.isCurrentAccessTokenActive();
    }

    public static String getAuthToken() {
        return AccessToken.getCurrentAccessToken().getToken();
    }

    // identify user as facebook user
    public static boolean isFacebookSessionActive() {
        // All three must hold: a live SDK token, a non-empty app login token, and the stored
        // provider being "facebook"; a valid Facebook token under another provider does not count.
        return isTokenValid() &&  !LoginPresenter.isTokenEmpty() && AppState.getLoginProvider().equals("facebook");
    }

    /**
     * Runs a plain sync whenever the host can schedule and the user is a Facebook user, without
     * needing a state change.
     */
    public void refreshUserSync() {
        // sync user data with server
        if (activity instanceof SyncScheduler.SchedulerProvider && isFacebookSessionActive()) {
            ((SyncScheduler.SchedulerProvider) activity).getScheduler().sync();
        }
    }

    public void onResume() {
        Logger.debug("FacebookHelper", "onResume called");
        // Broadcasts any state change first, allowing a sync, then checks whether the stored token
        // must be exchanged with the server.
        notifySessionState(true);
        validateAuthToken();
    }

    /**
     * With a valid SDK token, logs into the server again in two cases. One is when no Facebook
     * token is stored. The other is when a token is stored but the provider is not "facebook",
     * after first saving the current SDK token. A stored token under the facebook provider leads
     * to no call.
     */
    private void validateAuthToken() {
        Logger.debug("FacebookHelper", "validateAuthToken called!");

        if (isTokenValid()) {
            String fbToken = AppState.getFacebookToken();
            String logedInProvider = AppState.getLoginProvider();

            if (TextUtils.isEmpty(fbToken)) {
                refreshToken(true);
            } else {
                if (!logedInProvider.equals("facebook")) {
                    AppState.setFacebookToken(getAuthToken());
                    refreshToken(true);
                }
            }
        }
    }

    public void shareImage(final Bundle params, final boolean thumbnail, final ImageShareCallback callback) {
        // The thumbnail flag picks the "thumbnail" bundle key, otherwise "picture"; only
        // onLoadingComplete is overridden, so a failed or cancelled load never reaches the
        // callback.
        final String imageUrl = params.getString(thumbnail ? "thumbnail" : "picture");
        AppUtils.loadImageWithListener(imageUrl, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The URI points at the local cached path derived from the URL rather than at the
                // bitmap, so the share relies on the loader having stored the file there.
                File file = new File(FileUtils.toLocalImagePath(imageUrl));
                Uri uri = FileUris.getFileUri(AppContext.getContext(), file);
                callback.onImageReady(uri, loadedImage);
            }
        });
    }

    /**
     * Acts only when the network is available. It starts the SDK login with the configured read
     * permissions, then registers a LoginCallback on the shared callbackManager, which receives
     * the outcome through onActivityResult. loginOrigin reaches LoginCallback as its userId.
     */
    public void reauthorize(final String loginOrigin) {
        AppUtils.runIfNetworkAvailable(activity, new AppUtils.Action() {
            @Override
            public void call() {
                com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(activity, AppConfig.readPermissions);
                com.facebook.login.LoginManager.getInstance().registerCallback(callbackManager, new LoginCallback(FacebookHelper.this, loginOrigin));
            }
        });
    }

    /**
     * Asks for permissions again only when the user is a Facebook user, the network is up, the
     * current token exists and is unexpired, and AppUtils.containsAll over the requested and
     * granted permissions is false. Otherwise nothing happens and the callback is never called.
     */
    public void requestPublishPermissions(Activity activity, ArrayList<String> permissions, FacebookCallback callback) {
        if (isFacebookSessionActive() && AppUtils.isNetworkAvailable()) {
            AccessToken    token = AccessToken.getCurrentAccessToken();

            if (token != null && !token.isExpired() && !AppUtils.containsAll(permissions, token.getPermissions()) && activity != null) {
                com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
                com.facebook.login.LoginManager.getInstance().registerCallback(this.callbackManager, callback);
            }
        }
    }

    /**
     * Clears the stored login and logs out of the SDK before broadcasting, so the recomputed state
     * is inactive; no sync is requested.
     */
    public void logout() {
        AppState.clearLoginState();
        com.facebook.login.LoginManager.getInstance().logOut();
        notifySessionState(false);
    }

    /**
     * Shares the thumbnail to the Instagram app as a JPEG stream; the read grant lets that package
     * open the content URI.
     */
    public void shareToInstagram(Bundle params) {
        if(activity == null)
            return;

        shareImage(params, true, (uri, loadedImage) -> {
            // Image loading is asynchronous, so onDestroy may have nulled the activity before this
            // runs.
            if (activity == null)
                return;
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_SEND);
            intent.setPackage("com.instagram.android");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("image/jpeg");
            activity.grantUriPermission("com.instagram.android", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                activity.startActivity(intent);
                // The host is expected to implement AbTestListener.ActivityHost; tracking happens
                // only once startActivity has returned without throwing.
                AbTestListener abManager = ((AbTestListener.ActivityHost) activity).getAbTestListener();
                if (abManager != null) {
                    abManager.track("social_share", "channel", "instagram");
                }
            }
            catch (ActivityNotFoundException e) {
                // Thrown when no installed app handles the intent; the user sees the
                // share-unavailable toast and nothing is tracked.
                Toast.makeText(activity, activity.getString(SecondaryResourceIds.shareUnavailable), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void shareToWhatsApp(Bundle params) {
        if(activity == null)
            return;

        shareImage(params, true, (uri, loadedImage) -> {
            if (activity == null)
                return;
            // Builds name, " - ", messenger_message, two spaces, then the app link; for example
            // name "Quiz" and message "Try it" give "Quiz - Try it  " followed by the link, and a
            // missing key appears as "null".
            String message = params.getString("name") + " - " + params.getString("messenger_message");
            message += "  " + ApiUrls.appLinksUrl;

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.setPackage("com.whatsapp");

            intent.putExtra(Intent.EXTRA_TEXT, message);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("image/*");

            activity.grantUriPermission("com.whatsapp", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {
                activity.startActivity(intent);
                AbTestListener abManager = ((AbTestListener.ActivityHost) activity).getAbTestListener();
                if (abManager != null) {
                    abManager.track("social_share", "channel", "whatsApp");
                }
            }
            catch (ActivityNotFoundException e) {
                Toast.makeText(activity, activity.getString(SecondaryResourceIds.shareUnavailable), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Uses the full picture rather than the thumbnail. The story intent carries the Facebook app
     * id, and the read grant targets the Facebook app package.
     */
    public void shareToFacebookStories(Bundle params) {
        if(activity == null)
            return;

        shareImage(params, false, (sharedUri, loadedImage) -> {
            if (activity == null)
                return;
            final String TYPE = "image/jpeg";
            Intent intent = new Intent("com.facebook.stories.ADD_TO_STORY");
            intent.setDataAndType(sharedUri, TYPE);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("com.facebook.platform.extra.APPLICATION_ID", activity.getString(SecondaryResourceIds.facebookAppId));
            activity.grantUriPermission("com.facebook.katana", sharedUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {
                activity.startActivity(intent);
                AbTestListener abManager = ((AbTestListener.ActivityHost) activity).getAbTestListener();
                if(abManager != null){
                    abManager.track("social_share", "channel", "facebook_stories");
                }
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity, activity.getString(SecondaryResourceIds.shareUnavailable), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Uses the full picture with a wildcard image type, aimed explicitly at the Instagram package
     * through the stories action.
     */
    public void shareToInstagramStories(Bundle params) {
        if(activity == null)
            return;

        shareImage(params, false, (sharedUri, loadedImage) -> {
            if (activity == null)
                return;
            final String TYPE = "image/*";
            Intent intent = new Intent("com.instagram.share.ADD_TO_STORY");
            intent.setDataAndType(sharedUri, TYPE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            intent.setPackage("com.instagram.android");
            activity.grantUriPermission("com.instagram.android", sharedUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {
                activity.startActivity(intent);
                AbTestListener abManager = ((AbTestListener.ActivityHost) activity).getAbTestListener();
                if(abManager != null){
                    abManager.track("social_share", "channel", "instagram_stories");
                }
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity, activity.getString(SecondaryResourceIds.shareUnavailable), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends the full picture to the Messenger package as a JPEG stream.
     */
    public void shareToMessenger(Bundle params) {
        if(activity == null)
            return;

        shareImage(params, false, (sharedUri, loadedImage) -> {
            if (activity == null)
                return;
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage("com.facebook.orca");
            intent.putExtra(Intent.EXTRA_STREAM, sharedUri);
            intent.setType("image/jpeg");
            try {
                activity.startActivity(intent);
                AbTestListener abManager = ((AbTestListener.ActivityHost) activity).getAbTestListener();
                if(abManager != null){
                    abManager.track("social_share", "channel", "facebook_messenger");
                }
            }
            catch (ActivityNotFoundException e) {
                // This overload takes the string resource id directly.
                Toast.makeText(activity, SecondaryResourceIds.shareUnavailable, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Opens the SDK share dialog with a link built from the app link URL plus title, description
     * and image query parameters. The outcome arrives through callbackManager, so onActivityResult
     * must be forwarded for the callback to fire.
     */
    public void shareFeedLink(Bundle params) {
        if(activity == null)
            return;

        FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {

            @Override
            public void onCancel() {
                Logger.error("FacebookHelper", "Facebook feed share cancelled");
                if(activity != null) {
                    Toast.makeText(activity, SecondaryResourceIds.shareCancelled, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(FacebookException error) {
                Logger.error("FacebookHelper", "Facebook feed share Error: " + error.getMessage());
            }

            @Override
            public void onSuccess(Sharer.Result result) {
                onShareSuccess(result);
            }

            // A result without a post id shows nothing and tracks nothing; only one with a post id
            // shows the success toast and records the share.
            public void onShareSuccess(Sharer.Result result) {
                if(activity == null) {
                    return;
                }

                if (result.getPostId() != null) {
                    Toast.makeText(activity, SecondaryResourceIds.shareSuccessful,Toast.LENGTH_SHORT).show();

                    AbTestListener abManager = ((AbTestListener.ActivityHost)activity).getAbTestListener();
                    if(abManager != null){
                        abManager.track("social_share", "channel", "facebook");
                    }
                }

            }
        };

        if(activity == null)
            return;

        FacebookDialogBase shareDialog = new ShareDialog(activity);
        // 100 is the request code for this dialog, so its result is routed through callbackManager
        // to this callback.
        shareDialog.registerCallback(callbackManager, shareCallback, 100);

        // When the dialog cannot show link content, only a toast appears and the callback never
        // fires.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            Uri parse = Uri.parse(ApiUrls.appLinksUrl);
            Uri.Builder builder = parse.buildUpon();

            // Each value is URL-encoded and appended after any query already present in the app
            // link URL.
            builder.appendQueryParameter("title", params.getString("name"));
            builder.appendQueryParameter("description", params.getString("description"));
            builder.appendQueryParameter("image", params.getString("thumbnail"));

            parse = builder.build();


            ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                    .setContentUrl(parse)
                    .build();

            shareDialog.show(shareLinkContent);

        } else {
            Toast.makeText(activity, SecondaryResourceIds.shareUnavailable,Toast.LENGTH_SHORT).show();
        }
    }

    public void clearLoginListener() {
        this.loginListener = null;
    }

    /**
     * LoginCallback and SessionCallback read this field when they fire, so whichever listener is
     * set at that moment is notified; clearing it stops further notifications.
     */
    public void setLoginListener(AuthManager.AuthCallback loginListener) {
        this.loginListener = loginListener;
    }

    /**
     * Exchanges the current SDK token with the app's auth server under the provider "facebook" and
     * returns early on an empty token. The login is posted to the UI thread and its reply goes to
     * SessionCallback.
     */
    public void refreshToken(boolean doLogin) {
        final String token = getAuthToken();
        if (TextUtils.isEmpty(token))
            return;

        // Forcing false makes SessionCallback's notifySessionState see a change and notify
        // listeners again, even if the session was already active.
        sessionActive = false;
        final boolean finalDoLogin = doLogin;
        activity.runOnUiThread(() -> AuthManager.getInstance().login(activity, "facebook", token, finalDoLogin, true, new SessionCallback(this)));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Lets pending login and share callbacks registered on callbackManager receive their
        // results.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void addStateListener(SessionStateListener stateListener) {
        // Duplicates are allowed and each copy is notified; removeStateListener drops only the
        // first occurrence.
        stateListeners.add(stateListener);
    }

    public void removeStateListener(SessionStateListener stateListener) {
        stateListeners.remove(stateListener);
    }

    /**
     * Creates the CallbackManager that the login and share flows register with. The tracker keeps
     * the accessToken field in step with the SDK's current token, and the bundle is not used.
     */
    public void onCreate(Bundle savedInstanceState) {
        callbackManager = CallbackManager.Factory.create();
        tokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                accessToken = currentAccessToken;
            }
        };
    }

    /**
     * Stops the tracker and drops the activity. Methods and callbacks that check for a null
     * activity then return early; the others need a live activity and should not be called after
     * this.
     */
    public void onDestroy() {

        if (tokenTracker != null) {
            tokenTracker.stopTracking();
        }
        this.activity = null;
    }

    /**
     * Kept in registration order; notifySessionState walks it by index.
     */
    private final ArrayList<SessionStateListener> stateListeners = new ArrayList<>();

    /**
     * Package-private so LoginCallback and SessionCallback can notify it; null when no one is
     * listening.
     */
    AuthManager.AuthCallback loginListener;

    public interface HelperProvider {
        FacebookHelper getFacebookHelper();
    }

    public interface SessionStateListener {
        void onSessionStateChanged(boolean sessionActive);
    }

    /**
     * Called once the image has loaded, with a content URI for the cached file and the decoded
     * bitmap.
     */
    public interface ImageShareCallback {
        void onImageReady(Uri sharedUri, Bitmap loadedImage);
    }
}
