package matchserver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the game's match server (stubs only, not the app): a socket.io 2 (engine.io 3)
 * server, on netty-socketio, for the app's socket.io-client 1.0.2. Every client action arrives as
 * "userEvent" {event, data}; the server runs random matches (two waiting players are paired, one
 * who waits alone gets a bot opponent), friend, link and rematch challenges with accept, reject and
 * later, rounds of logos from the content catalogue, scored answers, the result, surrender, leave
 * and cancel. Players are known by the auth token of the socket handshake; their profile comes
 * from the content server stand-in's GET v1/user. Each match, as each of its players sees it, goes
 * to the content server stand-in (POST v1/matches/record) whenever it changes, for its lists.
 *
 * <p>Start: {@code mvn -q compile exec:java -Dexec.mainClass=matchserver.MatchServer}. System
 * properties: {@code match.port} (8788), {@code match.content} (http://localhost:8787/, the content
 * server), {@code match.cdn} (its CDN, {content}cdn/), {@code match.logoSize} (medium, the CDN
 * folder of the logo images), {@code match.assets} (src/main/assets).
 */
public final class MatchServer implements MatchState.Records {
    static final int ROUND_TIME = 10;
    static final int ROUND_TRANSITION_TIME = 3;
    static final int ANSWER_DISPLAY_TIME = 2;
    static final int ROUND_MAX_SCORE = 20;
    static final int ROUNDS = 5;
    /** Seconds a lone player waits in matchmaking before a bot is paired with them. */
    static final int BOT_WAIT = 6;

    private static final ObjectMapper JSON = new ObjectMapper();

    /** All game state is touched on this one thread only. */
    private final ScheduledExecutorService loop = Executors.newSingleThreadScheduledExecutor();
    /** Hands the matches to the content server, in the order they changed. */
    private final ExecutorService recorder = Executors.newSingleThreadExecutor();
    private final Map<String, Player> players = new HashMap<>();
    private final Map<UUID, Player> bySession = new ConcurrentHashMap<>();
    private final Map<String, MatchState> matches = new HashMap<>();
    private final Map<String, Integer> records = new HashMap<>();
    private final Deque<Player> queue = new ArrayDeque<>();
    /** Matches played alone that wait for an opponent to play the same rounds. */
    private final Deque<MatchState> soloWaiting = new ArrayDeque<>();
    private final Random random = new Random();
    private final Catalogue catalogue;
    private final String contentUrl;

    MatchServer(String contentUrl, Catalogue catalogue) {
        this.contentUrl = contentUrl;
        this.catalogue = catalogue;
    }

    public static void main(String[] args) {
        int port = Integer.parseInt(System.getProperty("match.port", "8788"));
        String content = System.getProperty("match.content", "http://localhost:8787/");
        String cdn = System.getProperty("match.cdn", content + "cdn/");
        String assets = System.getProperty("match.assets", "src/main/assets");
        MatchServer server = new MatchServer(content, new Catalogue(content, cdn, Paths.get(assets)));
        server.start("localhost", port);
        System.out.println("match server: listening on http://localhost:" + port + "/");
    }

    /** Starts listening; returns the running socket.io server. */
    SocketIOServer start(String host, int port) {
        Configuration config = new Configuration();
        config.setHostname(host);
        config.setPort(port);
        SocketIOServer io = new SocketIOServer(config);
        io.addConnectListener(client -> {
            String token = authToken(client.getHandshakeData().getSingleUrlParam("data"));
            Map<String, Object> profile = fetchUser(token);
            loop.execute(() -> onConnect(client, token, profile));
        });
        io.addDisconnectListener(client -> loop.execute(() -> onDisconnect(client)));
        io.addEventListener("userEvent", Map.class, (client, message, ack) -> loop.execute(() -> {
            try {
                onUserEvent(client, message);
            } catch (RuntimeException e) {
                e.printStackTrace();
                Map<String, Object> error = new HashMap<>();
                error.put("code", 500);
                error.put("friendlyMessage", String.valueOf(e.getMessage()));
                error.put("action", "none");
                client.sendEvent("serverError", error);
            }
        }));
        loop.scheduleAtFixedRate(this::expireRequests, 60, 60, TimeUnit.SECONDS);
        io.start();
        return io;
    }

    private static String authToken(String data) {
        try {
            return JSON.readTree(data).path("authToken").asText("");
        } catch (Exception e) {
            return "";
        }
    }

    /** The user of a token from the content server stand-in (GET v1/user), or null. */
    private Map<String, Object> fetchUser(String token) {
        try {
            String url = contentUrl + "v1/user?device=%7B%7D&authToken=" + URLEncoder.encode(token, "UTF-8");
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(3000);
            try (InputStream in = connection.getInputStream()) {
                JsonNode user = JSON.readTree(in);
                if (user.has("user")) {
                    user = user.get("user");
                }
                @SuppressWarnings("unchecked")
                Map<String, Object> map = JSON.convertValue(user, Map.class);
                return map;
            }
        } catch (Exception e) {
            return null;
        }
    }

    private void onConnect(SocketIOClient client, String token, Map<String, Object> profile) {
        String id = profile != null && profile.get("id") != null ? String.valueOf(profile.get("id"))
                : "p" + Integer.toHexString(token.hashCode());
        Player player = players.get(id);
        if (player == null) {
            player = new Player(id, false, false);
            players.put(id, player);
        }
        if (profile != null) {
            player.name = (String) profile.getOrDefault("name", player.name);
            player.firstName = (String) profile.getOrDefault("firstName", player.name);
            player.picture = String.valueOf(profile.getOrDefault("picture", ""));
            player.country = String.valueOf(profile.getOrDefault("country", ""));
            Object level = profile.get("level");
            player.level = level instanceof Number ? ((Number) level).intValue() : 1;
        }
        player.client = client;
        bySession.put(client.getSessionId(), player);
        Map<String, Object> settings = new HashMap<>();
        settings.put("roundTime", ROUND_TIME);
        settings.put("roundTransitionTime", ROUND_TRANSITION_TIME);
        settings.put("answerDisplayTime", ANSWER_DISPLAY_TIME);
        settings.put("roundMaxScore", ROUND_MAX_SCORE);
        settings.put("serverTimeInMillis", System.currentTimeMillis());
        player.send("settings", settings);
        // Invites waiting for this player since they were last connected.
        for (MatchState match : matches.values()) {
            if (match.isOpen() && match.invited.contains(player.id)) {
                player.send("matchInvite", invite(match, player));
            }
        }
        broadcastStatus(player);
    }

    private void onDisconnect(SocketIOClient client) {
        Player player = bySession.remove(client.getSessionId());
        if (player == null || player.client != client) {
            return;
        }
        player.client = null;
        queue.remove(player);
        MatchState match = player.playing != null ? player.playing : player.lobby;
        if (match != null && !match.isOver()) {
            Player other = match.other(player);
            boolean started = match.rounds != null;
            if (started || (other != null && other.lobby == match)) {
                cancel(match, player, "playerDisconnect");
            } else {
                player.lobby = null;
            }
        }
        broadcastStatus(player);
    }

    @SuppressWarnings("unchecked")
    private void onUserEvent(SocketIOClient client, Map<String, Object> message) {
        Player player = bySession.get(client.getSessionId());
        if (player == null) {
            return;
        }
        String event = String.valueOf(message.get("event"));
        Map<String, Object> data = message.get("data") instanceof Map ? (Map<String, Object>) message.get("data") : new HashMap<>();
        String matchId = data.get("matchId") == null ? null : String.valueOf(data.get("matchId"));
        switch (event) {
            case "startMatchmaking": startMatchmaking(player); break;
            case "cancelMatch": queue.remove(player); break;
            case "playSolo": playSolo(player); break;
            case "createChallengeRequest": createChallengeRequest(player); break;
            case "createChallengeMatch": createChallengeMatch(player, (List<Object>) data.get("opponentIds")); break;
            case "fetchMatchInvite": fetchMatchInvite(player, matchId, String.valueOf(data.get("creatorId"))); break;
            case "joinMatch": joinMatch(player, matches.get(matchId), matchId); break;
            case "rejectMatch": rejectMatch(player, matches.get(matchId)); break;
            case "playLater": playLater(player, matches.get(matchId)); break;
            case "leaveMatch": leaveMatch(player); break;
            case "loadingProgress": loadingProgress(player, number(data.get("progress"))); break;
            case "answer": answer(player, number(data.get("round")), number(data.get("answer")), number(data.get("time"))); break;
            case "surrenderMatch": surrender(player); break;
            default: System.out.println("match server: unknown userEvent " + event);
        }
    }

    private static int number(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : -1;
    }

    // ----- Random match -----

    private void startMatchmaking(Player player) {
        if (player.playing != null || queue.contains(player)) {
            return;
        }
        for (Player waiting : queue) {
            if (!waiting.id.equals(player.id) && waiting.online()) {
                queue.remove(waiting);
                MatchState match = newMatch("quick", waiting);
                match.players.add(player);
                startGame(match);
                return;
            }
        }
        for (MatchState solo : soloWaiting) {
            if (solo.creator != player && solo.isOpen()) {
                // The one who played alone is replayed against this player.
                soloWaiting.remove(solo);
                solo.players.clear();
                solo.players.add(Player.replayOf(solo.creator, solo.recorded));
                solo.players.add(player);
                startGame(solo);
                return;
            }
        }
        queue.add(player);
        loop.schedule(() -> {
            if (queue.remove(player)) {
                MatchState match = newMatch("quick", player);
                Player bot = new Player("bot-" + UUID.randomUUID().toString().substring(0, 8), true, false);
                bot.name = "Bot " + bot.id.substring(4, 8).toUpperCase();
                bot.firstName = bot.name;
                bot.level = 1 + random.nextInt(10);
                players.put(bot.id, bot);
                match.players.add(bot);
                startGame(match);
            }
        }, BOT_WAIT, TimeUnit.SECONDS);
    }

    private void playSolo(Player player) {
        queue.remove(player);
        if (player.playing != null) {
            return;
        }
        MatchState match = newMatch("quick", player);
        Player dummy = new Player("solo-" + match.id, false, true);
        dummy.name = "";
        match.players.add(dummy);
        startGame(match);
    }

    // ----- Challenges -----

    private MatchState newMatch(String type, Player creator) {
        MatchState match = new MatchState(UUID.randomUUID().toString().replace("-", ""), type, creator);
        matches.put(match.id, match);
        return match;
    }

    private void createChallengeRequest(Player player) {
        MatchState match = newMatch("challenge", player);
        player.request = match;
        Map<String, Object> created = new HashMap<>();
        created.put("matchId", match.id);
        created.put("creatorId", player.id);
        player.send("challengeRequestCreated", created);
    }

    private void createChallengeMatch(Player player, List<Object> opponentIds) {
        MatchState match = player.request;
        if (match == null || match.creator != player || !match.isOpen() || !match.invited.isEmpty() || match.players.size() > 1) {
            match = newMatch("challenge", player);
        }
        player.lobby = match;
        for (Object id : opponentIds == null ? Collections.emptyList() : opponentIds) {
            match.invited.add(String.valueOf(id));
        }
        // The creator waits in the match's lobby, and learns its id.
        player.send("matchJoined", joined(match));
        for (String id : match.invited) {
            Player invitee = players.computeIfAbsent(id, k -> new Player(k, false, false)); // known once they connect
            Map<String, Object> status = new HashMap<>();
            status.put("id", id);
            status.put("status", invitee.status());
            player.send("opponentStatusUpdated", status);
            invitee.send("matchInvite", invite(match, invitee));
            if (invitee.bot) {
                // A bot takes a rematch after a moment, as a player tapping "Play now" would.
                MatchState challenge = match;
                loop.schedule(() -> joinMatch(invitee, challenge, challenge.id), 2 + random.nextInt(3), TimeUnit.SECONDS);
            }
        }
        updated(match);
    }

    private Map<String, Object> invite(MatchState match, Player to) {
        Map<String, Object> invite = new HashMap<>();
        invite.put("match", match.toJson(to, this));
        invite.put("creator", match.creator.toJson());
        return invite;
    }

    private void fetchMatchInvite(Player player, String matchId, String creatorId) {
        MatchState match = matches.get(matchId);
        if (match == null) {
            Map<String, Object> gone = new HashMap<>();
            gone.put("id", matchId);
            gone.put("status", MatchState.EXPIRED);
            gone.put("group", "Finished");
            gone.put("createdBy", creatorId);
            gone.put("playerStats", new ArrayList<>());
            Map<String, Object> creator = new HashMap<>();
            creator.put("id", creatorId);
            Map<String, Object> invite = new HashMap<>();
            invite.put("match", gone);
            invite.put("creator", creator);
            player.send("matchInvite", invite);
            return;
        }
        if (match.creator != player && match.isOpen() && !match.players.contains(player)) {
            match.invited.add(player.id);
        }
        player.send("matchInvite", invite(match, player));
    }

    private void joinMatch(Player player, MatchState match, String matchId) {
        String reason = null;
        if (match == null) {
            reason = "unavailable";
        } else if (MatchState.FINISHED.equals(match.status)) {
            reason = "alreadyPlayed";
        } else if (MatchState.IN_PROGRESS.equals(match.status)) {
            reason = match.players.contains(player) ? "alreadyPlayed" : "full";
        } else if (!match.isOpen()) {
            reason = "";
        } else if (!match.players.contains(player) && match.players.size() >= 2) {
            reason = "full";
        }
        if (reason != null) {
            Map<String, Object> notJoined = new HashMap<>();
            notJoined.put("reason", reason);
            Map<String, Object> gone = new HashMap<>();
            gone.put("id", matchId);
            gone.put("status", MatchState.EXPIRED);
            notJoined.put("match", match != null ? match.toJson(player, this) : gone);
            player.send("matchNotJoined", notJoined);
            return;
        }
        queue.remove(player);
        if (!match.players.contains(player)) {
            match.players.add(player);
        }
        match.invited.remove(player.id);
        player.lobby = match;
        Player other = match.other(player);
        if (other != null && other.lobby == match && other.online()) {
            startGame(match);
            return;
        }
        player.send("matchJoined", joined(match));
        if (other != null && other.playing != null) {
            Map<String, Object> busy = new HashMap<>();
            busy.put("matchId", match.id);
            busy.put("player", other.toJson());
            player.send("opponentBusy", busy);
        }
        if (other != null) {
            Map<String, Object> opponentJoined = new HashMap<>();
            opponentJoined.put("match", match.toJson(other, this));
            opponentJoined.put("player", player.toJson());
            other.send("opponentJoined", opponentJoined);
        }
        updated(match);
    }

    private void rejectMatch(Player player, MatchState match) {
        if (match == null || !match.isOpen()) {
            return;
        }
        boolean byCreator = match.creator == player;
        match.status = byCreator ? MatchState.CANCELED : MatchState.REJECTED;
        match.playerStatus.put(player.id, byCreator ? "Canceled" : "Rejected");
        match.finishedAt = System.currentTimeMillis() / 1000;
        List<Player> others = new ArrayList<>(match.players);
        for (String id : match.invited) {
            if (players.containsKey(id) && !others.contains(players.get(id))) {
                others.add(players.get(id));
            }
        }
        for (Player other : others) {
            if (other.lobby == match) {
                other.lobby = null;
            }
            if (other != player) {
                Map<String, Object> cancel = new HashMap<>();
                cancel.put("match", match.toJson(other, this));
                cancel.put("player", player.toJson());
                cancel.put("reason", byCreator ? "playerCancel" : "playerReject");
                other.send(byCreator ? "matchCancelled" : "matchRejected", cancel);
            }
        }
        updated(match);
        for (String id : match.invited) {
            Player invitee = players.get(id);
            if (invitee != null) {
                invitee.send("matchUpdated", Collections.singletonMap("match", match.toJson(invitee, this)));
            }
        }
    }

    private void playLater(Player player, MatchState match) {
        if (match != null) {
            if (player.lobby == match) {
                player.lobby = null;
            }
            player.send("matchUpdated", Collections.singletonMap("match", match.toJson(player, this)));
        }
    }

    private void leaveMatch(Player player) {
        queue.remove(player);
        MatchState match = player.lobby;
        player.lobby = null;
        if (match == null || match.rounds != null || !match.isOpen()) {
            return;
        }
        Player other = match.other(player);
        if (other != null && other.lobby == match) {
            cancel(match, player, "playerCancel");
        }
    }

    /** Ends a match that someone left or dropped: the others get matchCancelled. */
    private void cancel(MatchState match, Player leaver, String reason) {
        stopRound(match);
        Player first = match.players.get(0);
        if (first.replay != null && first != leaver) {
            // The one who played alone keeps their match: it waits for another opponent.
            leaver.playing = null;
            leaver.lobby = null;
            match.players.clear();
            match.players.add(match.creator);
            match.players.add(new Player("solo-" + match.id, false, true));
            match.status = MatchState.WAITING;
            match.scores.clear();
            match.scores.put(match.creator.id, match.soloScore);
            soloWaiting.add(match);
            return;
        }
        match.status = MatchState.CANCELED;
        match.playerStatus.put(leaver.id, "Left");
        match.finishedAt = System.currentTimeMillis() / 1000;
        for (Player p : match.players) {
            if (p.lobby == match) {
                p.lobby = null;
            }
            if (p.playing == match) {
                p.playing = null;
            }
            if (p != leaver) {
                Map<String, Object> cancel = new HashMap<>();
                cancel.put("match", match.toJson(p, this));
                cancel.put("player", leaver.toJson());
                cancel.put("reason", reason);
                p.send("matchCancelled", cancel);
                broadcastStatus(p);
            }
        }
        updated(match);
    }

    // ----- The game -----

    private Map<String, Object> joined(MatchState match) {
        Map<String, Object> json = new HashMap<>();
        Map<String, Object> m = new HashMap<>();
        m.put("id", match.id);
        m.put("size", 2);
        m.put("status", match.status);
        json.put("match", m);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Player p : match.players) {
            list.add(p.toJson());
        }
        json.put("players", list);
        return json;
    }

    private void startGame(MatchState match) {
        if (match.rounds == null) {
            try {
                match.rounds = catalogue.pickRounds(ROUNDS);
            } catch (IllegalStateException e) {
                // No logos to play with: the players are told, and the match is dropped.
                match.status = MatchState.CANCELED;
                Map<String, Object> error = new HashMap<>();
                error.put("code", 503);
                error.put("friendlyMessage", e.getMessage());
                error.put("action", "none");
                for (Player p : match.players) {
                    p.lobby = null;
                    p.send("serverError", error);
                }
                return;
            }
        }
        match.status = MatchState.IN_PROGRESS;
        match.round = -1;
        List<Map<String, Object>> logos = new ArrayList<>();
        for (Catalogue.Round round : match.rounds) {
            logos.add(round.logoObject);
        }
        for (Player p : match.players) {
            p.lobby = match;
            p.playing = match;
            match.scores.put(p.id, 0);
            match.progress.put(p.id, p.bot || p.dummy ? 100 : 0);
        }
        Map<String, Object> loading = Collections.singletonMap("logos", logos);
        for (Player p : match.players) {
            p.send("matchJoined", joined(match));
            p.send("startLoading", loading);
            broadcastStatus(p);
        }
        record(match);
    }

    private void loadingProgress(Player player, int progress) {
        MatchState match = player.playing;
        if (match == null || match.round >= 0) {
            return;
        }
        match.progress.put(player.id, progress);
        for (int value : match.progress.values()) {
            if (value < 100) {
                return;
            }
        }
        startRound(match, 0);
    }

    private void startRound(MatchState match, int round) {
        if (match.isOver()) {
            return;
        }
        match.round = round;
        match.roundStartedAt = System.currentTimeMillis();
        match.answers.clear();
        Map<String, Object> roundObject = new HashMap<>();
        roundObject.put("round", round);
        roundObject.put("time", 0);
        for (Player p : match.players) {
            p.send(round == 0 ? "startGame" : "nextRound", roundObject);
            int[] recorded = p.replay == null ? null : p.replay.get(round);
            if (recorded != null) {
                loop.schedule(() -> answer(p, round, recorded[0], recorded[1]), recorded[1] * 1000L + 300, TimeUnit.MILLISECONDS);
            } else if (p.bot && p.replay == null) {
                long delay = 1500 + random.nextInt((ROUND_TIME - 2) * 1000);
                loop.schedule(() -> botAnswer(match, p, round), delay, TimeUnit.MILLISECONDS);
            }
        }
        match.roundTimer = loop.schedule(() -> endRound(match, round), ROUND_TIME + 1, TimeUnit.SECONDS);
    }

    private void botAnswer(MatchState match, Player bot, int round) {
        int correct = match.rounds.get(round).correctAnswer;
        int pick = random.nextInt(100) < 65 ? correct : (correct + 1 + random.nextInt(3)) % 4;
        answer(bot, round, pick, (int) ((System.currentTimeMillis() - match.roundStartedAt) / 1000));
    }

    private void answer(Player player, int round, int answer, int time) {
        MatchState match = player.playing;
        if (match == null || match.round != round || match.answers.containsKey(player.id) || match.isOver()) {
            return;
        }
        Catalogue.Round current = match.rounds.get(round);
        boolean correct = answer == current.correctAnswer;
        int seconds = Math.max(0, Math.min(ROUND_TIME, time));
        int points = correct ? Math.max(1, ROUND_MAX_SCORE * (ROUND_TIME - seconds) / ROUND_TIME) : 0;
        match.answers.put(player.id, answer);
        if (match.solo()) {
            match.recorded.put(round, new int[] {answer, seconds});
        }
        match.scores.merge(player.id, points, Integer::sum);
        Map<String, Object> result = new HashMap<>();
        result.put("correct", correct);
        result.put("points", match.scores.get(player.id));
        result.put("correctAnswer", current.correctAnswer);
        player.send("answerResult", result);
        Map<String, Object> opponentAnswered = new HashMap<>();
        opponentAnswered.put("correct", correct);
        opponentAnswered.put("points", match.scores.get(player.id));
        opponentAnswered.put("answer", answer);
        for (Player p : match.players) {
            if (p != player) {
                p.send("opponentAnswered", opponentAnswered);
            }
        }
        for (Player p : match.players) {
            boolean waits = !p.dummy && (p.replay == null || p.replay.containsKey(round));
            if (waits && !match.answers.containsKey(p.id)) {
                return;
            }
        }
        endRound(match, round);
    }

    private void stopRound(MatchState match) {
        if (match.roundTimer != null) {
            match.roundTimer.cancel(false);
            match.roundTimer = null;
        }
    }

    private void endRound(MatchState match, int round) {
        if (match.round != round || match.isOver()) {
            return;
        }
        stopRound(match);
        match.round = round + 1;
        int pause = ANSWER_DISPLAY_TIME + ROUND_TRANSITION_TIME;
        if (round + 1 < match.rounds.size()) {
            loop.schedule(() -> startRound(match, round + 1), pause, TimeUnit.SECONDS);
        } else {
            finish(match, null);
        }
    }

    private void surrender(Player player) {
        MatchState match = player.playing;
        if (match != null && !match.isOver()) {
            match.playerStatus.put(player.id, "Surrendered");
            finish(match, player);
        }
    }

    /** Scores the match, tells each player their own outcome, and keeps the head-to-head record. */
    private void finish(MatchState match, Player surrendered) {
        stopRound(match);
        if (match.solo() && surrendered == null) {
            // Played alone: the match waits for an opponent, who plays the same rounds later.
            match.status = MatchState.WAITING;
            match.soloScore = match.scores.getOrDefault(match.creator.id, 0);
            match.creator.playing = null;
            match.creator.lobby = null;
            Map<String, Object> end = new HashMap<>();
            end.put("outcome", "Waiting");
            end.put("match", match.toJson(match.creator, this));
            match.creator.send("endGame", end);
            updated(match);
            soloWaiting.add(match);
            return;
        }
        match.status = MatchState.FINISHED;
        match.finishedAt = System.currentTimeMillis() / 1000;
        boolean solo = false;
        int best = Integer.MIN_VALUE;
        for (Player p : match.players) {
            solo |= p.dummy;
            if (p != surrendered && !p.dummy) {
                best = Math.max(best, match.scores.getOrDefault(p.id, 0));
            }
        }
        for (Player p : match.players) {
            if (p != surrendered && !p.dummy && match.scores.getOrDefault(p.id, 0) == best) {
                match.winners.add(p.id);
            }
        }
        if (!solo && match.winners.size() == 1) {
            String winner = match.winners.get(0);
            for (Player p : match.players) {
                if (!p.id.equals(winner)) {
                    records.merge(winner + "/" + p.id, 1, Integer::sum);
                }
            }
        }
        for (Player p : match.players) {
            p.playing = null;
            p.lobby = null;
            String outcome = !match.winners.contains(p.id) ? "Loss" : match.winners.size() > 1 ? "Tie" : "Win";
            Map<String, Object> end = new HashMap<>();
            end.put("outcome", outcome);
            end.put("match", match.toJson(p, this));
            p.send("endGame", end);
            if (p.replay != null) {
                // The one who played first learns the result now.
                players.get(p.id).send("matchFinished", end);
            }
            broadcastStatus(p);
        }
        updated(match);
    }

    // ----- Upkeep -----

    /** Sends matchUpdated to every player of the match, each with their own view. */
    private void updated(MatchState match) {
        for (Player p : match.players) {
            p.send("matchUpdated", Collections.singletonMap("match", match.toJson(p, this)));
        }
        record(match);
    }

    /** Hands the match, as each of its players and invitees sees it, to the content server's lists. */
    private void record(MatchState match) {
        List<Player> viewers = new ArrayList<>(match.players);
        match.invited.forEach(id -> viewers.add(players.get(id)));
        for (Player p : viewers) {
            if (p == null || p.dummy || (p.bot && p.replay == null)) {
                continue; // the replay of one who played alone stands for them
            }
            Map<String, Object> body = new HashMap<>();
            body.put("viewer", p.id);
            body.put("match", match.toJson(p, this));
            recorder.execute(() -> {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(contentUrl + "v1/matches/record").openConnection();
                    connection.setConnectTimeout(2000);
                    connection.setReadTimeout(3000);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = connection.getOutputStream()) {
                        JSON.writeValue(out, body);
                    }
                    connection.getInputStream().close();
                } catch (Exception e) {
                    System.out.println("match server: match not recorded on the content server: " + e);
                }
            });
        }
    }

    /** Tells everyone who has a match with this player about the player's presence. */
    private void broadcastStatus(Player player) {
        Map<String, Object> status = new HashMap<>();
        status.put("id", player.id);
        status.put("status", player.status());
        for (MatchState match : matches.values()) {
            if (match.players.contains(player) || match.invited.contains(player.id)) {
                for (Player p : match.players) {
                    if (p != player) {
                        p.send("opponentStatusUpdated", status);
                    }
                }
            }
        }
    }

    private void expireRequests() {
        long now = System.currentTimeMillis() / 1000;
        for (MatchState match : matches.values()) {
            if (match.isOpen() && match.expiresAt < now) {
                match.status = MatchState.EXPIRED;
                Map<String, Object> expired = Collections.singletonMap("matchId", match.id);
                for (Player p : match.players) {
                    if (p.lobby == match) {
                        p.lobby = null;
                    }
                    p.send("matchExpired", expired);
                }
                for (String id : match.invited) {
                    Player invitee = players.get(id);
                    if (invitee != null) {
                        invitee.send("matchExpired", expired);
                    }
                }
                record(match);
            }
        }
    }

    @Override
    public Player player(String id) {
        return players.get(id);
    }

    @Override
    public int wins(String winnerId, String loserId) {
        return records.getOrDefault(winnerId + "/" + loserId, 0);
    }
}
