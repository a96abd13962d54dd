/*
 * Base for the config classes, giving lenient JSON readers that return the caller's default
 * instead of throwing when a key is absent or its value cannot be converted. Each failure is
 * logged with the key name, and being Serializable lets subclasses be serialized with their parsed
 * state.
 */
package ca.lanrator.crosspromote.data;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class CrossPromoteHelper implements Serializable {
    protected static final long serialVersionUID = 1L;

    // An absent key and a value getBoolean cannot convert both land in the catch, are logged as
    // missing, and yield defVal.
    protected boolean optBoolean(JSONObject el, String key, boolean defVal) {

        try {
            return el.getBoolean(key);
        } catch (JSONException je) {
            Log.e("CrossPromoteHelper", "Missing key: " + key);
        }

        return defVal;
    }

    protected double optDouble(JSONObject el, String key, double defVal) {

        try {
            return el.getDouble(key);
        } catch (JSONException je) {
            Log.e("CrossPromoteHelper", "Missing key: " + key);
        }

        return defVal;
    }

    protected int optInt(JSONObject el, String key, int defVal) {

        try {
            return el.getInt(key);
        } catch (JSONException je) {
            Log.e("CrossPromoteHelper", "Missing key: " + key);
        }

        return defVal;
    }

    protected String optString(JSONObject el, String key, String defVal) {

        try {
            // isNull is true both for an absent key and for a JSON null, so either returns defVal
            // without logging; a null defVal therefore reaches the caller as null.
            if (!el.isNull(key)) {
                return el.getString(key);
            }
        } catch (JSONException je) {
            Log.e("CrossPromoteHelper", "Missing key: " + key);
        }

        return defVal;
    }
}
