/*
 * Static accessors over the private "mp_preferences" SharedPreferences file, holding an FCM token
 * and a server time difference. The getters return an empty string and 0 when nothing is stored.
 * The setters write with apply, which updates memory at once and persists asynchronously.
 */
package app.core2;

import android.content.Context;
import android.content.SharedPreferences;

import app.context.AppContext;

public abstract class PrefsHelper {

    public static SharedPreferences getPrefs() {
        return AppContext.getContext().getSharedPreferences("mp_preferences", Context.MODE_PRIVATE);
    }

    public static String getFcmToken() {
        SharedPreferences prefs = getPrefs();
        return prefs.getString("fcm_token", "");
    }

    public static long getServerTimeDifference() {
        SharedPreferences prefs = getPrefs();
        return prefs.getLong("server_time_difference", 0);
    }

    public static void setFcmToken(String token) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("fcm_token", token);
        editor.apply();
    }

    public static void setServerTimeDifference(long difference) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("server_time_difference", difference);
        editor.apply();
    }

    /**
     * Alias of setServerTimeDifference; both write the same key.
     */
    public static void setServerTimeOffset(long difference) {
        setServerTimeDifference(difference);
    }
}
