package app.platform;

import org.json.JSONArray;
import org.json.JSONObject;

/** A read-only snapshot of remote configuration values by key. */
public interface RemoteConfig {
    long getLong(String key, long defaultVal);

    JSONArray getJsonArray(String key, JSONArray defaultVal);

    /** The JSON object under the key, or null. */
    JSONObject getJsonObject(String key);

    double getDouble(String key, double defaultVal);

    int getInt(String key, int defaultVal);

    JSONObject getJsonObjectOrDefault(String key, JSONObject defaultVal);

    boolean getBoolean(String key, boolean defaultVal);

    String getString(String key, String defaultVal);
}
