package matchserver;

import com.corundumstudio.socketio.SocketIOServer;
import com.telvevel.logocore.models.config.ConfigManager;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Paths;

import multiplayer.SocketManager;

/**
 * Test helper: starts the match server stand-in in this process on a free port, playing with the
 * content server stand-in's catalogue, and points the app's socket URL setting at it (dropping
 * the app's socket to an earlier one).
 */
public final class MatchStandIn {

    private MatchStandIn() {
    }

    /** Starts the stand-in against the content server at {@code contentUrl}. */
    public static SocketIOServer start(String contentUrl, String cdnUrl) throws IOException {
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        MatchServer server = new MatchServer(contentUrl, new Catalogue(contentUrl, cdnUrl, Paths.get("src/main/assets")));
        SocketIOServer io = server.start("localhost", port);
        ConfigManager.getInstance().setString("socket_url", "http://localhost:" + port + "/");
        // A socket an earlier test left (to its own server), and its screens' listeners, are dropped.
        SocketManager.getInstance().disconnect(true);
        return io;
    }
}
