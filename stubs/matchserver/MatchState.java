package matchserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;

/**
 * Stand-in for the game's match server (stubs only, not the app): one match, from the challenge
 * request or the pairing to its result, with the state of its rounds while it is played.
 */
final class MatchState {
    static final String WAITING = "Waiting";
    static final String IN_PROGRESS = "InProgress";
    static final String FINISHED = "Finished";
    static final String REJECTED = "Rejected";
    static final String CANCELED = "Canceled";
    static final String EXPIRED = "Expired";

    final String id;
    /** "challenge" (friend, link or rematch) or "quick" (random pairing). */
    final String type;
    final Player creator;
    String status = WAITING;
    final long createdAt = System.currentTimeMillis() / 1000;
    long expiresAt = createdAt + 24 * 3600;
    long finishedAt;
    /** Players who play or may play it, the creator first. */
    final List<Player> players = new ArrayList<>();
    /** Invited players (by id) who have not joined yet. */
    final Set<String> invited = new LinkedHashSet<>();
    /** Per player id: "Surrendered", "Rejected", "Left", ... when not simply playing. */
    final Map<String, String> playerStatus = new HashMap<>();
    final Map<String, Integer> scores = new LinkedHashMap<>();
    final List<String> winners = new ArrayList<>();

    // Rounds, while the match is played.
    List<Catalogue.Round> rounds;
    int round = -1;
    long roundStartedAt;
    final Map<String, Integer> answers = new HashMap<>();
    final Map<String, Integer> progress = new HashMap<>();
    ScheduledFuture<?> roundTimer;
    /** A solo run: the player's answers per round (answer, seconds), and their score. */
    final Map<Integer, int[]> recorded = new HashMap<>();
    int soloScore;

    MatchState(String id, String type, Player creator) {
        this.id = id;
        this.type = type;
        this.creator = creator;
        players.add(creator);
    }

    boolean isOpen() {
        return WAITING.equals(status);
    }

    boolean isOver() {
        return !WAITING.equals(status) && !IN_PROGRESS.equals(status);
    }

    /** Played alone, against a placeholder. */
    boolean solo() {
        for (Player p : players) {
            if (p.dummy) {
                return true;
            }
        }
        return false;
    }

    Player other(Player player) {
        for (Player p : players) {
            if (p != player) {
                return p;
            }
        }
        return null;
    }

    /** The group the viewer's matches list shows it in. */
    private String group(Player viewer) {
        if (isOver()) {
            return "Finished";
        }
        if (IN_PROGRESS.equals(status) || viewer == creator) {
            return "Progress";
        }
        return "Requests";
    }

    /** Whether the viewer can join it now: open, and not already waiting in its lobby. */
    boolean joinableBy(Player viewer) {
        if (!isOpen() || viewer.lobby == this) {
            return false;
        }
        return viewer != creator || players.size() > 1;
    }

    /** The OpponentMatch JSON of this match as the viewer sees it; head-to-head from records. */
    Map<String, Object> toJson(Player viewer, Records records) {
        Map<String, Object> json = new HashMap<>();
        json.put("id", id);
        json.put("type", type);
        json.put("size", 2);
        json.put("status", status);
        json.put("group", group(viewer));
        List<Map<String, Object>> stats = new ArrayList<>();
        List<Map<String, Object>> opponents = new ArrayList<>();
        List<Player> everyone = new ArrayList<>(players);
        for (String invitee : invited) {
            Player p = records.player(invitee);
            if (p != null && !everyone.contains(p)) {
                everyone.add(p);
            }
        }
        for (Player p : everyone) {
            Map<String, Object> s = new HashMap<>();
            s.put("id", p.id);
            s.put("status", playerStatus.getOrDefault(p.id, players.contains(p) ? "Joined" : "Invited"));
            s.put("score", scores.getOrDefault(p.id, 0));
            stats.add(s);
            if (p != viewer) {
                opponents.add(p.toJson());
            }
        }
        json.put("playerStats", stats);
        json.put("opponents", opponents);
        json.put("winners", winners);
        json.put("createdBy", creator.id);
        json.put("createdAt", createdAt);
        json.put("expiresAt", expiresAt);
        json.put("finishedAt", finishedAt);
        int flags = 0;
        if (joinableBy(viewer)) {
            flags |= 0x400;
        }
        if (isOpen() && (viewer == creator || invited.contains(viewer.id))) {
            flags |= 0x800;
        }
        json.put("flags", flags);
        Player opponent = everyone.size() > 1 ? (everyone.get(0) == viewer ? everyone.get(1) : everyone.get(0)) : null;
        json.put("myWins", opponent == null ? 0 : records.wins(viewer.id, opponent.id));
        json.put("myLosses", opponent == null ? 0 : records.wins(opponent.id, viewer.id));
        return json;
    }

    /** Players and the head-to-head record, as the server keeps them. */
    interface Records {
        Player player(String id);

        int wins(String winnerId, String loserId);
    }
}
