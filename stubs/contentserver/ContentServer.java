/*
 * Runs an HTTP server on localhost whose single context passes every request to handle. Paths
 * under cdn/ are answered there as images; any other request has its query parsed and any POST
 * JSON body read, then goes to route under the server's lock with a leading version segment
 * removed. All account, token, game-data, event and match state is held in memory, in maps and
 * lists that only route and the synchronized public methods touch. Catalogue changes are stamped
 * later than the last content time handed out, so they count as newer than any time a client has
 * already been given. A Fail thrown on the way becomes the error JSON with its status, and any
 * other runtime exception becomes a 500.
 */
package contentserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the game's content/REST server and its CDN, for runs and tests on this machine.
 * It answers the JSON endpoints the app calls (content sync, auth, game data, events, friends,
 * user, matches) from the data it holds and what the client sends, and serves the images its
 * catalogue names under /cdn/ as small solid PNGs. Endpoints are accepted with or without an API
 * version segment ("v1/content" or "content"). Errors follow the app's contract:
 * {"code", "action", "friendlyMessage"} with a non-2xx status. One endpoint is the stand-in's own,
 * for the match server stand-in: POST v1/matches/record {"viewer": player id, "match": the match
 * as that player sees it} keeps (or replaces) that player's row of the match.
 *
 * <p>Start: {@code mvn -q -B compile exec:java -Dexec.mainClass=contentserver.ContentServer}
 * (optional port argument, default 8787).
 */
public class ContentServer {

    /** The app the app-link page points to (the manifest's package). */
    static final String APP_PACKAGE = "com.telvevel.game";

    /** The port the app's settings point at by default. */
    public static final int DEFAULT_PORT = 8787;

    /** Rows of each group in a matches list asked for without a page (the lobby's first page). */
    static final int FIRST_PAGE = 3;

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Catalogue catalogue;
    /** The latest content time handed out; later changes are stamped after it. */
    private long issued;
    private long lastStamp;
    private long statsStamp;
    private int nextUser = 1;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String> providerUsers = new HashMap<>();
    private final Set<String> facebookLinked = new LinkedHashSet<>();
    private final Map<String, JsonObject> kbData = new HashMap<>();
    private final Map<String, JsonObject> mcData = new HashMap<>();
    private final Map<String, Long> lastSeen = new HashMap<>();
    private final List<JsonObject> events = new ArrayList<>();
    private final List<JsonObject> matches = new ArrayList<>();

    /** An error reply: HTTP status plus the app's error body. */
    private static final class Fail extends RuntimeException {
        final int status;
        final int code;
        final String action;

        Fail(int status, int code, String action, String friendlyMessage) {
            super(friendlyMessage);
            this.status = status;
            this.code = code;
            this.action = action;
        }
    }

    private ContentServer(int port) throws IOException {
        long now = now();
        catalogue = new Catalogue(now);
        lastStamp = now;
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
    }

    /** Starts a server on the port (0 picks a free one). */
    public static ContentServer start(int port) throws IOException {
        ContentServer server = new ContentServer(port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        ContentServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Content server stand-in at " + server.getBaseUrl() + " (CDN " + server.getCdnUrl() + ")");
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://localhost:" + getPort() + "/";
    }

    public String getCdnUrl() {
        return getBaseUrl() + "cdn/";
    }

    public Catalogue catalogue() {
        return catalogue;
    }

    /** Adds or replaces a catalogue item; the next content sync after it carries it. */
    public synchronized void change(String section, JsonObject item) {
        catalogue.put(section, item, stamp());
    }

    /** Adds a match (as the match server records it) to the lists of its players. */
    public synchronized void addMatch(JsonObject match) {
        matches.add(match);
    }

    /** The events received so far, each {"device":…, "event":…, "params":…}. */
    public synchronized List<JsonObject> events() {
        return new ArrayList<>(events);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** A change time later than any content time already handed out. */
    private long stamp() {
        lastStamp = Math.max(lastStamp, Math.max(now(), issued + 1));
        return lastStamp;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            if (path.startsWith("cdn/")) {
                String file = path.substring(4);
                if (!catalogue.hasImage(file)) {
                    throw new Fail(404, 404, "none", "");
                }
                send(ex, 200, "image/png", Png.solidFor(file, 64));
                return;
            }
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            JsonObject body = new JsonObject();
            if ("POST".equals(ex.getRequestMethod())) {
                try (InputStream in = ex.getRequestBody()) {
                    String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    body = text.isEmpty() ? body : JsonParser.parseString(text).getAsJsonObject();
                } catch (RuntimeException e) {
                    throw new Fail(400, 400, "none", "The request could not be read.");
                }
            }
            Object reply;
            synchronized (this) {
                reply = route(ex.getRequestMethod(), path.replaceFirst("^v\\d+/", ""), q, body);
            }
            if (reply instanceof byte[]) {
                send(ex, 200, "image/png", (byte[]) reply);
            } else if (reply instanceof String) {
                send(ex, 200, "text/html; charset=utf-8", ((String) reply).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Fail f) {
            JsonObject error = new JsonObject();
            error.addProperty("code", f.code);
            error.addProperty("action", f.action);
            error.addProperty("friendlyMessage", f.getMessage());
            send(ex, f.status, "application/json; charset=utf-8", error.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            JsonObject error = new JsonObject();
            error.addProperty("code", 500);
            error.addProperty("action", "none");
            error.addProperty("friendlyMessage", "");
            send(ex, 500, "application/json; charset=utf-8", error.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object route(String method, String path, Map<String, String> q, JsonObject body) {
        boolean post = "POST".equals(method);
        if (!post && path.equals("content")) {
            return content(q);
        } else if (post && path.equals("auth")) {
            return auth(body);
        } else if (post && path.equals("deauth")) {
            tokens.remove(string(body, "authToken"));
            return login(newUser(null));
        } else if (post && (path.equals("gameData/kb") || path.equals("gameData/mc"))) {
            return gameData(path.endsWith("kb"), body);
        } else if (post && path.equals("gameData/reset")) {
            String uid = user(string(body, "authToken"));
            kbData.remove(uid);
            mcData.remove(uid);
            statsStamp = stamp();
            return new JsonObject();
        } else if (post && path.equals("events")) {
            return receiveEvents(body);
        } else if (post && path.equals("friends")) {
            return linkFacebook(body);
        } else if (!post && path.equals("friends/spStats")) {
            return friendsStats(user(q.get("authToken")));
        } else if (!post && path.equals("friends")) {
            return friends(user(q.get("authToken")));
        } else if (!post && path.equals("user")) {
            return withRecord(user(q.get("authToken")));
        } else if (post && path.equals("matches/record")) {
            JsonObject match = body.getAsJsonObject("match");
            match.addProperty("viewer", string(body, "viewer"));
            matches.removeIf(m -> string(m, "id").equals(string(match, "id")) && string(m, "viewer").equals(string(match, "viewer")));
            matches.add(match);
            return new JsonObject();
        } else if (!post && path.startsWith("matches")) {
            return matches(user(q.get("authToken")), path, q);
        } else if (!post && path.matches("assets/images/region_icons_36px/[a-zA-Z]{2}\\.png")) {
            return Png.solidFor(path, 36);
        } else if (!post && path.equals("imageCredits")) {
            StringBuilder html = new StringBuilder("<html><body><h1>Image credits</h1><ul>");
            for (JsonObject logo : catalogue.all("logos")) {
                html.append("<li>").append(escape(string(logo, "name"))).append(": placeholder art</li>");
            }
            return html.append("</ul></body></html>").toString();
        } else if (!post && path.equals("applinks")) {
            return "<html><head><meta property=\"og:title\" content=\"" + escape(q.get("title"))
                    + "\"><meta property=\"og:description\" content=\"" + escape(q.get("description"))
                    + "\"><meta property=\"og:image\" content=\"" + escape(q.get("image"))
                    + "\"><meta property=\"al:android:package\" content=\"" + APP_PACKAGE
                    + "\"></head><body>" + escape(q.get("title")) + "</body></html>";
        }
        throw new Fail(404, 404, "none", "");
    }

    /** GET content: every catalogue item changed after since, the type stats, and the time. */
    private JsonObject content(Map<String, String> q) {
        long since;
        try {
            since = Long.parseLong(q.getOrDefault("since", "0"));
        } catch (NumberFormatException e) {
            throw new Fail(400, 400, "none", "Invalid sync time.");
        }
        JsonObject reply = new JsonObject();
        catalogue.addChangesSince(reply, since);
        if (since == 0 || statsStamp > since) {
            reply.add("typesStats", typesStats());
        }
        long time = Math.max(now(), lastStamp);
        issued = Math.max(issued, time);
        reply.addProperty("time", time);
        return reply;
    }

    /** POST auth: a guest gets a new account; a provider token always maps to the same account. */
    private JsonObject auth(JsonObject body) {
        String via = string(body, "via");
        JsonObject local = body.has("user") && body.get("user").isJsonObject() ? body.getAsJsonObject("user") : null;
        if ("guest".equals(via)) {
            return login(newUser(local));
        }
        if (!"facebook".equals(via) && !"google".equals(via)) {
            throw new Fail(400, 400, "none", "Unknown sign-in method.");
        }
        String token = string(body, "token");
        if (token.isEmpty()) {
            throw new Fail(401, 161, "reauth", "Sign-in failed. Please try again.");
        }
        String uid = providerUsers.get(via + ":" + token);
        if (uid == null) {
            uid = newUser(local);
            providerUsers.put(via + ":" + token, uid);
        }
        if ("facebook".equals(via)) {
            facebookLinked.add(uid);
        }
        return login(uid);
    }

    private JsonObject login(String uid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, uid);
        lastSeen.put(uid, now());
        JsonObject reply = new JsonObject();
        reply.add("user", users.get(uid));
        reply.addProperty("authToken", token);
        return reply;
    }

    /** A new account, taking the fields of the local user the app sent (its id aside). */
    private String newUser(JsonObject local) {
        String uid = "u" + nextUser++;
        JsonObject user = new JsonObject();
        if (local != null) {
            for (Map.Entry<String, JsonElement> e : local.entrySet()) {
                user.add(e.getKey(), e.getValue());
            }
        }
        user.addProperty("id", uid);
        if (!user.has("name")) {
            user.addProperty("name", "Player " + uid.substring(1));
            user.addProperty("firstName", "Player");
        }
        if (!user.has("level")) {
            user.addProperty("level", 1);
        }
        if (!user.has("country")) {
            user.addProperty("country", "US"); // the real server places players by address
        }
        users.put(uid, user);
        return uid;
    }

    /** The user id of an auth token; an unknown token asks the app to sign in again. */
    private String user(String token) {
        String uid = token == null ? null : tokens.get(token);
        if (uid == null) {
            throw new Fail(401, 201, "reauth", "Your session has expired. Please sign in again.");
        }
        lastSeen.put(uid, now());
        return uid;
    }

    /**
     * POST gameData/kb or /mc: stores the user the app sent, merges its game data into the stored
     * data and answers both. Keyboard logos merge per logo id (solved stays solved, the larger hint
     * count, clue bits joined); multiple-choice packs are replaced per pack id.
     */
    private JsonObject gameData(boolean kb, JsonObject body) {
        String uid = user(string(body, "authToken"));
        JsonObject user = users.get(uid);
        if (body.has("user") && body.get("user").isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : body.getAsJsonObject("user").entrySet()) {
                if (!e.getKey().equals("id")) {
                    user.add(e.getKey(), e.getValue());
                }
            }
        }
        String listKey = kb ? "logos" : "packs";
        JsonObject stored = (kb ? kbData : mcData).computeIfAbsent(uid, k -> new JsonObject());
        JsonObject data = body.has("data") && body.get("data").isJsonObject() ? body.getAsJsonObject("data") : new JsonObject();
        if (data.has(listKey) && data.get(listKey).isJsonArray()) {
            for (JsonElement e : data.getAsJsonArray(listKey)) {
                JsonObject item = e.getAsJsonObject();
                String id = item.get("id").getAsString();
                JsonObject old = stored.has(id) ? stored.getAsJsonObject(id) : null;
                stored.add(id, kb && old != null ? mergeLogo(old, item) : item);
            }
        }
        statsStamp = stamp();
        JsonArray list = new JsonArray();
        stored.entrySet().forEach(e -> list.add(e.getValue()));
        JsonObject outData = new JsonObject();
        outData.add(listKey, list);
        JsonObject reply = new JsonObject();
        reply.add("user", user);
        reply.add("data", outData);
        return reply;
    }

    private static JsonObject mergeLogo(JsonObject old, JsonObject item) {
        JsonObject merged = old.deepCopy();
        for (Map.Entry<String, JsonElement> e : item.entrySet()) {
            JsonElement was = old.get(e.getKey());
            JsonElement now = e.getValue();
            if (was != null && was.isJsonPrimitive() && now.isJsonPrimitive()) {
                JsonPrimitive a = was.getAsJsonPrimitive();
                JsonPrimitive b = now.getAsJsonPrimitive();
                if (a.isBoolean() && b.isBoolean()) {
                    now = new JsonPrimitive(a.getAsBoolean() || b.getAsBoolean());
                } else if (a.isNumber() && b.isNumber()) {
                    now = new JsonPrimitive(e.getKey().equals("clues") ? a.getAsInt() | b.getAsInt()
                            : Math.max(a.getAsLong(), b.getAsLong()));
                }
            }
            merged.add(e.getKey(), now);
        }
        return merged;
    }

    /**
     * Per pack type: how many players (those with keyboard data) solved which share of its logos,
     * as ten buckets, with mean and standard deviation in percent.
     */
    private JsonArray typesStats() {
        JsonArray out = new JsonArray();
        for (JsonObject type : catalogue.all("types")) {
            int tid = type.get("tid").getAsInt();
            Set<String> typeLogos = new LinkedHashSet<>();
            for (JsonObject logo : catalogue.all("logos")) {
                JsonObject pack = catalogue.get("packs", logo.get("pid").getAsString());
                if (pack != null && pack.get("tid").getAsInt() == tid) {
                    typeLogos.add(logo.get("lid").getAsString());
                }
            }
            int[] buckets = new int[10];
            List<Double> shares = new ArrayList<>();
            for (JsonObject data : kbData.values()) {
                int solved = 0;
                for (String lid : typeLogos) {
                    JsonElement solvedFlag = data.has(lid) ? data.getAsJsonObject(lid).get("solved") : null;
                    if (solvedFlag != null && (solvedFlag.getAsJsonPrimitive().isBoolean()
                            ? solvedFlag.getAsBoolean() : solvedFlag.getAsInt() != 0)) {
                        solved++;
                    }
                }
                double share = typeLogos.isEmpty() ? 0 : 100.0 * solved / typeLogos.size();
                shares.add(share);
                buckets[Math.min(9, (int) (share / 10))]++;
            }
            double mean = shares.stream().mapToDouble(Double::doubleValue).average().orElse(0);
            double var = shares.stream().mapToDouble(s -> (s - mean) * (s - mean)).average().orElse(0);
            StringBuilder breakdown = new StringBuilder();
            for (int i = 0; i < buckets.length; i++) {
                breakdown.append(i == 0 ? "" : ",").append(buckets[i]);
            }
            JsonObject stats = new JsonObject();
            stats.addProperty("tid", tid);
            stats.addProperty("mean", mean);
            stats.addProperty("total", shares.size());
            stats.addProperty("breakdown", breakdown.toString());
            stats.addProperty("stdDev", Math.sqrt(var));
            out.add(stats);
        }
        return out;
    }

    /** POST events: keeps each like, dislike and solve event with the device that sent it. */
    private JsonObject receiveEvents(JsonObject body) {
        JsonObject data = body.has("data") && body.get("data").isJsonObject() ? body.getAsJsonObject("data") : null;
        if (data == null || !data.has("events") || !data.get("events").isJsonArray()) {
            throw new Fail(400, 400, "none", "No events were sent.");
        }
        int received = 0;
        for (JsonElement e : data.getAsJsonArray("events")) {
            JsonObject event = e.getAsJsonObject().deepCopy();
            event.add("device", body.get("device"));
            events.add(event);
            received++;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("received", received);
        return reply;
    }

    /**
     * POST friends: links the account to the Facebook token it sent. The stand-in has no Facebook
     * graph, so every linked account counts as a friend of every other.
     */
    private JsonObject linkFacebook(JsonObject body) {
        String uid = user(string(body, "authToken"));
        String token = string(body, "token");
        if (!"facebook".equals(string(body, "via")) || token.isEmpty()) {
            throw new Fail(400, 400, "none", "Facebook token missing.");
        }
        providerUsers.putIfAbsent("facebook:" + token, uid);
        facebookLinked.add(uid);
        JsonObject reply = new JsonObject();
        reply.addProperty("friends", facebookLinked.size() - 1);
        return reply;
    }

    private List<String> friendIds(String uid) {
        List<String> ids = new ArrayList<>();
        if (facebookLinked.contains(uid)) {
            for (String id : facebookLinked) {
                if (!id.equals(uid)) {
                    ids.add(id);
                }
            }
        }
        return ids;
    }

    /** GET friends/spStats: the friends' single-player stats, ranked by score. */
    private JsonObject friendsStats(String uid) {
        List<JsonObject> rows = new ArrayList<>();
        for (String id : friendIds(uid)) {
            JsonObject u = users.get(id);
            JsonObject sp = u.has("spStats") && u.get("spStats").isJsonObject() ? u.getAsJsonObject("spStats") : new JsonObject();
            JsonObject f = new JsonObject();
            f.addProperty("id", id);
            f.addProperty("name", string(u, "name"));
            f.addProperty("firstName", string(u, "firstName"));
            f.addProperty("picture", string(u, "picture"));
            f.addProperty("score", sp.has("score") ? sp.get("score").getAsInt() : 0);
            f.addProperty("level", u.has("level") ? u.get("level").getAsInt() : 1);
            f.addProperty("solvedCount", sp.has("logosSolved") ? sp.get("logosSolved").getAsInt() : 0);
            rows.add(f);
        }
        rows.sort((a, b) -> Integer.compare(b.get("score").getAsInt(), a.get("score").getAsInt()));
        JsonArray data = new JsonArray();
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).addProperty("rank", (long) i + 1);
            data.add(rows.get(i));
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply;
    }

    /** GET friends: the friends as players, online when seen in the last two minutes. */
    private JsonObject friends(String uid) {
        JsonArray data = new JsonArray();
        for (String id : friendIds(uid)) {
            data.add(player(id));
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply;
    }

    private JsonObject player(String id) {
        JsonObject u = users.get(id);
        JsonObject p = new JsonObject();
        p.addProperty("id", id);
        p.addProperty("firstName", string(u, "firstName"));
        p.addProperty("name", string(u, "name"));
        p.addProperty("status", now() - lastSeen.getOrDefault(id, 0L) < 120 ? "Online" : "Offline");
        p.addProperty("picture", string(u, "picture"));
        p.addProperty("country", string(u, "country"));
        p.addProperty("level", u.has("level") ? u.get("level").getAsInt() : 1);
        p.addProperty("isDummyPlayer", false);
        return p;
    }

    /** The user, with the multiplayer record (mpStats) of the finished matches recorded for them. */
    private JsonObject withRecord(String uid) {
        int wins = 0;
        int ties = 0;
        int losses = 0;
        int points = 0;
        for (JsonObject m : matches) {
            if (uid.equals(string(m, "viewer")) && "Finished".equals(string(m, "status"))) {
                JsonArray winners = m.getAsJsonArray("winners");
                boolean won = winners.contains(new JsonPrimitive(uid));
                wins += won && winners.size() == 1 ? 1 : 0;
                ties += won && winners.size() > 1 ? 1 : 0;
                losses += won ? 0 : 1;
                for (JsonElement p : m.getAsJsonArray("playerStats")) {
                    points += uid.equals(string(p.getAsJsonObject(), "id")) ? p.getAsJsonObject().get("score").getAsInt() : 0;
                }
            }
        }
        JsonObject stats = new JsonObject();
        stats.addProperty("totalMatches", wins + ties + losses);
        stats.addProperty("totalWins", wins);
        stats.addProperty("totalTies", ties);
        stats.addProperty("totalLosses", losses);
        stats.addProperty("totalPoints", points);
        users.get(uid).add("mpStats", stats);
        return users.get(uid);
    }

    /**
     * GET matches, matches/findBy and matches/withOpponent/{id}: the user's matches, newest
     * first. GET matches without a page gives the first few of each group; groupCounts holds each
     * group's full count.
     */
    private JsonObject matches(String uid, String path, Map<String, String> q) {
        String opponent = path.startsWith("matches/withOpponent/") ? path.substring(21) : null;
        String group = path.equals("matches/findBy") ? q.get("group") : null;
        boolean firstPage = path.equals("matches") && !q.containsKey("count");
        List<JsonObject> mine = new ArrayList<>();
        JsonObject counts = new JsonObject();
        for (String g : new String[] {"Finished", "Progress", "Requests"}) {
            counts.addProperty(g, 0);
        }
        int wins = 0;
        int losses = 0;
        List<JsonObject> newestFirst = new ArrayList<>(matches);
        Collections.reverse(newestFirst);
        for (JsonObject m : newestFirst) {
            Set<String> players = new LinkedHashSet<>();
            if (m.has("playerStats")) {
                m.getAsJsonArray("playerStats").forEach(p -> players.add(string(p.getAsJsonObject(), "id")));
            }
            if (!players.contains(uid) || (m.has("viewer") && !string(m, "viewer").equals(uid))
                    || (opponent != null && !players.contains(opponent))
                    || (group != null && !group.equals(string(m, "group")))) {
                continue;
            }
            String g = string(m, "group");
            if (counts.has(g)) {
                counts.addProperty(g, counts.get(g).getAsInt() + 1);
                if (firstPage && counts.get(g).getAsInt() > FIRST_PAGE) {
                    continue;
                }
            }
            JsonObject row = m.deepCopy();
            JsonArray opponents = new JsonArray();
            for (JsonElement o : m.has("opponents") ? m.getAsJsonArray("opponents") : new JsonArray()) {
                String id = string(o.getAsJsonObject(), "id");
                if (opponent == null || opponent.equals(id)) { // a bot or unknown player keeps the match server's
                    opponents.add(users.containsKey(id) ? player(id) : o);
                }
            }
            row.add("opponents", opponents);
            if (opponent != null) {
                String winners = m.has("winners") ? m.get("winners").toString() : "[]";
                wins += winners.contains("\"" + uid + "\"") ? 1 : 0;
                losses += winners.contains("\"" + opponent + "\"") ? 1 : 0;
            }
            mine.add(row);
        }
        int offset = parseInt(q.get("offset"), 0);
        int count = parseInt(q.get("count"), mine.size());
        JsonArray data = new JsonArray();
        for (int i = offset; i < Math.min(mine.size(), offset + count); i++) {
            if (opponent != null) {
                mine.get(i).addProperty("myWins", wins);
                mine.get(i).addProperty("myLosses", losses);
            }
            data.add(mine.get(i));
        }
        JsonObject reply = new JsonObject();
        reply.add("groupCounts", counts);
        reply.add("data", data);
        reply.addProperty("offset", offset);
        reply.addProperty("count", data.size());
        return reply;
    }

    private static int parseInt(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new Fail(400, 400, "none", "Invalid number: " + s);
        }
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
