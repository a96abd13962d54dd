/*
 * Keeps the app's single socket.io connection to the game server and turns incoming server events
 * into typed callbacks. Each socket event has a handler field that logs the payload, parses
 * args[0] with JsonUtils into a model object and passes it to every listener in one of ten
 * ConcurrentHashMap registries keyed by caller-chosen tags. connectWithNetworkCheck creates or
 * reuses the socket, attaches the handlers and then connects; disconnect detaches them and drops
 * the socket, optionally clearing the registries. SocketEmitter sends through getSocket, so sends
 * only work between connect and disconnect.
 */
package multiplayer;

import app.core.Toaster;

import app.core2.AppUtils;
import app.core2.AppState;
import app.core2.Logger;
import app.core2.Strings;

import app.context.SecondaryResourceIds;

import android.app.Activity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvevel.logocore.models.ServerMessage;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.socket.AnsResultObject;
import com.telvevel.logocore.models.socket.ChallengeRequestObject;
import com.telvevel.logocore.models.socket.LoadingObject;
import com.telvevel.logocore.models.socket.MatchCancelObject;
import com.telvevel.logocore.models.socket.MatchFinishedObject;
import com.telvevel.logocore.models.socket.MatchInviteObject;
import com.telvevel.logocore.models.socket.MatchJoinedObject;
import com.telvevel.logocore.models.socket.MatchNotJoinedObject;
import com.telvevel.logocore.models.socket.MatchUpdatedObject;
import com.telvevel.logocore.models.socket.OppAnsObject;
import com.telvevel.logocore.models.socket.OpponentBusyObject;
import com.telvevel.logocore.models.socket.OpponentJoinedObject;
import com.telvevel.logocore.models.socket.RoundObject;
import com.telvevel.logocore.models.socket.SettingsObject;
import com.telvevel.logocore.models.socket.StatusObject;

import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

import app.core.JsonUtils;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketManager {

    /**
     * Shared with SocketEmitter so both directions log under one tag.
     */
    public static final String TAG = "E";

    /**
     * Null until the first connect and again after disconnect; createSocket fills it only while it
     * is null.
     */
    private Socket socket;

    /**
     * One map per listener interface, keyed by tag, so each tag holds at most one listener and
     * adding under an existing tag replaces it. ConcurrentHashMap lets listeners be added or
     * removed while a handler iterates values(); it also rejects a null tag or listener with a
     * NullPointerException.
     */
    private ConcurrentHashMap<String, ConnectionListener> connectionListeners = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, SettingsListener> settingsListeners = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, ChallengeListener> challengeListeners = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, MatchUpdateListener> matchUpdateListeners = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, OpponentStatusListener> opponentStatusListeners = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, MatchListener> matchListeners = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, MatchLobbyListener> lobbyListeners = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, RoundListener> roundListeners = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, ErrorListener> errorListeners = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, ServerMessageListener> messageListeners = new ConcurrentHashMap<>();


    /**
     * Handlers are stored in fields so socket.off can be given the very instances passed to
     * socket.on; newly built lambdas would not match and would stay attached. This one fires on
     * every connect, automatic reconnects included, unlike the one-shot callback in
     * connectWithNetworkCheck.
     */
    private Emitter.Listener connectHandler = args -> {
        Logger.debug(TAG, "onConnected:");
        for (ConnectionListener handler : connectionListeners.values()) {
            handler.onConnect(args);
        }
    };

    /**
     * Connection listeners get the raw socket arguments, unparsed, for both connect and
     * disconnect.
     */
    private Emitter.Listener disconnectHandler = args -> {
        Logger.debug(TAG, "onDisconnect: " + args[0].toString());
        for (ConnectionListener handler : connectionListeners.values()) {
            handler.onDisconnect(args);
        }
    };

    /**
     * Connect failures go to the error registry with the raw arguments, not to the connection
     * listeners.
     */
    private Emitter.Listener connectErrorHandler = args -> {
        Logger.debug(TAG, "onConnect Error: " + args[0].toString());
        for (ErrorListener handler : errorListeners.values()) {
            handler.onEvent(args);
        }
    };

    private Emitter.Listener settingsHandler = args -> {
        Logger.debug(TAG, "onGameSettingsLoaded: " + args[0].toString());
        // A null parse result skips every listener; every later handler except matchExpired and
        // loadingProgress follows this same parse-then-check pattern.
        SettingsObject settings = JsonUtils.fromJson(args[0].toString(), SettingsObject.class);
        if (settings != null) {
            for (SettingsListener handler : settingsListeners.values()) {
                handler.onSettingsLoaded(settings);
            }
        }
    };

    private Emitter.Listener challengeRequestCreatedHandler = args -> {
        Logger.debug(TAG, "onChallengeRequestCreated data: " + args[0].toString());
        ChallengeRequestObject challengeRequest = JsonUtils.fromJson(args[0].toString(),
                ChallengeRequestObject.class);
        if (challengeRequest != null) {
            for (ChallengeListener handler : challengeListeners.values()) {
                handler.onChallengeRequestCreated(challengeRequest);
            }
        }
    };

    private Emitter.Listener matchInviteHandler = args -> {
        Logger.debug(TAG, "onMatchInvite: " + args[0].toString());
        MatchInviteObject matchInvite = JsonUtils.fromJson(args[0].toString(),
                MatchInviteObject.class);
        if (matchInvite != null) {
            for (MatchListener handler : matchListeners.values()) {
                handler.onMatchInvite(matchInvite);
            }
        }
    };

    private Emitter.Listener matchRejectedHandler = args -> {
        Logger.debug(TAG, "onMatchRejected data: " + args[0].toString());
        // Rejections parse into the same MatchCancelObject type as cancellations and reach
        // MatchListener through onMatchRejected.
        MatchCancelObject resultObj = JsonUtils.fromJson(args[0].toString(),
                MatchCancelObject.class);
        if (resultObj != null) {
            for (MatchListener handler : matchListeners.values()) {
                handler.onMatchRejected(resultObj);
            }
        }
    };


    private Emitter.Listener matchUpdatedHandler = args -> {
        Logger.debug(TAG, "onMatchUpdated: " + args[0].toString());
        MatchUpdatedObject matchInvite = JsonUtils.fromJson(args[0].toString(),
                MatchUpdatedObject.class);
        if (matchInvite != null) {
            for (MatchUpdateListener handler : matchUpdateListeners.values()) {
                handler.onMatchUpdated(matchInvite);
            }
        }
    };

    /**
     * Parsed with org.json instead of JsonUtils because only the matchId string is passed on; a
     * payload without matchId throws JSONException, which is printed, and no listener is called.
     */
    private Emitter.Listener matchExpiredHandler = args -> {
        Logger.debug(TAG, "onMatchExpired: " + args[0].toString());
        try {
            JSONObject json = new JSONObject(args[0].toString());
            String matchId = json.getString("matchId");
            for (MatchUpdateListener handler : matchUpdateListeners.values()) {
                handler.onMatchExpired(matchId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    };

    /**
     * matchFinished goes to the MatchListener registry, while endGame parses the same type for
     * RoundListener; a listener registered in both sees each event separately.
     */
    private Emitter.Listener matchFinishedHandler = args -> {
        Logger.debug(TAG, "onMatchFinished: " + args[0].toString());
        MatchFinishedObject resultObj = JsonUtils.fromJson(args[0].toString(),
                MatchFinishedObject.class);
        if (resultObj != null) {
            for (MatchListener handler : matchListeners.values()) {
                handler.onMatchFinished(resultObj);
            }
        }
    };

    private Emitter.Listener opponentStatusHandler = args -> {
        Logger.debug(TAG, "onOpponentStatusUpdated: " + args[0].toString());
        StatusObject matchInvite = JsonUtils.fromJson(args[0].toString(),
                StatusObject.class);
        if (matchInvite != null) {
            for (OpponentStatusListener handler : opponentStatusListeners.values()) {
                handler.onOpponentStatusUpdated(matchInvite);
            }
        }
    };


    /**
     * The lobby registry receives six different events, from matchJoined through opponentBusy.
     */
    private Emitter.Listener matchJoinedHandler = args -> {
        Logger.debug(TAG, "onMatchJoined data: " + args[0].toString());
        MatchJoinedObject resultObj = JsonUtils.fromJson(args[0].toString(),
                MatchJoinedObject.class);
        if (resultObj != null) {
            for (MatchLobbyListener handler : lobbyListeners.values()) {
                handler.onMatchJoined(resultObj);
            }
        }
    };

    private Emitter.Listener matchNotJoinedHandler = args -> {
        Logger.debug(TAG, "onMatchNotJoined data: " + args[0].toString());
        MatchNotJoinedObject resultObj = JsonUtils.fromJson(args[0].toString(),
                MatchNotJoinedObject.class);
        if (resultObj != null) {
            for (MatchLobbyListener handler : lobbyListeners.values()) {
                handler.onMatchNotJoined(resultObj);
            }
        }
    };

    private Emitter.Listener startLoadingHandler = args -> {
        Logger.debug(TAG, "onStartLoading " + args[0]);
        LoadingObject loadingObj = JsonUtils.fromJson(args[0].toString(),
                LoadingObject.class);
        if (loadingObj != null) {
            for (MatchLobbyListener handler : lobbyListeners.values()) {
                handler.onStartLoading(loadingObj);
            }
        }
    };


    /**
     * Progress is passed through unparsed, so lobby listeners receive the raw socket arguments.
     */
    private Emitter.Listener loadingProgressHandler = args -> {
        Logger.debug(TAG, "onLoadingProgress data: " + args[0].toString());
        for (MatchLobbyListener handler : lobbyListeners.values()) {
            handler.onLoadingProgress(args);
        }
    };

    private Emitter.Listener startGameHandler = args -> {
        Logger.debug(TAG, "onStartGame data: " + args[0].toString());
        RoundObject roundObj = JsonUtils.fromJson(args[0].toString(),
                RoundObject.class);
        if (roundObj != null) {
            for (MatchLobbyListener handler : lobbyListeners.values()) {
                handler.onStartGame(roundObj);
            }
        }
    };

    private Emitter.Listener matchCancelledHandler = args -> {
        Logger.debug(TAG, "onMatchCancelled data: " + args[0]);
        MatchCancelObject resultObj = JsonUtils.fromJson(args[0].toString(),
                MatchCancelObject.class);
        if (resultObj != null) {
            for (MatchListener handler : matchListeners.values()) {
                handler.onMatchCancelled(resultObj);
            }
        }
    };

    private Emitter.Listener opponentJoinedHandler = args -> {
        Logger.debug(TAG, "onOpponentJoined data: " + args[0].toString());
        OpponentJoinedObject opponentJoined = JsonUtils.fromJson(args[0].toString(),
                OpponentJoinedObject.class);
        if (opponentJoined != null) {
            for (MatchListener handler : matchListeners.values()) {
                handler.onOpponentJoined(opponentJoined);
            }
        }
    };

    private Emitter.Listener opponentBusyHandler = args -> {
        Logger.debug(TAG, "onOpponentBusy data: " + args[0].toString());
        OpponentBusyObject opponentBusy = JsonUtils.fromJson(args[0].toString(),
                OpponentBusyObject.class);
        if (opponentBusy != null) {
            for (MatchLobbyListener handler : lobbyListeners.values()) {
                handler.onOpponentBusy(opponentBusy);
            }
        }
    };

    private Emitter.Listener answerResultHandler = args -> {
        Logger.debug(TAG, "onAnswerResult data: " + args[0].toString());
        AnsResultObject ansResultMessage = JsonUtils.fromJson(args[0].toString(),
                AnsResultObject.class);
        if (ansResultMessage != null) {
            for (RoundListener handler : roundListeners.values()) {
                handler.onAnswerResult(ansResultMessage);
            }
        }
    };

    private Emitter.Listener opponentAnsweredHandler = args -> {
        Logger.debug(TAG, "onOpponentAnswered data: " + args[0].toString());
        OppAnsObject oppAnsResultObj = JsonUtils.fromJson(args[0].toString(),
                OppAnsObject.class);
        if (oppAnsResultObj != null) {
            for (RoundListener handler : roundListeners.values()) {
                handler.onOpponentAnswered(oppAnsResultObj);
            }
        }
    };

    private Emitter.Listener nextRoundHandler = args -> {
        Logger.debug(TAG, "onNextRound data: " + args[0].toString());
        RoundObject nextRoundObj = JsonUtils.fromJson(args[0].toString(),
                RoundObject.class);
        if (nextRoundObj != null) {
            for (RoundListener handler : roundListeners.values()) {
                handler.onNextRound(nextRoundObj);
            }
        }
    };

    /**
     * Delivered to RoundListener.onMatchFinished, not to MatchListener.
     */
    private Emitter.Listener endGameHandler = args -> {
        Logger.debug(TAG, "onEndGame data: " + args[0].toString());
        MatchFinishedObject resultObj = JsonUtils.fromJson(args[0].toString(),
                MatchFinishedObject.class);
        if (resultObj != null) {
            for (RoundListener handler : roundListeners.values()) {
                handler.onMatchFinished(resultObj);
            }
        }
    };

    /**
     * Logged at error level and, after a successful parse, sent to both the error listeners and
     * Crashlytics.
     */
    private Emitter.Listener serverErrorHandler = args -> {
        Logger.error(TAG, "onServerError data: " + args[0].toString());
        com.telvevel.logocore.models.Error error = JsonUtils.fromJson(args[0].toString(),
                com.telvevel.logocore.models.Error.class);
        if (error != null) {
            for (ErrorListener handler : errorListeners.values()) {
                handler.onError2(error);
            }
            // Wrapped in an IllegalAccessException whose message is error.toString(), so it is
            // recorded as a non-fatal report without being thrown.
            FirebaseCrashlytics.getInstance().recordException(new IllegalAccessException(error.toString()));
        }
    };

    private Emitter.Listener serverMessageHandler = args -> {
        Logger.error(TAG, "onServerMessage data: " + args[0].toString());
        ServerMessage message = JsonUtils.fromJson(args[0].toString(), ServerMessage.class);
        if (message != null) {
            for (ServerMessageListener handler : messageListeners.values()) {
                handler.handleMessage(message);
            }
        }
    };


    /**
     * Receives matchJoined, matchNotJoined, startLoading, loadingProgress, startGame and
     * opponentBusy; onLoadingProgress alone gets raw socket arguments.
     */
    public interface MatchLobbyListener {
        void onMatchJoined(MatchJoinedObject matchJoined);

        void onMatchNotJoined(MatchNotJoinedObject matchNotJoined);

        void onStartLoading(LoadingObject loadingProgress);

        void onLoadingProgress(Object... args);

        void onStartGame(RoundObject startGame);

        void onOpponentBusy(OpponentBusyObject opponentBusy);

    }

    /**
     * Receives challengeRequestCreated.
     */
    public interface ChallengeListener {
        void onChallengeRequestCreated(ChallengeRequestObject challengeResponse);
    }

    /**
     * Receives matchUpdated as a parsed object and matchExpired as the match id string only.
     */
    public interface MatchUpdateListener {
        void onMatchUpdated(MatchUpdatedObject matchUpdatedMessage);

        void onMatchExpired(String matchId);
    }

    /**
     * Receives opponentStatusUpdated.
     */
    public interface OpponentStatusListener {
        void onOpponentStatusUpdated(StatusObject opponentStatusMessage);
    }

    /**
     * Receives matchInvite, matchFinished, matchCancelled, opponentJoined and matchRejected;
     * cancellations and rejections share MatchCancelObject.
     */
    public interface MatchListener {
        void onMatchInvite(MatchInviteObject matchInvite);

        void onMatchFinished(MatchFinishedObject resultObj);

        void onMatchCancelled(MatchCancelObject matchCancelled);

        void onOpponentJoined(OpponentJoinedObject opponentJoined);

        void onMatchRejected(MatchCancelObject matchReject);
    }

    /**
     * Receives answerResult, opponentAnswered, nextRound and endGame, the last through
     * onMatchFinished.
     */
    public interface RoundListener {
        void onAnswerResult(AnsResultObject ansResult);

        void onOpponentAnswered(OppAnsObject oppAnsResult);

        void onNextRound(RoundObject nextRound);

        void onMatchFinished(MatchFinishedObject endGame);
    }

    /**
     * onEvent receives connect errors as raw arguments; onError2 receives parsed serverError
     * payloads.
     */
    public interface ErrorListener {
        void onEvent(Object... args);

        void onError2(com.telvevel.logocore.models.Error error);
    }

    /**
     * Called for every connect and disconnect the socket reports while the handlers are attached,
     * reconnects included.
     */
    public interface ConnectionListener {
        void onConnect(Object... args);

        void onDisconnect(Object... args);
    }

    /**
     * Receives the settings event.
     */
    public interface SettingsListener {
        void onSettingsLoaded(SettingsObject gameSettings);
    }

    /**
     * Receives serverMessage; this registry survives a full disconnect.
     */
    public interface ServerMessageListener {
        void handleMessage(ServerMessage message);
    }

    /**
     * Needs a non-null socket. Must stay in step with unregisterSocketHandlers: an event attached
     * here but not detached there keeps its handler after disconnect.
     */
    private void registerSocketHandlers() {
        socket.on(Socket.EVENT_CONNECT, connectHandler);
        socket.on(Socket.EVENT_DISCONNECT, disconnectHandler);
        socket.on(Socket.EVENT_CONNECT_ERROR, connectErrorHandler);
        socket.on("settings", settingsHandler);
        socket.on("challengeRequestCreated", challengeRequestCreatedHandler);
        socket.on("matchInvite", matchInviteHandler);
        socket.on("matchUpdated", matchUpdatedHandler);
        socket.on("matchExpired", matchExpiredHandler);
        socket.on("matchFinished", matchFinishedHandler);
        socket.on("opponentStatusUpdated", opponentStatusHandler);

        socket.on("loadingProgress", loadingProgressHandler);
        socket.on("matchJoined", matchJoinedHandler);
        socket.on("matchNotJoined", matchNotJoinedHandler);
        socket.on("matchCancelled", matchCancelledHandler);
        socket.on("opponentJoined", opponentJoinedHandler);
        socket.on("opponentBusy", opponentBusyHandler);
        socket.on("matchRejected", matchRejectedHandler);
        socket.on("startLoading", startLoadingHandler);

        socket.on("startGame", startGameHandler);
        socket.on("answerResult", answerResultHandler);
        socket.on("opponentAnswered", opponentAnsweredHandler);
        socket.on("nextRound", nextRoundHandler);
        socket.on("endGame", endGameHandler);

        socket.on("serverError", serverErrorHandler);
        socket.on("serverMessage", serverMessageHandler);
    }

    // The server message listeners are kept
    private void clearListeners() {
        // Reached only through disconnect(true).
        connectionListeners.clear();
        settingsListeners.clear();
        challengeListeners.clear();
        matchUpdateListeners.clear();
        opponentStatusListeners.clear();
        matchListeners.clear();
        lobbyListeners.clear();
        roundListeners.clear();
        errorListeners.clear();
    }

    /**
     * Removes only the registrations made with these handler instances; the one-shot connect
     * callbacks added in connectWithNetworkCheck are left alone.
     */
    private void unregisterSocketHandlers() {
        socket.off(Socket.EVENT_CONNECT, connectHandler);
        socket.off(Socket.EVENT_DISCONNECT, disconnectHandler);
        socket.off(Socket.EVENT_CONNECT_ERROR, connectErrorHandler);
        socket.off("settings", settingsHandler);
        socket.off("challengeRequestCreated", challengeRequestCreatedHandler);
        socket.off("matchInvite", matchInviteHandler);
        socket.off("matchUpdated", matchUpdatedHandler);
        socket.off("matchExpired", matchExpiredHandler);
        socket.off("matchFinished", matchFinishedHandler);
        socket.off("opponentStatusUpdated", opponentStatusHandler);

        socket.off("loadingProgress", loadingProgressHandler);
        socket.off("matchJoined", matchJoinedHandler);
        socket.off("matchNotJoined", matchNotJoinedHandler);
        socket.off("matchCancelled", matchCancelledHandler);
        socket.off("opponentJoined", opponentJoinedHandler);
        socket.off("opponentBusy", opponentBusyHandler);
        socket.off("matchRejected", matchRejectedHandler);
        socket.off("startLoading", startLoadingHandler);

        socket.off("startGame", startGameHandler);
        socket.off("answerResult", answerResultHandler);
        socket.off("opponentAnswered", opponentAnsweredHandler);
        socket.off("nextRound", nextRoundHandler);
        socket.off("endGame", endGameHandler);

        socket.off("serverError", serverErrorHandler);
        socket.off("serverMessage", serverMessageHandler);
    }


    private static abstract class SocketHolder {
        /**
         * The holder class is initialised, and the instance built, on the first getInstance call;
         * JVM class initialisation makes that creation happen once.
         */
        static volatile SocketManager instance = new SocketManager();
    }

    public static SocketManager getInstance() {
        return SocketHolder.instance;
    }

    private static void showMessage(Activity activity, String message) {
        // Skips the toast when there is no activity or it is finishing.
        if (activity != null && !activity.isFinishing()) {
            Toaster.show(activity, message);
        }
    }

    /**
     * Builds the socket without connecting it; the caller attaches handlers and calls connect().
     * Returns null when the configured URL cannot be parsed.
     */
    private Socket createSocket() {
        IO.Options options = new IO.Options();

        try {
            // TLS context backed by the platform's default trust managers
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, null);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        // The auth token and events version are packed into one JSON object, which goes to the
        // server as the single query parameter "data".
        JSONObject query = new JSONObject();
        try {
            query.put("authToken", AppState.getAuthToken());
            query.put("eventsVersion", ConfigManager.getInstance().getEventsVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // forceNew gives each created socket its own manager instead of a cached one for the URL;
        // reconnection lets the client retry by itself after a drop; only the websocket transport
        // is allowed, so HTTP long-polling is never used.
        options.forceNew = true;
        options.reconnection = true;
        options.query = "data=" + query.toString();
        options.transports = new String[] {"websocket"};

        Socket socket = null;
        try {
            socket = IO.socket(ConfigManager.getInstance().getSocketUrl(), options);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return socket;
    }

    public interface ConnectListener {
        void onConnected();
    }

    /**
     * Connects without the network warning.
     */
    public void connect(Activity activity, ConnectListener listener){
        connectWithNetworkCheck(activity, false, listener);
    }

    /**
     * Three cases: a connected socket calls listener at once; an existing unconnected socket has
     * its handlers reattached and is connected; a missing socket is created first. In the last
     * two, listener runs on the UI thread after the next connect event, and only if the activity
     * is still alive by then.
     */
    public void connectWithNetworkCheck(Activity activity, boolean showNetworkWarning, ConnectListener listener) {
        if (socket != null) {
            if (!socket.connected()) {
                // The warning is only shown; the connect attempt goes ahead even without a
                // network.
                if (showNetworkWarning) {
                    if (!AppUtils.isNetworkAvailable()) {
                        showMessage(activity, Strings.getString(SecondaryResourceIds.network_unavailable));
                    }
                }
                // connect() is called before the event handlers are registered, so an event that
                // arrives between the two calls has no handler yet.
                // Handlers are detached first, so each event reaches the listeners once.
                unregisterSocketHandlers();
                registerSocketHandlers();
                // This one-off callback is added on the socket, which emits the connect event.
                socket.once(Socket.EVENT_CONNECT, args -> {
                    if (AppUtils.isActivityAlive(activity)) {
                        activity.runOnUiThread(() -> {
                            if (listener != null) {
                                listener.onConnected();
                            }
                        });
                    }
                });
                socket.connect();
            } else {
                // Runs synchronously on the caller's thread, unlike the UI-thread posts in the
                // other branches.
                if (listener != null) {
                    listener.onConnected();
                }
            }
        } else {
            // A fresh socket: handlers first, then connect() (the client does not connect by itself).
            socket = createSocket();
            registerSocketHandlers();
            socket.once(Socket.EVENT_CONNECT, args -> {
                if (AppUtils.isActivityAlive(activity)) {
                    activity.runOnUiThread(() -> {
                        if (listener != null) {
                            listener.onConnected();
                        }
                    });
                }
            });
            socket.connect();
        }
    }

    /**
     * Handlers are detached before socket.disconnect(), so any disconnect event it raises finds no
     * handler and ConnectionListeners get no onDisconnect from it. With fullDisconnect false the
     * registries survive and the same listeners resume after the next connect. Setting socket to
     * null makes the next connect build a new socket, and SocketEmitter drops sends until then.
     */
    public void disconnect(boolean fullDisconnect) {
        if (socket != null) {
            unregisterSocketHandlers();
            if (fullDisconnect) {
                clearListeners();
            }
            socket.disconnect();
            socket = null;
        }
        Logger.debug(TAG, "Socket disconnect called");
    }

    /**
     * Null while no socket exists; callers such as SocketEmitter check before use.
     */
    public Socket getSocket() {
        return socket;
    }

    /**
     * Removes whatever listener holds the tag, whoever added it; the other remove methods work the
     * same way.
     */
    public void removeConnectionListener(String tag) {
        connectionListeners.remove(tag);
    }

    /**
     * Removes only when the given instance is the one stored under tag, by identity, and returns
     * whether it did. Example: A adds tag "x", then B adds "x" and replaces it; A's unregister
     * returns false and B stays. Passing null for a tag with no listener returns true, since get
     * also returns null. The other unregister methods follow the same rule.
     */
    public boolean unregisterConnectionListener(String tag, ConnectionListener connectionListener) {
        if (connectionListener == connectionListeners.get(tag)) {
            connectionListeners.remove(tag);
            return true;
        }
        return false;
    }

    public boolean unregisterErrorListener(String tag, ErrorListener errorListener) {
        if (errorListener == errorListeners.get(tag)) {
            errorListeners.remove(tag);
            return true;
        }
        return false;
    }

    public void removeChallengeListener(String tag) {
        challengeListeners.remove(tag);
    }

    public boolean unregisterChallengeListener(String tag, ChallengeListener challengeListener) {
        if (challengeListener == challengeListeners.get(tag)) {
            challengeListeners.remove(tag);
            return true;
        }
        return false;
    }

    public void removeRoundListener(String tag) {
        roundListeners.remove(tag);
    }

    public boolean unregisterMatchListener(String tag, MatchListener matchListener) {
        if (matchListener == matchListeners.get(tag)) {
            matchListeners.remove(tag);
            return true;
        }
        return false;
    }

    public void removeLobbyListener(String tag) {
        lobbyListeners.remove(tag);
    }

    public void removeMatchUpdateListener(String tag) {
        matchUpdateListeners.remove(tag);
    }

    public void removeOpponentStatusListener(String tag) {
        opponentStatusListeners.remove(tag);
    }

    public boolean unregisterMessageListener(String tag, ServerMessageListener listener) {
        if (listener == messageListeners.get(tag)) {
            messageListeners.remove(tag);
            return true;
        }
        return false;
    }

    public boolean unregisterSettingsListener(String tag, SettingsListener settingsListener) {
        if (settingsListener == settingsListeners.get(tag)) {
            settingsListeners.remove(tag);
            return true;
        }
        return false;
    }

    /**
     * Returns true when tag already had a listener, which is then replaced; false for a new tag.
     * The get and put are separate steps, so a concurrent add on the same tag can make the result
     * stale.
     */
    public boolean addConnectionListener(String tag, ConnectionListener connectionListener) {
        boolean exist = connectionListeners.get(tag) != null;
        connectionListeners.put(tag, connectionListener);
        return exist;
    }

    public boolean addErrorListener(String tag, ErrorListener errorListener) {
        boolean exist = errorListeners.get(tag) != null;
        errorListeners.put(tag, errorListener);
        return exist;
    }

    public boolean addChallengeListener(String tag, ChallengeListener challengeListener) {
        boolean exist = challengeListeners.get(tag) != null;
        challengeListeners.put(tag, challengeListener);
        return exist;
    }

    /**
     * Unlike the boolean add methods, reports nothing about a replaced listener; the lobby,
     * match-update and opponent-status adds do the same.
     */
    public void addRoundListener(String tag, RoundListener roundListener) {
        roundListeners.put(tag, roundListener);
    }

    public boolean addMatchListener(String tag, MatchListener matchListener) {
        boolean exist = matchListeners.get(tag) != null;
        matchListeners.put(tag, matchListener);
        return exist;
    }

    public void addLobbyListener(String tag, MatchLobbyListener lobbyListener) {
        lobbyListeners.put(tag, lobbyListener);
    }

    public void addMatchUpdateListener(String tag, MatchUpdateListener matchUpdateListener) {
        matchUpdateListeners.put(tag, matchUpdateListener);
    }

    public void addOpponentStatusListener(String tag, OpponentStatusListener opponentStatusListener) {
        opponentStatusListeners.put(tag, opponentStatusListener);
    }

    /**
     * Listeners added here are not removed by a full disconnect; they stay until unregistered.
     */
    public boolean addMessageListener(String tag, ServerMessageListener messageListener) {
        boolean exist = messageListeners.get(tag) != null;
        messageListeners.put(tag, messageListener);
        return exist;
    }

    public boolean addSettingsListener(String tag, SettingsListener settingsListener) {
        boolean exist = settingsListeners.get(tag) != null;
        settingsListeners.put(tag, settingsListener);
        return exist;
    }
}
