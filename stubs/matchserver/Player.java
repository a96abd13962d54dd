package matchserver;

import com.corundumstudio.socketio.SocketIOClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the game's match server (stubs only, not the app): one player as the match server
 * knows it, a signed-in app user on a socket or a bot opponent.
 */
final class Player {
    final String id;
    final boolean bot;
    final boolean dummy;
    String name;
    String firstName;
    String picture = "";
    String country = "";
    int level = 1;
    SocketIOClient client;
    /** The match whose lobby (waiting screen) the player is in, or null. */
    MatchState lobby;
    /** The player's last link request; they do not wait in its lobby until they join it. */
    MatchState request;
    /** The match being played, or null. */
    MatchState playing;
    /** For the stand-in of a player who played a match alone: their answers per round. */
    Map<Integer, int[]> replay;

    /**
     * Stands for a player who played the match alone earlier: a bot that gives their recorded
     * answers (answer, seconds) at the same moments of each round.
     */
    static Player replayOf(Player player, Map<Integer, int[]> answers) {
        Player ghost = new Player(player.id, true, false);
        ghost.name = player.name;
        ghost.firstName = player.firstName;
        ghost.picture = player.picture;
        ghost.country = player.country;
        ghost.level = player.level;
        ghost.replay = answers;
        return ghost;
    }

    Player(String id, boolean bot, boolean dummy) {
        this.id = id;
        this.bot = bot;
        this.dummy = dummy;
    }

    boolean online() {
        return bot || (client != null && client.isChannelOpen());
    }

    /** "Busy" in a game, "Online", or "Offline". */
    String status() {
        if (!online() || dummy) {
            return "Offline";
        }
        return playing != null ? "Busy" : "Online";
    }

    /** Sends one event with one JSON object; bots and players who left get nothing. */
    void send(String event, Map<String, Object> payload) {
        if (!bot && client != null && client.isChannelOpen()) {
            client.sendEvent(event, payload);
        }
    }

    /** The MPPlayer JSON of this player. */
    Map<String, Object> toJson() {
        Map<String, Object> json = new HashMap<>();
        json.put("id", id);
        json.put("name", name);
        json.put("firstName", firstName);
        json.put("status", status());
        json.put("picture", picture);
        json.put("country", country);
        json.put("level", level);
        json.put("isDummyPlayer", dummy);
        return json;
    }
}
