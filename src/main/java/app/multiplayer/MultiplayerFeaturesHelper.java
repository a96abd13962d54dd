/*
 * Bridges the socket layer's multiplayer events to one activity's UI. init registers this helper
 * under a single key for six SocketManager listener kinds; release unregisters them and
 * disconnects only if all six unregistrations report success. Match invites, cancels and finishes
 * go to a visible MPPlayFragment when there is one, to a dialog when there isn't, and to
 * MultiplayerEventDispatcher while the app is in the background. Launch and new intents are cached
 * in IntentCache, and processPendingNotifications turns them into actions once a socket connection
 * or a silent guest login is available. The schedule methods show a loading overlay and post a
 * delayed dispatch that opens the play screen.
 */
package app.multiplayer;

import app.analytics.Analytics;
import app.auth.AuthManager;
import app.config.AppConfig;
import app.context.AppContext;
import app.context.SecondaryResourceIds;
import app.core.GuestSessionManager;
import app.core.Toaster;
import app.core2.AppState;
import app.core2.Logger;
import app.core2.NetworkState;
import app.core2.PrefsHelper;
import app.core2.Strings;
import app.dialogs.AchievementDialogs;
import app.dialogs2.InfoDialogFragment;
import app.dialogs2.MatchWaitFragment;
import app.dialogs2.QueuedDialogFragment;
import app.matches.MPPlayFragment;
import multiplayer.SocketEmitter;
import multiplayer.SocketManager;
import io.socket.client.Socket;
import app.ui.BaseActivity;
import app.ui.MainFragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.telvevel.logocore.models.IntentCache;
import com.telvevel.logocore.models.ServerMessage;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.multiplayer.MPPlayer;
import com.telvevel.logocore.models.multiplayer.Match;
import com.telvevel.logocore.models.socket.ChallengeRequestObject;
import com.telvevel.logocore.models.socket.MatchCancelObject;
import com.telvevel.logocore.models.socket.MatchFinishedObject;
import com.telvevel.logocore.models.socket.MatchInviteObject;
import com.telvevel.logocore.models.socket.OpponentJoinedObject;
import com.telvevel.logocore.models.socket.SettingsObject;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.views.multiplayer.MPMainActivity;

import java.util.List;

/**
 * Multiplayer Helper
 */
public class MultiplayerFeaturesHelper implements SocketManager.ConnectionListener,
        SocketManager.ChallengeListener, SocketManager.SettingsListener,
        SocketManager.ErrorListener, SocketManager.MatchListener,
        SocketManager.ServerMessageListener {

    /**
     * Used to look up the results fragment by tag, and also as the log tag. The lookup only
     * succeeds if the fragment was added under its simple class name.
     */
    private static final String resultsFragmentTag = MPPlayFragment.class.getSimpleName();
    /**
     * Key under which this helper adds itself to each SocketManager listener list in init and
     * removes itself in release.
     */
    private static final String helperTag = MultiplayerFeaturesHelper.class.getSimpleName();
    /**
     * Set in init. Nearly every UI path dereferences it, so init must run before any other
     * instance method.
     */
    private FragmentActivity activity;
    /**
     * Created lazily by the first schedule call. release removes its pending posts so that no
     * delayed dispatch runs after teardown.
     */
    private Handler handler;
    /**
     * Loading overlay shown by the schedule methods. onMatchDialogShown dismisses it; release only
     * drops the reference.
     */
    private InfoDialogFragment loadingDialog;
    /**
     * Synchronized because it is reached from the socket connect callback, the guest-login
     * callback, onConnect and resume. The notification kinds are checked in a fixed order: invite,
     * opponent joined, finished, cancel. For the dialog kinds, cache.clear() runs only after a
     * successful dispatch, so an undispatched notification is retried on the next call.
     */
    private synchronized void processPendingNotifications() {
        IntentCache cache = IntentCache.getInstance();

        // Only intents stored through handleNewIntent are held back while the user is in a game or
        // in matchmaking. The cache is left untouched, so resume or onMatchExited can dispatch it
        // later.
        if (cache.isFromNewIntent()) {
            //do not dispatch if the user is already in a game or in match making
            User.MPUserState mpUserState = User.getInstance().getMpUserState();

            if (mpUserState == User.MPUserState.IN_GAME || mpUserState == User.MPUserState.IN_MATCH_MAKING) {
                Logger.info(resultsFragmentTag, "User is currently in the Game!");
                return;
            }
        }

        MatchInviteObject matchInviteNotification = cache.getMatchInviteNotification();
        if (matchInviteNotification != null) {

            Match match = matchInviteNotification.getOpponentMatch();
            Logger.debug(resultsFragmentTag, "Match: "+match.toString());
            String createdBy = match.getCreatedBy();
            // An invite created by the current user is not fetched. A toast is shown and the cache
            // is cleared, and the early return skips the remaining notification kinds for this
            // call.
            if (createdBy != null && createdBy.equals(User.getInstance().getId())) {
                Toaster.showToast(activity, Strings.get(SecondaryResourceIds.ownMatchInvite));
                cache.clear();
                return;
            }
            // The invite is requested from the server by match id and creator, and the cache is
            // cleared right after the request is sent rather than after any reply.
            SocketEmitter.fetchMatchInvite(match.getId(), match.getCreatedBy());
            cache.clear();
        }

        MatchInviteObject opponentJoined = cache.getOpponentJoinedNotification();
        if (opponentJoined != null) {
            // The dialog helper reports whether it showed anything. When it did not, the
            // notification stays cached for a later attempt.
            boolean dispatched = AchievementDialogs.showMatchInvite(activity.getSupportFragmentManager(), opponentJoined);
            if (dispatched) {
                cache.clear();
            }
        }

        MatchFinishedObject matchFinishedNotification = cache.getMatchFinishedNotification();
        if (matchFinishedNotification != null) {
            boolean dispatched = AchievementDialogs.tryShowMatchFinished(activity.getSupportFragmentManager(), matchFinishedNotification);
            if (dispatched) {
                cache.clear();
            }
        }

        MatchCancelObject matchCancelNotification = cache.getMatchCancelNotification();
        if (matchCancelNotification != null) {
            boolean dispatched = AchievementDialogs.showMatchCancel(activity.getSupportFragmentManager(), matchCancelNotification);
            if (dispatched) {
                cache.clear();
            }
        }
    }

    @Override
    public void handleMessage(ServerMessage message) {
        handleServerMessage(message);
    }

    @Override
    public void onConnect(Object... error) {
        // Listener callbacks may arrive off the main thread, so fragment and dialog work is posted
        // to the UI thread.
        activity.runOnUiThread(() -> {
            processPendingNotifications();
        });
    }

    /** Dismisses all visible dialogs except those of the given class */
    public static void dismissDialogsExcept(FragmentManager fm, Class dialogStyleClass) {
        // Walks the fragment tree recursively. Each visible DialogFragment that is not an instance
        // of the given class is dismissed, using dismissAndRelease for queued dialogs. Every
        // visible fragment's child manager is then searched the same way. Callers here pass
        // InfoDialogFragment.class, which keeps the loading overlay (held as an
        // InfoDialogFragment) on screen.
        List<Fragment> list = fm.getFragments();
        if (list != null) {
            for (Fragment fragment : list) {
                if (fragment != null && fragment.isVisible()) {
                    if (fragment instanceof DialogFragment) {
                        if (!dialogStyleClass.isInstance(fragment)) {
                            DialogFragment dialog = (DialogFragment) fragment;
                            if (dialog instanceof QueuedDialogFragment) {
                                ((QueuedDialogFragment)dialog).dismissAndRelease();
                            } else {
                                dialog.dismissAllowingStateLoss();
                            }
                        }
                    }

                    FragmentManager cfm = fragment.getChildFragmentManager();
                    if (cfm != null) {
                        dismissDialogsExcept(cfm, dialogStyleClass);
                    }
                }
            }
        }
    }

    private GuestSessionManager getLoginController() {
        GuestSessionManager controller = null;
        // Returns null when the activity does not provide a session. In that case
        // silentGuestLoginForPendingIntent does nothing and the cached intent stays pending.
        if (activity instanceof GuestSessionManager.SessionProvider) {
            controller = ((GuestSessionManager.SessionProvider)activity).getSession();
        }

        return controller;
    }


    /** Get the results Fragment */
    private MPPlayFragment findResultsFragment() {
        MPPlayFragment mpPlayFragment = null;
        // A fragment that is only on the back stack, hidden or without a view yields null here, so
        // callers fall back to dialogs or toasts.
        Fragment fragment = findVisibleFragment(resultsFragmentTag);
        if (fragment instanceof MPPlayFragment) {
            mpPlayFragment = (MPPlayFragment) fragment;
        }

        return mpPlayFragment;
    }

    /**
     * Lets hosts expose their helper instance to other components.
     */
    public interface HelperProvider {
        MultiplayerFeaturesHelper getHelper();
    }

    public void handleStartupIntent() {

        String authToken = AppState.getAuthToken();

        // With a token, the socket connects and the pending notifications are processed
        // afterwards. Without one, a silent guest login happens only when the cache holds data and
        // standalone mode is off; otherwise nothing runs and the cached data stays.
        if (!TextUtils.isEmpty(authToken)) {
            // Proceed with socket connection flow when app has a token
            processWhenReady();
        }
        else {

            IntentCache cache = IntentCache.getInstance();

            if (cache.isDataPresent() && !ConfigManager.getInstance().isMultiplayerStandaloneMode()) {
                // Log in silently as guest, then process the pending notifications
                silentGuestLoginForPendingIntent();
            }
        }
    }

    private void handleMatchCancel(final MatchCancelObject cancelObject) {
        // In the background the event is handed to the dispatcher with the application context
        // instead of touching the activity's fragments.
        if (NetworkState.getInstance().isInBackground()) {
            MultiplayerEventDispatcher.sendMatchCancel(AppContext.getInstance(), cancelObject);
        } else {
            activity.runOnUiThread(() -> {
                // Results-screen events go to the visible play fragment first; only when there is
                // none does a standalone cancel dialog appear.
                MPPlayFragment mpPlayFragment = findResultsFragment();
                if (mpPlayFragment != null) {

                    mpPlayFragment.handleMatchCancel(cancelObject);
                } else {
                    // Show the match cancel reason
                    AchievementDialogs.showMatchCancel(activity.getSupportFragmentManager(), cancelObject);
                }
            });
        }
    }

    private void handleMatchFinished(final MatchFinishedObject matchFinishedObject) {
        // Same routing as the cancel path: background goes to the dispatcher, foreground goes to
        // the play fragment or a finished dialog.
        if (NetworkState.getInstance().isInBackground()) {
            MultiplayerEventDispatcher.sendMatchFinished(AppContext.getInstance(), matchFinishedObject);

        } else {
            activity.runOnUiThread(() -> {

                MPPlayFragment mpPlayFragment = findResultsFragment();
                if (mpPlayFragment != null) {
                    mpPlayFragment.handleMatchFinished(matchFinishedObject);
                } else {
                    //show the match finished reason
                    AchievementDialogs.showMatchFinished(activity.getSupportFragmentManager(), matchFinishedObject);
                }
            });
        }
    }

    private void handleMatchInvite(final MatchInviteObject invite) {
        Logger.debug("TestMatchInvite", "handleMatchInvite called!");

        if (NetworkState.getInstance().isInBackground()) {
            // onOpponentJoined builds the invite through the OpponentJoinedObject constructor, and
            // onMatchInvite forces the default type. The type decides which dispatcher call is
            // used in the background.
            if (invite.getInvitationType().equals(MatchInviteObject.InvitationType.OPPONENT_JOINED)) {
                MultiplayerEventDispatcher.sendOpponentJoined(AppContext.getInstance(), invite);
            } else
                MultiplayerEventDispatcher.sendMatchInvite(AppContext.getInstance(), invite);
        }
        else {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    MPPlayFragment mpPlayFragment = findResultsFragment();
                    if (mpPlayFragment != null) {
                        mpPlayFragment.handleMatchInvite(invite);
                    } else {
                        // Show the match invite dialog
                        AchievementDialogs.showMatchInvite(activity.getSupportFragmentManager(), invite);
                    }
                }
            });
        }
    }

    private void handleError(final com.telvevel.logocore.models.Error error) {
        activity.runOnUiThread(() -> {
            String message = error.getFriendlyMessage();
            if (!TextUtils.isEmpty(message)) {
                // A null action is mapped to the empty string so the switch on a String cannot
                // throw. Actions other than "none" and "exitMp" show nothing, and nothing is shown
                // at all when the friendly message is empty.
                switch (error.getAction() != null ? error.getAction() : "") {
                    case "none":
                        Toaster.showMessage(activity, message);
                        break;

                    case "exitMp":
                        // The exit-multiplayer dialog is attached to the results fragment's child
                        // manager; without a visible results fragment the message only appears as
                        // a toast.
                        Fragment fragment = findResultsFragment();

                        if (fragment != null) {
                            AchievementDialogs.showExitMultiplayer(fragment.getChildFragmentManager(), message);
                        } else {
                            Toaster.showMessage(activity, message);
                        }
                        break;
                }
            }
        });
    }

    private void handleServerMessage(final ServerMessage serverMessage) {
        activity.runOnUiThread(() -> {
            if (serverMessage != null) {
                // Codes 1001 and 1011 are only forwarded to a visible play fragment and are
                // dropped otherwise. Code 1021 falls back to a toast, and every other code is
                // ignored.
                switch (serverMessage.getCode()) {

                    case 1001:
                    case 1011:
                        MPPlayFragment mpPlayFragment = findResultsFragment();
                        if (mpPlayFragment != null) {
                            mpPlayFragment.handleServerMessage(serverMessage);
                        }
                        break;

                    case 1021:
                        MPPlayFragment fragment = findResultsFragment();
                        if (fragment != null) {
                            fragment.handleServerMessage(serverMessage);
                        }
                        else {
                            Toaster.showMessage(activity, serverMessage.getMessage());
                        }
                        break;
                }
            }
        });
    }

    private void handleResultsUpdate() {

        // Socket events reaching onEvent refresh the lobby only while the results fragment is
        // visible.
        activity.runOnUiThread(() -> {
            MPPlayFragment fragment = findResultsFragment();
            if (fragment != null) {
                fragment.refreshLobby();
            }
        });
    }


    private void storeIntentExtra(Intent intent, boolean isFromNewIntent, IntentCache.IntentCacheListener listener) {

        // A nested EXTRA_INTENT takes precedence. Failing that, an intent carrying data is used
        // itself. If neither exists, nothing is stored and the listener is not called, so the
        // startup handling does not run on that path.
        Intent extraIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (extraIntent == null && intent.getData() != null) {
            extraIntent = intent; // opened from a match-invite link
        }

        if (extraIntent != null) {
            // when there is extra intent we cache it and handle it accordingly
            IntentCache.getInstance().storeIntent(extraIntent, isFromNewIntent, listener);
        }
    }

    /* Find visible fragment if exists */
    public Fragment findVisibleFragment(String fragmentTag) {
        Fragment visibleFragment = null;
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(fragmentTag);
        // All four conditions must hold, so a fragment that is added but detached from its view,
        // or hidden, is treated as absent.
        if (fragment != null && fragment.getView() != null && fragment.isAdded() && fragment.isVisible()) {
            visibleFragment = fragment;
        }

        return visibleFragment;
    }

    /* Logs in as guest silently, then processes pending notifications */
    public void silentGuestLoginForPendingIntent() {
        GuestSessionManager loginController = getLoginController();

        if(loginController!=null) {
            // On success the pending notifications are processed. On error the failure is only
            // logged and the cache keeps its data.
            loginController.loginAsGuestWithCallback(true, new AuthManager.AuthCallback() {
                @Override
                public void onSuccess(Object o) {
                    processPendingNotifications();
                }

                @Override
                public void onError(String error) {
                    Logger.error(resultsFragmentTag, "Silent Login with DeviceId Error: " + error);
                }
            });
        }
    }

    public void processWhenReady() {
        // The callback processes pending notifications after the connect. If onConnect also fires,
        // the method's synchronization keeps the two runs from overlapping.
        SocketManager.getInstance().connect(activity, () -> {
            processPendingNotifications();
        });
    }

    /* Check if a socket connection exists with the user before processing any pending notifications. */
    public void processPendingIfReady() {
        // Unlike handleStartupIntent this neither connects nor logs in. It only processes when a
        // socket is already connected and the cache holds data.
        Socket socket = SocketManager.getInstance().getSocket();

        if (socket != null && socket.connected()) {
            IntentCache cache = IntentCache.getInstance();
            if (cache.isDataPresent()) {
                processPendingNotifications();
            }
        }
    }


    @Override
    public void onSettingsLoaded(SettingsObject settingsObject) {
        // Server-sent round timings overwrite the AppConfig values used elsewhere.
        AppConfig.getInstance().setRoundTime(settingsObject.getRoundTime());
        AppConfig.getInstance().setRoundTransitionTime(settingsObject.getRoundTransitionTime());
        AppConfig.getInstance().setAnswerDisplayTime(settingsObject.getAnswerDisplayTime());
        AppConfig.getInstance().setRoundMaxScore(settingsObject.getRoundMaxScore());

        // Local clock minus server time. For example, a local 1,000,500 ms against a server stamp
        // of 1,000,000 ms stores 500. The value also includes the time the message spent in
        // transit.
        long elapsedTime = System.currentTimeMillis() - settingsObject.getServerTimeInMillis();
        PrefsHelper.setServerTimeDifference(elapsedTime);
    }

    @Override
    public void onDisconnect(Object... error) {
        // Disconnects currently trigger no UI change.
        activity.runOnUiThread(() -> {
        });
    }

    public void init(FragmentActivity activity, Bundle savedInstState, Intent intent) {
        this.activity = activity;
        Logger.debug(SocketManager.TAG, "MPFeaturesHelper onCreate called: "+this);


        // The non-short-circuit &= still attempts all six registrations, and result stays true
        // only if every one of them returned true.
        boolean result=true;
        result &= SocketManager.getInstance().addConnectionListener(helperTag, this);
        result &= SocketManager.getInstance().addSettingsListener(helperTag, this);
        result &= SocketManager.getInstance().addChallengeListener(helperTag, this);
        result &= SocketManager.getInstance().addMatchListener(helperTag, this);
        result &= SocketManager.getInstance().addErrorListener(helperTag, this);
        result &= SocketManager.getInstance().addMessageListener(helperTag, this);

        // On a fresh start with an intent and a connected socket, a leftover game is surrendered
        // or a leftover matchmaking is cancelled before the intent is cached; other user states
        // leave the session alone. Restored instances, or starts without an intent, go straight to
        // handleStartupIntent.
        if (savedInstState == null && intent != null) {
            if(result) {
                Socket socket = SocketManager.getInstance().getSocket();
                if (socket != null && socket.connected()) {
                    User user = User.getInstance();
                    switch (user.getMpUserState()) {
                        case IN_GAME:
                            SocketEmitter.surrenderMatch();
                            break;
                        case IN_MATCH_MAKING:
                            SocketEmitter.cancelMatch();
                            break;
                    }
                }
            }
            // This listener ignores the stored result, so the startup handling runs whenever
            // storeIntent calls back.
            storeIntentExtra(intent, false, result1 -> handleStartupIntent());
        }
        else {
            handleStartupIntent();
        }
    }


    public void resume() {
        processPendingIfReady();
    }

    public void release() {
        Logger.debug(SocketManager.TAG, "MPFeaturesHelper onDestroy called "+this);
        // The overlay reference is dropped without dismissing it, and the queued dispatches are
        // cancelled before unregistering.
        loadingDialog = null;
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
        }

        boolean result = true;
        result &= SocketManager.getInstance().unregisterConnectionListener(helperTag, this);
        result &= SocketManager.getInstance().unregisterSettingsListener(helperTag, this);
        result &= SocketManager.getInstance().unregisterChallengeListener(helperTag, this);
        result &= SocketManager.getInstance().unregisterMatchListener(helperTag, this);
        result &= SocketManager.getInstance().unregisterErrorListener(helperTag, this);
        result &= SocketManager.getInstance().unregisterMessageListener(helperTag, this);

        Logger.debug(SocketManager.TAG, "IsSameListener: "+result);
        // The shared socket is disconnected only when all six unregistrations returned true.
        if(result) {
            SocketManager.getInstance().disconnect(true);
        }
    }

    public void handleNewIntent(Intent newIntent) {
        Logger.debug(SocketManager.TAG, "onNewIntent called!");

        if (newIntent != null) {
            // Unlike the init path, handling runs only when storeIntent reports true.
            storeIntentExtra(newIntent, true, result -> {
                if (result) {
                    handleStartupIntent();
                }
            });
        }
    }

    /**
     * Back to idle after matchmaking or a result: the loading overlay goes, and notifications held
     * back meanwhile are shown.
     */
    public void onMatchExited() {
        // The overlay is dismissed first, then any notifications held back during the match are
        // processed if the socket is connected.
        onMatchDialogShown();
        processPendingIfReady();
    }

    public void onMatchDialogShown() {
        // Read into a local first and cleared after dismissal, so a repeated call finds null and
        // does nothing.
        DialogFragment loadingDialog = this.loadingDialog;
        if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
            this.loadingDialog = null;
        }
    }

    /**
     * Prefers the MainFragment found by its simple class name, and otherwise falls back to an
     * MPMainActivity play screen. With neither, nothing opens and the overlay stays until
     * onMatchDialogShown or onMatchExited. Non-info dialogs are dismissed before navigating.
     */
    private void dispatchMatchAction(final MatchWaitFragment.MatchType matchType) {
        FragmentManager fm = activity.getSupportFragmentManager();
        // Dispatch the match action if the main fragment exists
        MainFragment fragment = (MainFragment) fm.findFragmentByTag(MainFragment.class.getSimpleName());
        if (fragment != null) {
            dismissDialogsExcept(activity.getSupportFragmentManager(), InfoDialogFragment.class);
            fragment.openPlayerChallenge(matchType);
        } else if (activity instanceof MPMainActivity) {
            dismissDialogsExcept(activity.getSupportFragmentManager(), InfoDialogFragment.class);
            ((MPMainActivity) activity).openPlayScreen(MPPlayFragment.newInstance(matchType));
        }
    }
    public void scheduleFindRandomMatch() {
        loadingDialog = AchievementDialogs.showLoading(this.activity.getSupportFragmentManager());
        if (this.handler == null) {
            this.handler = new Handler();
        }
        // The dispatch runs 200 ms after the overlay is requested, unless release removes it
        // first.
        this.handler.postDelayed(() -> dispatchMatchAction(MatchWaitFragment.MatchType.FIND_RANDOM_MATCH), 200);
    }

    /**
     * Same routing as dispatchMatchAction, with the opponent passed along to the fragment or the
     * new play screen.
     */
    private void dispatchRematchAction(MatchWaitFragment.MatchType matchType, MPPlayer opponent) {
        FragmentManager fm = this.activity.getSupportFragmentManager();
        // Dispatch the opponent rematch action if the main fragment exists
        MainFragment fragment = (MainFragment) fm.findFragmentByTag(MainFragment.class.getSimpleName());

        if (fragment != null) {
            dismissDialogsExcept(activity.getSupportFragmentManager(), InfoDialogFragment.class);
            fragment.openMatchWithPlayer(matchType, opponent);
        } else if (activity instanceof MPMainActivity) {
            dismissDialogsExcept(activity.getSupportFragmentManager(), InfoDialogFragment.class);
            ((MPMainActivity) activity).openPlayScreen(MPPlayFragment.newInstance(matchType, opponent));
        }
    }
    public void scheduleRematch(final MPPlayer opponent) {
        this.loadingDialog = AchievementDialogs.showLoading(this.activity.getSupportFragmentManager());
        if (this.handler == null) {
            this.handler = new Handler();
        }

        // The opponent is captured by the lambda and used 200 ms later for the rematch dispatch.
        this.handler.postDelayed(() -> dispatchRematchAction(MatchWaitFragment.MatchType.OPPONENT_REMATCH, opponent), 200);
    }

    /**
     * Public, so it can also be called directly without the loading overlay or delay that
     * scheduleMatchInvite adds.
     */
    public void dispatchMatchInvite(final MatchInviteObject matchInviteObj) {
        FragmentManager fm = activity.getSupportFragmentManager();
        // Dispatch the match invite action if the main fragment exists
        MainFragment fragment = (MainFragment) fm.findFragmentByTag(MainFragment.class.getSimpleName());
        if (fragment != null) {
            dismissDialogsExcept(activity.getSupportFragmentManager(), InfoDialogFragment.class);
            fragment.openMatchInvite(matchInviteObj);
        } else if (activity instanceof MPMainActivity) {
            dismissDialogsExcept(activity.getSupportFragmentManager(), InfoDialogFragment.class);
            ((MPMainActivity) activity).openPlayScreen(MPPlayFragment.newInstance(matchInviteObj));
        }
    }

    public void scheduleMatchInvite(final MatchInviteObject matchInviteObj) {
        this.loadingDialog = AchievementDialogs.showLoading(this.activity.getSupportFragmentManager());
        if (this.handler == null) {
            this.handler = new Handler();
        }
        // Runs after 500 ms. The activity must be a BaseActivity or the cast throws; the back
        // stack is popped before the invite screen opens.
        this.handler.postDelayed(() -> {
            ((BaseActivity) activity).popBackStackSafely();
            dispatchMatchInvite(matchInviteObj);
        }, 500);
    }

    @Override
    public void onEvent(Object... args) {
        handleResultsUpdate();
    }

    @Override
    public void onOpponentJoined(OpponentJoinedObject object) {
        // Opponent-joined events for matches that aren't playable are dropped. Playable ones are
        // wrapped as invites and take the invite path.
        if (!object.getMatch().isPlayable()) {
            //not playable
            return;
        }
        MatchInviteObject matchInviteObject = new MatchInviteObject(object);
        handleMatchInvite(matchInviteObject);
    }

    @Override
    public void onMatchRejected(MatchCancelObject object) {
        // The reason is overwritten with "playerReject" before handling, and, unlike
        // onMatchCancelled, no analytics event is logged.
        object.setReason("playerReject");
        handleMatchCancel(object);
    }

    @Override
    public void onMatchCancelled(MatchCancelObject object) {
        // The analytics logging runs before the cancel is routed to the UI or dispatcher.
        showCancelReason(object);
        handleMatchCancel(object);
    }

    private void showCancelReason(MatchCancelObject cancelObject) {
        User user = User.getInstance();
        //log the cancel reason when the current user cancelled the match
        if (this.activity != null && cancelObject.getPlayer().getId().equals(user.getId())) {
            Analytics.logEvent(this.activity, "mp_match_cancelled", "reason", cancelObject.getReason());
        }
    }

    @Override
    public void onMatchFinished(MatchFinishedObject object) {
        handleMatchFinished(object);
    }

    @Override
    public void onMatchInvite(MatchInviteObject object) {
        // The type is forced to the default invite, so in the background this always goes through
        // sendMatchInvite.
        object.setInvitationType(MatchInviteObject.InvitationType.DEFAULT_MATCH_INVITE);
        handleMatchInvite(object);
    }

    @Override
    public void onError2(com.telvevel.logocore.models.Error error) {
        handleError(error);
    }

    /**
     * Challenge-request events are received but produce no action.
     */
    @Override
    public void onChallengeRequestCreated(ChallengeRequestObject object) {

    }

}
