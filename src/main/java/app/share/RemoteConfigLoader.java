package app.share;

import app.platform.RemoteConfig;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the remote configuration. No remote-config service can be reached here, so a load hands
 * back, on the main thread, a snapshot without values: every getter then answers its default.
 */
public class RemoteConfigLoader {
    private boolean initialized;

    public RemoteConfigLoader(Activity activity) {
    }

    public void init() {
        initialized = true;
    }

    /** Calls back once with the loaded snapshot. */
    public void load(Callback callback) {
        if (!initialized) {
            init();
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onLoaded(new JsonConfig(new JSONObject())));
    }

    /** Receives a loaded snapshot. */
    public interface Callback {
        void onLoaded(RemoteConfig config);
    }

    /** A snapshot over a JSON object of key to value. */
    static final class JsonConfig implements RemoteConfig {
        private final JSONObject values;

        JsonConfig(JSONObject values) {
            this.values = values;
        }

        @Override
        public long getLong(String key, long defaultVal) {
            return values.optLong(key, defaultVal);
        }

        @Override
        public JSONArray getJsonArray(String key, JSONArray defaultVal) {
            JSONArray value = values.optJSONArray(key);
            return value != null ? value : defaultVal;
        }

        @Override
        public JSONObject getJsonObject(String key) {
            return values.optJSONObject(key);
        }

        @Override
        public double getDouble(String key, double defaultVal) {
            return values.optDouble(key, defaultVal);
        }

        @Override
        public int getInt(String key, int defaultVal) {
            return values.optInt(key, defaultVal);
        }

        @Override
        public JSONObject getJsonObjectOrDefault(String key, JSONObject defaultVal) {
            JSONObject value = values.optJSONObject(key);
            return value != null ? value : defaultVal;
        }

        @Override
        public boolean getBoolean(String key, boolean defaultVal) {
            return values.optBoolean(key, defaultVal);
        }

        @Override
        public String getString(String key, String defaultVal) {
            return values.optString(key, defaultVal);
        }
    }
}
