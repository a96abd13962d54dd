package app.platform;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Read-only snapshot of remote configuration values by key, as handed to
 * {@code BaseActivity.onRemoteConfigLoaded}. Each getter returns its default when the key is absent.
 */
public interface RemoteConfig {

    long getLong(String key, long defaultVal);

    JSONArray getJsonArray(String key, JSONArray defaultVal);

    /** The value as a JSON object, or null when absent. */
    JSONObject getJsonObject(String key);

    double getDouble(String key, double defaultVal);

    int getInt(String key, int defaultVal);

    JSONObject getJsonObjectOrDefault(String key, JSONObject defaultVal);

    boolean getBoolean(String key, boolean defaultVal);

    String getString(String key, String defaultVal);
}
