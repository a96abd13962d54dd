// Stand-in for the Parse SDK's ParseConfig (com.parse:parse-android): a fetched config of key to value. No Parse server is reached here, so the current config has no values and every getter answers its default.
package com.parse;

import org.json.JSONArray;
import org.json.JSONObject;

/** Remote config values by key, with typed getters that fall back to a default. */
public class ParseConfig {
    private static final ParseConfig CURRENT = new ParseConfig(new JSONObject());

    private final JSONObject values;

    ParseConfig(JSONObject values) {
        this.values = values;
    }

    /** The last config fetched from the server: none was, so it is empty. */
    public static ParseConfig getCurrentConfig() {
        return CURRENT;
    }

    public long getLong(String key, long defaultValue) {
        return values.optLong(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return values.optInt(key, defaultValue);
    }

    public double getDouble(String key, double defaultValue) {
        return values.optDouble(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return values.optBoolean(key, defaultValue);
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        // Numbers and other non-string values come back as text here; the real getString gives the
        // default for them.
        return values.has(key) ? values.optString(key) : defaultValue;
    }

    public JSONArray getJSONArray(String key, JSONArray defaultValue) {
        JSONArray value = values.optJSONArray(key);
        return value != null ? value : defaultValue;
    }

    public JSONObject getJSONObject(String key) {
        return values.optJSONObject(key);
    }

    public JSONObject getJSONObject(String key, JSONObject defaultValue) {
        JSONObject value = values.optJSONObject(key);
        return value != null ? value : defaultValue;
    }
}
