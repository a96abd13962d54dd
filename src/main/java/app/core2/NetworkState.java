package app.core2;

import android.app.ActivityManager;

/**
 * Process-wide state: whether the device is online and whether the app is in the background.
 */
public class NetworkState {

    /**
     * Created eagerly, so getInstance never returns null and needs no locking.
     */
    private static final NetworkState INSTANCE = new NetworkState();

    public static NetworkState getInstance() {
        return INSTANCE;
    }

    /** A network is available now. */
    public boolean isConnected() {
        return AppUtils.isNetworkAvailable();
    }

    /** No screen of the app is visible: the process is neither foreground nor visible. */
    public boolean isInBackground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        // Fills the passed object with this process's importance. A fresh object per call shares
        // no mutable state between threads.
        ActivityManager.getMyMemoryState(info);
        // Any importance other than these two, such as service or cached, counts as background.
        return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                && info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
    }
}
