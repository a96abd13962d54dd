package matchserver;

import app.dialogs2.QueuedDialogFragment;

import com.corundumstudio.socketio.SocketIOServer;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.multiplayer.EventCache;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Paths;

import multiplayer.SocketManager;

/**
 * Test helper: starts the match server stand-in in this process on a free port, playing with the
 * content server stand-in's catalogue, and points the app's socket URL setting at it (dropping
 * what the app kept from an earlier test's matches).
 */
public final class MatchStandIn {

    private MatchStandIn() {
    }

    /** Starts the stand-in against the content server at {@code contentUrl}. */
    public static SocketIOServer start(String contentUrl, String cdnUrl) throws IOException {
        // Port 0 lets the system pick a free port. The probe is closed first so that the match
        // server can bind that same port.
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        // The catalogue's asset path is relative to the working directory, so tests must run from
        // the project root.
        MatchServer server = new MatchServer(contentUrl, new Catalogue(contentUrl, cdnUrl, Paths.get("src/main/assets")));
        SocketIOServer io = server.start("localhost", port);
        ConfigManager.getInstance().setString("socket_url", "http://localhost:" + port + "/");
        // A socket an earlier test left (to its own server), and its screens' listeners, are dropped;
        // so are the multiplayer dialog slot its dialogs held and the events it held back.
        SocketManager.getInstance().disconnect(true);
        clearStatic(QueuedDialogFragment.class, "currentDialog");
        clearStatic(EventCache.class, "instance");
        return io;
    }

    /**
     * Sets a static field to null. A renamed field or a refused access fails the test at start-up
     * as an IllegalStateException.
     */
    private static void clearStatic(Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
