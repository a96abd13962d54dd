package app.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.Map;

/**
 * The app's static event logger. No analytics service can be reached here, so each event, with
 * its parameters and value, is written to Logcat under the tag "Analytics".
 */
public final class Analytics {
    private static final String TAG = "Analytics";

    private Analytics() {
    }

    public static void logEvent(Context context, String event) {
        // An event without parameters logs as "event {}".
        logEvent(context, event, Collections.<String, Object>emptyMap());
    }

    /** An event with one parameter, e.g. ("pack_unlock", "pack", name). */
    public static void logEvent(Context context, String event, String key, String value) {
        logEvent(context, event, Collections.singletonMap(key, value));
    }

    public static void logEvent(Context context, String event, Map<String, ?> params) {
        // Parameters are printed with the map's toString, e.g. "pack_unlock {pack=name}".
        Log.d(TAG, event + " " + params);
    }

    /** An event with parameters and a numeric value (hints earned or used, a score). */
    public static void logEvent(Context context, String event, Map<String, ?> params, double value) {
        Log.d(TAG, event + " " + params + " value=" + value);
    }

    /** A login through a provider ("facebook", "guest"), from the screen that started it. */
    public static void logLogin(Context context, String method, String origin) {
        // Method and origin are joined by a slash: ("guest", "menu") logs "login
        // {method=guest/menu}".
        logEvent(context, "login", "method", method + "/" + origin);
    }

    /** A rewarded-video request and how many were requested this session. */
    public static void logVideoRequest(Context context, String source, String count) {
        // The count arrives as text and is appended after the source, e.g. "source=hint/3".
        logEvent(context, "rewarded_video_request", "source", source + "/" + count);
    }

    /** The multiplayer score progress shown on the result screen. */
    public static void setScoreProgress(Context context, int progress) {
        logEvent(context, "mp_score_progress", "progress", String.valueOf(progress));
    }
}
