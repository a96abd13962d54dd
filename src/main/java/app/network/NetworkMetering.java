/*
 * Reports whether the active network is metered by passing the ConnectivityManager to a nested
 * helper that calls isActiveNetworkMetered.
 */
package app.network;

import android.net.ConnectivityManager;

public abstract class NetworkMetering {

    public static boolean isNetworkMetered(ConnectivityManager connectivityManager) {
        return MeteredChecker.isMetered(connectivityManager);
    }

    abstract static class MeteredChecker {
        static boolean isMetered(ConnectivityManager connectivityManager) {
            return connectivityManager.isActiveNetworkMetered();
        }
    }

}
