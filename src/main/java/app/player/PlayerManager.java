package app.player;

import android.app.Activity;
import android.util.Log;

/**
 * The Play Games player of the main screen. Play Games cannot be reached here, so it never
 * connects and has no player.
 */
public class PlayerManager {
    private static final String TAG = "PlayerManager";

    public PlayerManager(Activity activity) {
    }

    /** Connects to Play Games; not available here. */
    public void connect() {
        Log.w(TAG, "Play Games not available");
    }

    public void onResume() {
    }

    /** The remote config arrived; Play Games settings in it have nothing to act on. */
    public void onConfigLoaded() {
    }

    public void onDestroy() {
    }

    /** An activity that hands out its PlayerManager. */
    public interface PlayerListener {
        PlayerManager getPlayerManager();
    }
}
