package app.analytics;

import android.app.Activity;
import android.util.Log;

import java.util.Collections;
import java.util.Map;

/**
 * The activity's tracker for screens, events, user attributes and A/B variants. No analytics
 * service can be reached here, so everything it is told is written to Logcat under the tag
 * "AbTestListener", with the user id and the screen it was told last.
 */
public class AbTestListener {
    private static final String TAG = "AbTestListener";

    /**
     * Empty until setUserId is called, so earlier lines log "user=".
     */
    private String userId = "";
    private String screen = "";
    /**
     * Before onStart and after onStop or dispose, lines are still written but end with ",
     * stopped".
     */
    private boolean started;

    public AbTestListener(Activity activity) {
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void onStart() {
        started = true;
    }

    public void onStop() {
        started = false;
    }

    public void dispose() {
        started = false;
    }

    /** A screen came into view. */
    public void onScreenShown(String screenName) {
        // Set before logging, so the line already names the new screen.
        screen = screenName;
        log("screen " + screenName);
    }

    /** An event with one parameter. */
    public void track(String event, String key, String value) {
        // E.g. track("buy", "item", "x") logs "buy {item=x}".
        logEvent(event, Collections.singletonMap(key, value));
    }

    public void logEvent(String event, Map<String, String> params) {
        log(event + " " + params);
    }

    public void logSimpleEvent(String event) {
        log(event);
    }

    public void setAttribute(String name, String value) {
        log("attribute " + name + "=" + value);
    }

    /** "online" or "offline", from the session tracker. */
    public void trackOnlineStatus(String status) {
        log("status " + status);
    }

    /** The A/B test with this id put the user in this variant. */
    public void onVariantPicked(String testId, String variant) {
        log("variant " + testId + "=" + variant);
    }

    private void log(String message) {
        Log.d(TAG, message + " [user=" + userId + ", screen=" + screen + (started ? "" : ", stopped") + "]");
    }

    /** An activity that hands out its tracker. */
    public interface ActivityHost {
        AbTestListener getAbTestListener();
    }
}
