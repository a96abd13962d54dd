package matchserver;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Test helper: a second player, besides the app, signed in as a guest on the content server
 * stand-in and connected to the match server stand-in with the same socket.io client the app
 * uses. It sends "userEvent"s as the app does and keeps the events it receives.
 */
public final class SecondPlayer {
    /**
     * Only these events are queued. next() or poll() with any other name gets no queue and throws
     * a NullPointerException.
     */
    private static final String[] EVENTS = {"settings", "matchInvite", "matchJoined", "matchCancelled",
        "matchRejected", "opponentJoined", "matchUpdated", "startLoading", "endGame"};

    private final Socket socket;
    /**
     * The socket's threads fill these queues and the test thread drains them, so both the map and
     * the queues are thread-safe.
     */
    private final ConcurrentHashMap<String, BlockingQueue<JSONObject>> received = new ConcurrentHashMap<>();
    /** The player's id on the servers. */
    public final String id;
    private final String contentUrl;
    private final String authToken;

    /** Signs in as a guest named {@code name} and connects. */
    public SecondPlayer(String contentUrl, String socketUrl, String name) throws Exception {
        // The guest sign-in answers with user.id and the authToken that the socket query needs.
        JSONObject login = post(contentUrl + "v1/auth", new JSONObject().put("via", "guest")
                .put("user", new JSONObject().put("name", name)));
        id = login.getJSONObject("user").getString("id");
        this.contentUrl = contentUrl;
        authToken = login.getString("authToken");
        IO.Options options = new IO.Options();
        // forceNew gives this player its own connection instead of a shared manager. The transport
        // is websocket only, with no polling first.
        options.forceNew = true;
        options.transports = new String[] {"websocket"};
        options.query = "data=" + new JSONObject().put("authToken", authToken);
        socket = IO.socket(socketUrl, options);
        for (String event : EVENTS) {
            BlockingQueue<JSONObject> queue = new LinkedBlockingQueue<>();
            received.put(event, queue);
            // args[0] must be a JSON object. Any other payload throws ClassCastException inside
            // the listener, and the event is not queued.
            socket.on(event, args -> queue.add((JSONObject) args[0]));
        }
        socket.connect();
        // The constructor returns only after the server's "settings" event has arrived. It fails
        // after 20 s otherwise.
        next("settings");
    }

    /** Sends a userEvent with its data, as the app's SocketEmitter does. */
    public void send(String event, JSONObject data) throws Exception {
        socket.emit("userEvent", new JSONObject().put("event", event).put("data", data));
    }

    /** The next event of that name received (waits up to 20 s). */
    public JSONObject next(String event) throws Exception {
        // Events come out in arrival order, and each one is consumed once.
        JSONObject json = received.get(event).poll(20, TimeUnit.SECONDS);
        if (json == null) {
            throw new AssertionError("no " + event + " came");
        }
        return json;
    }

    /** The next event of that name received, or null when none has come yet. */
    public JSONObject poll(String event) {
        return received.get(event).poll();
    }

    /** Links the account to a Facebook token, as the app does after a Facebook sign-in (POST friends). */
    public void linkFacebook(String token) throws Exception {
        post(contentUrl + "v1/friends", new JSONObject().put("authToken", authToken).put("via", "facebook").put("token", token));
    }

    public void close() {
        socket.disconnect();
    }

    /**
     * A non-2xx reply makes getInputStream throw an IOException, so a failed sign-in fails the
     * constructor.
     */
    private static JSONObject post(String url, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
