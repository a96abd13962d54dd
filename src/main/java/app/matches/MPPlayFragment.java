/*
 * Runs the multiplayer play screen. When no auth token is stored it shows a login dialog;
 * otherwise it starts the socket connection and puts a lobby fragment in its child container.
 * After the socket connects, or after a guest or Facebook login succeeds, startPendingMatch waits
 * one second and opens the dialog the factory arguments asked for: an invite, a random match or a
 * rematch. Incoming cancel, finish, invite and server-message events are first stored in
 * EventCache, then routed by the user's multiplayer state to the visible lobby fragment or the
 * visible game fragment. While started it listens on the EventBus; when the user goes from
 * matchmaking or result-close back to IDLE, it tells the host and asks EventCache to process
 * pending events.
 */
package app.matches;

import app.auth.AuthManager;
import app.core.SoundManager;
import app.core.GuestSessionManager;
import app.core.Toaster;
import app.core2.AppEvent;
import app.core2.AppState;
import app.core2.EventBus;
import app.core2.Logger;
import app.core2.NetworkChangeReceiver;
import app.context.AnalyticsEvents;
import app.context.PrimaryResourceIds;
import app.context.ResourceIds;
import app.dialogs.AchievementDialogs;
import app.dialogs.BaseDialog;
import app.dialogs2.MatchInviteDialogFragment;
import app.dialogs2.MatchWaitFragment;
import app.dialogs2.ResultDialogFragment;
import io.reactivex.functions.Consumer;
import app.multiplayer.MultiplayerFeaturesHelper;
import multiplayer.SocketManager;
import app.share.FacebookHelper;
import app.ui.BaseActivity;
import app.ui.BaseFragment;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.telvevel.logocore.models.ServerMessage;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.multiplayer.EventCache;
import com.telvevel.logocore.models.multiplayer.MPPlayer;
import com.telvevel.logocore.models.socket.MatchCancelObject;
import com.telvevel.logocore.models.socket.MatchFinishedObject;
import com.telvevel.logocore.models.socket.MatchInviteObject;
import com.telvevel.logocore.models.user.User;

import java.util.ArrayList;
import java.util.Map;

/**
 * Implements InviteListener so an invite action raised by a child dialog reaches the result dialog
 * of the game fragment, if that fragment and dialog are both present.
 */
public class MPPlayFragment extends BaseFragment implements MatchInviteDialogFragment.InviteListener {

    public static final String TAG = MPPlayFragment.class.getSimpleName();

    /**
     * Bundle keys for the factory arguments, read back in onCreateView and only when there is no
     * saved state.
     */
    private static final String ARG_MATCH_TYPE_OBJECT = "match_type_object";
    private static final String ARG_OPPONENT_OBJECT = "opponent_object";
    private static final String ARG_MATCH_INVITE = "match_invite_object";

    /**
     * Login dialog shown when no auth token exists; it is dismissed and set to null after a
     * successful login, so a later dismissMatchDialog call does nothing.
     */
    private BaseDialog matchFinder;
    /**
     * Pending start request taken from the arguments; startPendingMatch checks the invite first,
     * then the random match type, then a rematch that also needs a non-null opponent.
     */
    private MatchInviteObject matchInviteObject;
    private MatchWaitFragment.MatchType matchType;
    private MPPlayer opponent;
    /**
     * Created once in onCreate, so the same receiver instance is registered and unregistered
     * across each view lifetime.
     */
    private NetworkChangeReceiver connectivityReceiver;

    /**
     * Shared by playAsGuest and loginWithFacebook. On success it closes the login dialog, makes
     * sure the lobby is in place and then starts whatever match the arguments requested, in that
     * order.
     */
    private AuthManager.AuthCallback gameCallback = new AuthManager.AuthCallback() {

        @Override
        public void onSuccess(Object result) {
            dismissMatchDialog();
            showLobbyFragment();
            startPendingMatch();
        }

        @Override
        public void onError(String error) {
            // A cancelled Facebook login stays silent; other errors are toasted only while an
            // activity is attached.
            if (!error.equals("facebook_login_cancelled") && getActivity() != null) {
                Toaster.show(getActivity(), error);
            }
        }
    };

    /**
     * Clears the login listener that loginWithFacebook set; called from onDestroyView, so
     * gameCallback is no longer registered with the helper once the view is gone.
     */
    private void endSession() {
        FacebookHelper facebookHelper = getFacebookHelper();
        if (facebookHelper != null) {
            facebookHelper.clearLoginListener();
        }
    }

    /**
     * The Handler is bound to the calling thread's looper. After one second the invite dialog
     * opens only if the fragment is still added, because getChildFragmentManager throws when the
     * fragment is detached. The host is then told that a match dialog is showing.
     */
    private void showMatchInviteDelayed() {
        new Handler().postDelayed(() -> {
            if (!isAdded()) {
                return;
            }
            AchievementDialogs.showMatchInvite(getChildFragmentManager(), matchInviteObject);
            notifyHostReady();
        }, 1000);
    }

    /**
     * Reached from the socket connect callback when a token already exists, and directly from
     * gameCallback after login. For example, a fragment built with newInstance(OPPONENT_REMATCH)
     * alone has a null opponent, so no branch matches and no dialog opens.
     */
    private void startPendingMatch() {
        if (matchInviteObject != null) {
            showMatchInviteDelayed();
        } else if (matchType == MatchWaitFragment.MatchType.FIND_RANDOM_MATCH) {
            findRandomMatchDelayed();
        } else if (matchType == MatchWaitFragment.MatchType.OPPONENT_REMATCH && opponent != null) {
            rematchOpponentDelayed(opponent);
        }
    }

    private void dismissMatchDialog() {
        if (matchFinder != null) {
            // Dismissing with state loss allowed avoids an exception when the login result arrives
            // after the fragment state has been saved.
            matchFinder.dismissAllowingStateLoss();
            matchFinder = null;
        }
    }

    /**
     * Returns null when the activity does not implement the provider interface, which includes the
     * detached case where getActivity() is null and instanceof is false.
     */
    private FacebookHelper getFacebookHelper() {
        if (getActivity() instanceof FacebookHelper.HelperProvider) {
            return ((FacebookHelper.HelperProvider)getActivity()).getFacebookHelper();
        } else {
            return null;
        }
    }

    /**
     * Same provider pattern as getFacebookHelper; playAsGuest does nothing when this returns null.
     */
    private GuestSessionManager getLobbyHost() {
        if (getActivity() instanceof GuestSessionManager.SessionProvider) {
            return ((GuestSessionManager.SessionProvider)getActivity()).getSession();
        } else {
            return null;
        }
    }

    /**
     * Returns the in-game child fragment only when it exists under its class-name tag, has a view,
     * is added and is visible. Callers skip delivery on null, so events for a hidden game screen
     * stay only in EventCache.
     */
    private MPLogoFragment getGameFragment() {
        //Check if fragment attached to a view
        if (!isAdded()) {
            return null;
        }
        Fragment fragment = getChildFragmentManager().findFragmentByTag(MPLogoFragment.class.getSimpleName());
        if (fragment == null) {
            return null;
        }
        if (fragment.getView() == null) {
            return null;
        }
        if ((fragment instanceof MPLogoFragment) && fragment.isAdded() && fragment.isVisible()) {
            MPLogoFragment logoFragment = (MPLogoFragment)fragment;
            return logoFragment;
        } else {
            return null;
        }
    }

    /**
     * Same visibility checks as getGameFragment, applied to the lobby fragment that
     * showLobbyFragment adds under its class-name tag.
     */
    private MatchesFragment getLobbyFragment() {
        //Check if fragment attached to a view
        if (!isAdded()) {
            return null;
        }
        Fragment fragment = getChildFragmentManager().findFragmentByTag(MatchesFragment.class.getSimpleName());
        if (fragment == null) {
            return null;
        }
        if (fragment.getView() == null) {
            return null;
        }
        if ((fragment instanceof MatchesFragment) && fragment.isAdded() && fragment.isVisible()) {
            MatchesFragment matchesFragment = (MatchesFragment)fragment;
            return matchesFragment;
        } else {
            return null;
        }
    }

    /**
     * USER_UPDATED refreshes the lobby. MP_USER_STATE_CHANGED must carry a Map holding both
     * previous_state and new_state; any other payload shape, or a map missing either key, is
     * ignored. Other event types are not handled.
     */
    private void handleEvent(AppEvent event) {
        switch (event) {
            case USER_UPDATED:
                onUserUpdated();
            break;
            case MP_USER_STATE_CHANGED:
                Object obj = event.getPayload();
                if (obj instanceof Map) {
                    Map map = (Map)obj;
                    if (map.containsKey("previous_state") && map.containsKey("new_state")) {
                        User.MPUserState previousState = (User.MPUserState)map.get("previous_state");
                        User.MPUserState newState = (User.MPUserState)map.get("new_state");
                        onUserStateChanged(previousState, newState);
                    }
                }
            break;
        }
    }

    /**
     * Same one-second delay and isAdded guard as showMatchInviteDelayed, opening the random-match
     * dialog instead.
     */
    private void findRandomMatchDelayed() {
        new Handler().postDelayed(() -> {
            if (!isAdded()) {
                return;
            }
            AchievementDialogs.showRandomMatch(getChildFragmentManager());
            notifyHostReady();
        }, 1000);
    }

    /**
     * The opponent is captured as a parameter, so a later change to the field does not affect the
     * dialog already scheduled.
     */
    private void rematchOpponentDelayed(final MPPlayer opponent) {
        new Handler().postDelayed(() -> {
            if (!isAdded()) {
                return;
            }
            AchievementDialogs.showRematch(getChildFragmentManager(), opponent);
            notifyHostReady();
        }, 1000);
    }

    /**
     * Skipped silently when the activity does not provide a MultiplayerFeaturesHelper or when its
     * helper is null.
     */
    private void notifyHostReady() {
        if (getActivity() instanceof MultiplayerFeaturesHelper.HelperProvider) {
            MultiplayerFeaturesHelper helper = ((MultiplayerFeaturesHelper.HelperProvider) getActivity()).getHelper();
            if (helper != null) {
                helper.onMatchDialogShown();
            }
        }
    }

    /**
     * Starts the socket connection before adding the lobby; the pending match opens later, through
     * the connect callback and its one-second delay.
     */
    private void setupMatchScreen() {
        registerMatchCallback();
        showLobbyFragment();
    }

    /**
     * With no arguments, startPendingMatch finds nothing to start, so only the lobby appears.
     */
    public static MPPlayFragment newInstance() {
        return new MPPlayFragment();
    }

    /**
     * Only the type is stored. For a rematch, use newInstance(matchType, mpPlayer), since startPendingMatch
     * needs a non-null opponent.
     */
    public static Fragment newInstance(MatchWaitFragment.MatchType matchType) {
        MPPlayFragment fragment = new MPPlayFragment();

        // Add arguments
        Bundle args = new Bundle();
        args.putSerializable(ARG_MATCH_TYPE_OBJECT, matchType);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Use this factory for OPPONENT_REMATCH, because startPendingMatch needs the opponent to open
     * the rematch dialog.
     */
    public static Fragment newInstance(MatchWaitFragment.MatchType matchType, MPPlayer mpPlayer) {
        MPPlayFragment fragment = new MPPlayFragment();

        // Add arguments
        Bundle args = new Bundle();
        args.putSerializable(ARG_MATCH_TYPE_OBJECT, matchType);
        args.putSerializable(ARG_OPPONENT_OBJECT, mpPlayer);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * An invite takes precedence over any match type in startPendingMatch.
     */
    public static Fragment newInstance(MatchInviteObject matchInviteObject) {
        MPPlayFragment fragment = new MPPlayFragment();

        //Add arguments
        Bundle args = new Bundle();
        args.putSerializable(ARG_MATCH_INVITE, matchInviteObject);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The lobby receives every new state. The host notification and event processing run only for
     * IN_MATCH_MAKING to IDLE and ON_RESULT_CLOSE to IDLE; for example, IN_GAME to IDLE only
     * updates the lobby.
     */
    private void onUserStateChanged(User.MPUserState oldUserState, User.MPUserState newUserState) {
        MatchesFragment matchesFragment = getLobbyFragment();
        if (matchesFragment != null) {
            matchesFragment.setUserState(newUserState);
            Logger.debug("TestMatchInvite", "User updateUserState called with: " + newUserState);
        }
        if (oldUserState != User.MPUserState.IDLE) {
            if (oldUserState == User.MPUserState.IN_MATCH_MAKING || oldUserState == User.MPUserState.ON_RESULT_CLOSE) {
                if (newUserState == User.MPUserState.IDLE) {
                    // The host is told about the exit before cached events are processed.
                    notifyMatchExit();
                    processPendingEvents();
                }
            }
        }
    }

    /**
     * Adds the lobby only when no MatchesFragment is registered under its tag, so repeated calls
     * from setupMatchScreen and gameCallback add it once. executePendingTransactions applies the
     * replace at once, so getLobbyFragment can find it right away.
     */
    private void showLobbyFragment() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        //Check if fragment attached to a view
        if (!isAdded()) {
            return;
        }
        //Add the lobby fragment only if it is not shown yet
        if (!(getChildFragmentManager().findFragmentByTag(MatchesFragment.class.getSimpleName()) instanceof MatchesFragment)) {
            getChildFragmentManager().beginTransaction().replace(ResourceIds.fragment_container, MatchesFragment.newInstance(),
                    MatchesFragment.class.getSimpleName()).commitAllowingStateLoss();
            getChildFragmentManager().executePendingTransactions();
        }
    }

    /**
     * Public counterpart of notifyHostReady, telling the host's helper that the match flow has
     * ended.
     */
    public void notifyMatchExit() {
        if (getActivity() instanceof MultiplayerFeaturesHelper.HelperProvider) {
            MultiplayerFeaturesHelper helper = ((MultiplayerFeaturesHelper.HelperProvider) getActivity()).getHelper();
            if (helper != null) {
                helper.onMatchExited();
            }
        }
    }

    /**
     * Hands SocketManager the activity and a callback; when that callback runs, any pending match
     * from the arguments is started.
     */
    public void registerMatchCallback() {
        SocketManager socketManager = SocketManager.getInstance();
        socketManager.connect(getActivity(), () -> startPendingMatch());
    }

    /**
     * Asks a BaseActivity host to pop its back stack; does nothing for other hosts or when
     * detached.
     */
    public void notifyParentReady() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).popBackStackSafely();
        }
    }

    public void onDefault() {

    }

    public void handleMatchCancel(MatchCancelObject matchCancelObject) {
        // The event is cached before routing, so processPendingEvents can replay it when the user
        // goes back to IDLE.
        EventCache.getInstance().storeCancelledMatch(matchCancelObject);
        User user = User.getInstance();
        // IDLE and IN_MATCH_MAKING go to the lobby, IN_GAME and ON_RESULT go to the game screen;
        // any other state, such as ON_RESULT_CLOSE, leaves the event only in the cache.
        switch (user.getMpUserState()) {
            case IDLE:
            case IN_MATCH_MAKING:
                MatchesFragment matchesFragment = getLobbyFragment();
                if (matchesFragment != null) {
                    matchesFragment.onMatchCancelled(matchCancelObject);
                }
            break;
            case IN_GAME:
            case ON_RESULT:
                MPLogoFragment logoFragment = getGameFragment();
                if (logoFragment != null) {
                    logoFragment.onMatchCancelled(matchCancelObject);
                }
            break;
            default:
            break;
        }
    }

    /**
     * Same caching and state routing as handleMatchCancel, except that the game screen receives it
     * as the opponent having finished.
     */
    public void handleMatchFinished(MatchFinishedObject matchFinishedObject) {
        EventCache.getInstance().storeFinishedMatch(matchFinishedObject);
        User user = User.getInstance();
        switch (user.getMpUserState()) {
            case IDLE:
            case IN_MATCH_MAKING:
                MatchesFragment matchesFragment = getLobbyFragment();
                if (matchesFragment != null) {
                    matchesFragment.onMatchFinished(matchFinishedObject);
                }
            break;
            case IN_GAME:
            case ON_RESULT:
                MPLogoFragment logoFragment = getGameFragment();
                if (logoFragment != null) {
                    logoFragment.onOpponentFinished(matchFinishedObject);
                }
            break;
            default:
            break;
        }
    }

    /**
     * Cached before routing like the other socket events; when neither target fragment is visible,
     * the invite exists only in EventCache.
     */
    public void handleMatchInvite(MatchInviteObject matchInviteObject) {
        Logger.debug("TestMatchInvite", "handleMatchInvite called MPPlayFragment!");
        EventCache.getInstance().storeMatchInvite(matchInviteObject);
        User user = User.getInstance();
        switch (user.getMpUserState()) {
            case IDLE:
            case IN_MATCH_MAKING:
                MatchesFragment matchesFragment = getLobbyFragment();
                if (matchesFragment != null) {
                    matchesFragment.onMatchInvite(matchInviteObject);
                }
            break;
            case IN_GAME:
            case ON_RESULT:
                MPLogoFragment logoFragment = getGameFragment();
                if (logoFragment != null) {
                    logoFragment.onMatchInvite(matchInviteObject);
                }
            break;
            default:
            break;
        }
    }

    public void onUserUpdated() {
        // The lobby lookup runs on the calling thread; only the refresh itself is posted to the
        // main looper, and nothing happens if the lobby is not visible at call time.
        MatchesFragment matchesFragment = getLobbyFragment();
        if (matchesFragment != null) {
            // A login reports the user from its background thread; the views change on the main one.
            new android.os.Handler(android.os.Looper.getMainLooper()).post(matchesFragment::refreshUser);
        }
    }

    /**
     * Same caching and routing as the other socket handlers, delivering to the lobby or the game
     * screen by state.
     */
    public void handleServerMessage(ServerMessage serverMessage) {

        EventCache.getInstance().storeServerMessage(serverMessage);
        User user = User.getInstance();

        switch (user.getMpUserState()) {
            case IDLE:
            case IN_MATCH_MAKING:
                MatchesFragment matchesFragment = getLobbyFragment();
                if (matchesFragment != null) {
                    matchesFragment.onServerMessage(serverMessage);
                }
            break;
            case IN_GAME:
            case ON_RESULT:
                MPLogoFragment logoFragment = getGameFragment();
                if (logoFragment != null) {
                    logoFragment.onServerMessage(serverMessage);
                }
            break;
            default:
            break;
        }

    }

    /**
     * Refreshes only in IDLE or IN_MATCH_MAKING, when the lobby is the active screen.
     */
    public void refreshLobby() {
        User user = User.getInstance();
        if (user != null) {
            switch (user.getMpUserState()) {
                case IDLE:
                case IN_MATCH_MAKING:
                    MatchesFragment matchesFragment = getLobbyFragment();
                    if (matchesFragment != null) {
                        matchesFragment.refresh();
                    }
                break;
                default:
                break;
            }
        }
    }

    /**
     * Passes the child fragment manager, so EventCache works against this fragment's children
     * rather than the activity's.
     */
    public void processPendingEvents() {
        EventCache.getInstance().processPendingEvents(getChildFragmentManager());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here rather than in onCreateView, so one instance serves every view this fragment
        // creates.
        connectivityReceiver = new NetworkChangeReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The sounds to preload are named by these analytics event ids.
        ArrayList<Integer> events = new ArrayList<>();
        events.add(AnalyticsEvents.mp_play_opened);
        events.add(AnalyticsEvents.mp_play_shown);
        SoundManager.getInstance().loadSounds(getContext(), events);

        View view = inflater.inflate(PrimaryResourceIds.fragment_mp_play, container, false);

        Bundle bundle = this.getArguments();
        // Arguments are read only on a fresh creation; after a state restore the fields stay null,
        // so startPendingMatch does not open the same dialog again.
        if (savedInstanceState == null && bundle != null) {
            matchInviteObject = (MatchInviteObject)bundle.getSerializable(ARG_MATCH_INVITE);
            matchType = (MatchWaitFragment.MatchType) bundle.getSerializable(ARG_MATCH_TYPE_OBJECT);
            opponent = (MPPlayer) bundle.getSerializable(ARG_OPPONENT_OBJECT);
        }

        // An empty or null token means the user is not logged in. A login dialog is shown (the
        // standalone variant when the config says so) and the lobby waits for gameCallback;
        // otherwise the socket and lobby are set up now.
        if (TextUtils.isEmpty(AppState.getAuthToken())) {
            if (ConfigManager.getInstance().isMultiplayerStandaloneMode()) {
                matchFinder = AchievementDialogs.showStandaloneLoginDialog(this);
            } else {
                matchFinder = AchievementDialogs.showLoginDialog(this);
            }
        } else {
            setupMatchScreen();
        }

        // Paired with the unregister in onDestroyView, so each view lifetime registers the
        // receiver once.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        getContext().registerReceiver(connectivityReceiver, filter);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Has to match the register in onCreateView, since unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        getContext().unregisterReceiver(connectivityReceiver);
        endSession();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribed while started and removed in onStop, so user and state-change events posted
        // while the fragment is stopped are not handled here.
        EventBus.subscribe(this, AppEvent.class, new Consumer<AppEvent>() {
            @Override
            public void accept(AppEvent event) {
                handleEvent(event);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.unsubscribe(this);
    }

    /**
     * The login result goes to gameCallback; nothing happens when the activity provides no guest
     * session.
     */
    public void playAsGuest() {
        GuestSessionManager lobbyHost = getLobbyHost();
        if (lobbyHost != null) {
            lobbyHost.loginAsGuestWithCallback(true, gameCallback);
        }
    }

    public void loginWithFacebook() {
        FacebookHelper facebookHelper = getFacebookHelper();
        if (facebookHelper != null) {
            // The listener is set before reauthorize starts, so the login result reaches
            // gameCallback; endSession clears it later.
            facebookHelper.setLoginListener(gameCallback);
            facebookHelper.reauthorize("mp_play_fragment");
        }
    }

    @Override
    public void onInviteAction() {
        MPLogoFragment logoFragment = getGameFragment();
        if (logoFragment != null) {
            ResultDialogFragment resultFragment = logoFragment.findResultFragment();
            if (resultFragment != null) {
                resultFragment.onInviteAction();
            }
        }
    }
}
