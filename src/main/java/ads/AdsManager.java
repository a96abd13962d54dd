package ads;

import app.analytics.AbTestListener;
import app.platform.RemoteConfig;
import app.platform.StoreLauncher;

import ca.lanrator.crosspromote.data.EnterAd;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

/**
 * The cross-promotion house ads: the enter ad, the exit dialog and the "our apps" widget. The
 * cross-promotion runtime that serves them is not here, so it never has content: it is never
 * ready, shows nothing and opens nothing. Its static log helpers write to Logcat.
 */
public class AdsManager {
    private static final String TAG = "CrossPromote";

    private Runnable onReadyListener;

    public AdsManager(Activity activity, StoreLauncher appMarket) {
    }

    public static void logError(String message) {
        // Errors and debug lines share the "CrossPromote" tag.
        Log.e(TAG, message);
    }

    public static void logDebug(String message) {
        Log.d(TAG, message);
    }

    public void init() {
    }

    public void onResume() {
    }

    public void applyRemoteConfig(RemoteConfig config) {
    }

    public void setAbTestListener(AbTestListener listener) {
    }

    /** Loads the house ads; there are none, so the ready listener is never called. */
    public void loadAds() {
    }

    /** The enter ad on screen, or null. */
    public EnterAd getActiveAd() {
        // Always null, so callers must handle having no active ad.
        return null;
    }

    public void closeActiveAd() {
    }

    /** A user action on the main screen (it paces the enter ad). */
    public void onUserAction() {
    }

    public boolean isReady() {
        // Always false: anything that waits for readiness shows nothing.
        return false;
    }

    public void setOnReadyListener(Runnable listener) {
        onReadyListener = listener;
    }

    public void refresh() {
    }

    /** Shows the "our apps" widget in the container; there is no content to show. */
    public void showIn(ViewGroup container) {
    }

    public boolean hasContent() {
        // Always false: the widget has nothing to show.
        return false;
    }

    /** Opens the "our apps" list; there is none. */
    public void open() {
    }

    /** Whether a remove-ads purchase can be restored; no billing here. */
    public boolean isRemoveAdsAvailable() {
        // Always false, so restoring is never offered.
        return false;
    }

    public void requestRemoveAds() {
    }

    /** An activity that hands out its AdsManager. */
    public interface AdsHost {
        AdsManager getAdsManager();
    }
}
