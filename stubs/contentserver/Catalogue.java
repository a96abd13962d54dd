package contentserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in data of the content server: the catalogue of pack types, packs, logos, categories and
 * languages the app syncs, each item stamped with the server time of its last change, and the
 * names of the images its CDN serves. Seeded with a small set of made-up brands.
 */
public class Catalogue {

    /** Section name (as in the content reply) to item key to item. */
    private final Map<String, Map<String, Item>> sections = new LinkedHashMap<>();
    /** Image file names the CDN serves (any folder: size folders are the app's choice). */
    private final Set<String> images = new HashSet<>();
    /** Images taken away, answered with 404 though the catalogue names them. */
    private final Set<String> dropped = new HashSet<>();
    private static final Pattern BADGE = Pattern.compile("\\D*?(\\d+)(_locked)?\\.png");

    private static final class Item {
        final JsonObject json;
        final long stamp;

        Item(JsonObject json, long stamp) {
            this.json = json;
            this.stamp = stamp;
        }
    }

    Catalogue(long stamp) {
        for (String s : new String[] {"types", "packs", "logos", "categories", "languages"}) {
            sections.put(s, new LinkedHashMap<>());
        }
        seed(stamp);
    }

    /** Adds or replaces an item of a section (its key is its id field) and records its images. */
    public synchronized void put(String section, JsonObject item, long stamp) {
        sections.get(section).put(keyOf(section, item), new Item(item, stamp));
        for (String f : new String[] {"image", "answerImage"}) {
            if (item.has(f) && !item.get(f).getAsString().isEmpty()) {
                images.add(item.get(f).getAsString());
            }
        }
    }

    /** Makes the CDN answer 404 for an image the catalogue still names. */
    public synchronized void dropImage(String name) {
        dropped.add(name);
    }

    /** The current JSON of an item, or null. */
    public synchronized JsonObject get(String section, String key) {
        Item item = sections.get(section).get(key);
        return item == null ? null : item.json;
    }

    /** The items of a section in insertion order. */
    synchronized List<JsonObject> all(String section) {
        List<JsonObject> list = new ArrayList<>();
        for (Item item : sections.get(section).values()) {
            list.add(item.json);
        }
        return list;
    }

    /** Adds to the reply every section that has items changed after since. */
    synchronized void addChangesSince(JsonObject reply, long since) {
        for (Map.Entry<String, Map<String, Item>> section : sections.entrySet()) {
            JsonArray changed = new JsonArray();
            for (Item item : section.getValue().values()) {
                if (item.stamp > since) {
                    changed.add(item.json);
                }
            }
            if (changed.size() > 0) {
                reply.add(section.getKey(), changed);
            }
        }
    }

    /** True when the file name (last path segment) is an image of the catalogue still served. */
    synchronized boolean hasImage(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (dropped.contains(name)) {
            return false;
        }
        if (images.contains(name)) {
            return true;
        }
        Matcher m = BADGE.matcher(name);
        return path.startsWith("type_badges/") && m.matches() && sections.get("types").containsKey(m.group(1));
    }

    private static String keyOf(String section, JsonObject item) {
        switch (section) {
            case "types":
                return item.get("tid").getAsString();
            case "packs":
                return item.get("pid").getAsString();
            case "logos":
                return item.get("lid").getAsString();
            case "categories":
                return item.get("cid").getAsString();
            default:
                return item.get("id").getAsString();
        }
    }

    private void seed(long stamp) {
        String[][] cats = {{"1", "Food"}, {"2", "Tech"}, {"3", "Travel"}, {"4", "Games"}};
        for (String[] c : cats) {
            JsonObject o = new JsonObject();
            o.addProperty("cid", Integer.parseInt(c[0]));
            o.addProperty("name", c[1]);
            put("categories", o, stamp);
        }
        JsonObject en = new JsonObject();
        en.addProperty("id", "en");
        en.addProperty("name", "English");
        en.addProperty("alphabet", "ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        en.addProperty("rtl", false);
        put("languages", en, stamp);

        String[][] types = {{"1", "Brands", "blue"}, {"2", "Games", "green"}, {"3", "Travel", "orange"}};
        for (String[] t : types) {
            JsonObject o = new JsonObject();
            int tid = Integer.parseInt(t[0]);
            o.addProperty("tid", tid);
            o.addProperty("name", t[1]);
            o.addProperty("fullName", t[1] + " logos");
            o.addProperty("fullNameP", t[1] + " logos");
            o.addProperty("order", tid);
            o.addProperty("image", "type_" + tid + ".png");
            o.addProperty("color", t[2]);
            o.addProperty("options", "{}");
            o.addProperty("priorityLocales", "*");
            o.addProperty("unlockTid", 0);
            o.addProperty("unlockScore", tid == 3 ? 3 : 0); // Travel opens after three answers
            o.addProperty("unlockPacksComplete", 0);
            o.addProperty("lang", "en");
            o.addProperty("enabled", "y");
            o.addProperty("locked", false);
            put("types", o, stamp);
        }

        // pid, tid, unlock score, logo names; pack 91 (disabled) holds the daily puzzle's logos.
        Object[][] packs = {
            {4, 1, 0, new String[] {"Zentrix", "Bluvora", "Quillbee", "Marlo Foods", "Orbisk", "Tandoo"}},
            {5, 3, 4, new String[] {"Vexel", "Kyrra", "Lumeno", "Sprocketa", "Fennix", "Pemberly Air"}},
            {6, 2, 0, new String[] {"Gloomstar", "Pixelroo", "Dunegate", "Cragfall", "Neonvale", "Brixel"}},
            {91, 1, 0, new String[] {"Harrowfield", "Swiftmere", "Coppervane"}}};
        for (Object[] p : packs) {
            int pid = (Integer) p[0];
            int tid = (Integer) p[1];
            String[] names = (String[]) p[3];
            JsonObject pack = new JsonObject();
            pack.addProperty("pid", pid);
            pack.addProperty("tid", tid);
            pack.addProperty("order", pid);
            pack.addProperty("name", pid == 91 ? "Daily" : (tid == 2 ? "Level " : "Pack ") + pid);
            pack.addProperty("enabled", pid == 91 ? "n" : "y");
            pack.addProperty("image", "pack_" + pid + ".png");
            pack.addProperty("lang", "en");
            pack.addProperty("options", "{}");
            pack.addProperty("logosCount", names.length);
            pack.addProperty("unlockScore", (Integer) p[2]);
            pack.addProperty("unlockLevel", 0);
            put("packs", pack, stamp);
            for (int i = 0; i < names.length; i++) {
                JsonObject logo = logo(pid, i, names, tid == 2 ? 4 : 1 + i % 3);
                logo.addProperty("daily", pid == 91 ? 1 : 0);
                put("logos", logo, stamp);
            }
        }
    }

    private static JsonObject logo(int pid, int i, String[] packNames, int cid) {
        String name = packNames[i];
        int lid = pid * 100 + i + 1;
        JsonObject o = new JsonObject();
        o.addProperty("lid", lid);
        o.addProperty("pid", pid);
        o.addProperty("cid", cid);
        o.addProperty("order", i + 1);
        o.addProperty("lang", "en");
        o.addProperty("name", name);
        // First letter shown, then first and last: '_' marks a hidden letter.
        String hidden = name.substring(0, 1) + name.substring(1).replaceAll("[A-Za-z0-9]", "_");
        String ends = hidden.substring(0, hidden.length() - 1) + name.charAt(name.length() - 1);
        o.addProperty("hints", hidden + "," + ends);
        o.addProperty("clues", "A made-up brand with " + name.length() + " characters|It starts with "
                + name.charAt(0));
        o.addProperty("freeHintLetters", 0);
        o.addProperty("shownLetters", 0);
        JsonArray options = new JsonArray();
        for (int k = 1; k <= 3; k++) {
            options.add(packNames[(i + k) % packNames.length]);
        }
        o.add("answerOptions", options);
        o.addProperty("image", "logo_" + lid + ".png");
        o.addProperty("answerImage", "logo_" + lid + "_a.png");
        o.addProperty("link", "");
        o.addProperty("rating", 1 + i % 3);
        o.addProperty("awardedHints", 1);
        return o;
    }
}
