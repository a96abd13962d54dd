/*
 * Sends client actions to the game server over the socket.io connection held by SocketManager.
 * Each public method packs its arguments into a parameter map keyed by the server's field names,
 * wraps it with an action name in an EventMessageObject and passes it to sendUserEvent, so every
 * action travels as one "userEvent" socket event. Nothing is queued: while SocketManager has no
 * socket, the message is dropped without a log line.
 */
package multiplayer;

import app.core2.Logger;

import com.google.gson.GsonBuilder;
import com.telvevel.logocore.models.socket.EventMessageObject;

import java.util.ArrayList;
import java.util.HashMap;

import io.socket.client.Socket;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SocketEmitter {

    /**
     * Reuses SocketManager's tag so that sent and received traffic log under one filter.
     */
    private static final String TAG = SocketManager.TAG;

    /**
     * Arguments are sent unchanged under keys of the same names; no range check is made on round,
     * answer or time.
     */
    public static void sendAnswer(int round, int answer, double time) {
        String event = "answer";
        HashMap<String, Object> params = new HashMap<>();
        params.put("round", round);
        params.put("answer", answer);
        params.put("time", time);
        EventMessageObject message = new EventMessageObject(event, params);
        sendUserEvent(message);
    }

    /**
     * Actions without parameters use the one-argument EventMessageObject constructor, so no params
     * map is built.
     */
    public static void cancelMatch() {
        String event = "cancelMatch";
        EventMessageObject message = new EventMessageObject(event);
        sendUserEvent(message);
    }

    public static void createChallengeMatch(ArrayList<String> opponentIds, int rounds) {
        String event = "createChallengeMatch";
        // Converted to String[] so that Gson writes a JSON array; a null list throws here before
        // anything is sent.
        String[] opponents = opponentIds.toArray(new String[0]);
        HashMap<String, Object> params = new HashMap<>();
        params.put("opponentIds", opponents);
        // The round count goes out under the key "size", not "rounds".
        params.put("size", rounds);
        EventMessageObject message = new EventMessageObject(event, params);
        sendUserEvent(message);
    }

    public static void createChallengeRequest() {
        String event = "createChallengeRequest";
        EventMessageObject message = new EventMessageObject(event);
        sendUserEvent(message);
    }

    /**
     * Serializes the message with Gson, parses that text back into an org.json JSONObject and
     * emits it under the given event name. The socket.io client sends a JSONObject as a JSON
     * object, whereas the Gson string would arrive as a plain string. The socket is fetched from
     * SocketManager on every call, so sends follow a socket that has been replaced.
     */
    private static void emit(String event, EventMessageObject message) {
        Socket socket = SocketManager.getInstance().getSocket();
        if (socket != null) {
            // Connection state is only logged; the emit is still attempted on an unconnected
            // socket.
            Logger.debug(TAG, "Socket connected: " + socket.connected());
            String jsonString = new GsonBuilder().create().toJson(message);


            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                socket.emit(event, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Logger.debug(TAG, "Emit " + event + ": " + jsonString);
        }
    }

    public static void fetchMatchInvite(String lobbyId, String senderId) {
        String event = "fetchMatchInvite";
        HashMap<String, Object> params = new HashMap<>();
        // The lobby id goes out as "matchId" and the sender as "creatorId".
        params.put("matchId", lobbyId);
        params.put("creatorId", senderId);
        EventMessageObject message = new EventMessageObject(event, params);
        sendUserEvent(message);
    }

    public static void joinMatch(String lobbyId) {
        String event = "joinMatch";
        HashMap<String, Object> params = new HashMap<>();
        params.put("matchId", lobbyId);
        EventMessageObject message = new EventMessageObject(event, params);
        sendUserEvent(message);
    }

    public static void leaveMatch() {
        String event = "leaveMatch";
        EventMessageObject message = new EventMessageObject(event);
        sendUserEvent(message);
    }

    public static void playLater(String lobbyId) {
        String event = "playLater";
        HashMap<String, Object> params = new HashMap<>();
        params.put("matchId", lobbyId);
        EventMessageObject message = new EventMessageObject(event, params);
        sendUserEvent(message);
    }

    public static void playSolo() {
        String event = "playSolo";
        EventMessageObject message = new EventMessageObject(event);
        sendUserEvent(message);
    }

    public static void sendLoadingProgress(int progress) {
        String event = "loadingProgress";
        HashMap<String, Object> params = new HashMap<>();
        params.put("progress", progress);
        EventMessageObject message = new EventMessageObject(event, params);
        sendUserEvent(message);
    }

    public static void rejectMatch(String lobbyId) {
        String event = "rejectMatch";
        HashMap<String, Object> params = new HashMap<>();
        params.put("matchId", lobbyId);
        EventMessageObject message = new EventMessageObject(event, params);
        sendUserEvent(message);
    }

    public static void startMatchmaking() {
        String event = "startMatchmaking";
        EventMessageObject message = new EventMessageObject(event);
        sendUserEvent(message);
    }

    /**
     * The single socket event used for every action; the action name travels inside the message.
     */
    private static void sendUserEvent(EventMessageObject message) {
        emit("userEvent", message);
    }

    public static void surrenderMatch() {
        String event = "surrenderMatch";
        EventMessageObject message = new EventMessageObject(event);
        sendUserEvent(message);
    }

}
