/*
 * Adapts a Parse SDK ParseConfig to the app's RemoteConfig interface. Each typed lookup is
 * forwarded to the matching ParseConfig getter with the same key and default. Values come from the
 * config object passed in, which this class never replaces.
 */
package app.core2;

import com.parse.ParseConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import app.platform.RemoteConfig;

public class ParseConfigWrapper implements RemoteConfig {

    private ParseConfig config;

    public ParseConfigWrapper(ParseConfig config) {
        this.config = config;
    }

    @Override
    public long getLong(String key, long defaultVal) {
        return config.getLong(key, defaultVal);
    }

    @Override
    public JSONArray getJsonArray(String key, JSONArray defaultVal) {
        return config.getJSONArray(key, defaultVal);
    }

    @Override
    public JSONObject getJsonObject(String key) {
        // Unlike getJsonObjectOrDefault, no fallback value is supplied.
        return config.getJSONObject(key);
    }

    @Override
    public double getDouble(String key, double defaultVal) {
        return config.getDouble(key, defaultVal);
    }

    @Override
    public int getInt(String key, int defaultVal) {
        return config.getInt(key, defaultVal);

    }

    @Override
    public JSONObject getJsonObjectOrDefault(String key, JSONObject defaultVal) {
        return config.getJSONObject(key, defaultVal);
    }

    public String getStringValue(String key) {
        return config.getString(key);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultVal) {
        return config.getBoolean(key, defaultVal);
    }

    @Override
    public String getString(String key, String defaultVal) {
        return config.getString(key, defaultVal);
    }

}
