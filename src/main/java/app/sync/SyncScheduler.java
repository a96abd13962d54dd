/*
 * Gates user data syncs and hands approved ones to UsersSynchronizer. tryAcquireSync checks the
 * mode, user, context, network and a pending sync counter. It then applies a limit of 3 syncs per
 * 300 seconds, kept in AppState as a comma list of millisecond timestamps, and records the new
 * time. Forced requests skip only the counter and rate limit checks.
 */
package app.sync;

import app.config.AppConfig;

import app.auth.AuthManager;
import app.core2.AppState;
import app.core2.AppUtils;
import app.core2.Logger;

import android.content.Context;
import android.text.TextUtils;

import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.user.User;

import java.util.ArrayList;
import java.util.Arrays;

public class SyncScheduler {
    private int maxSyncsInWindow = 3;
    private int rateLimitWindowSeconds = 300;
    private static final String TAG = AuthManager.TAG;
    private Context context;

    public SyncScheduler(Context context) {
        this.context = context;
    }

    private boolean isOnline() {
        return AppUtils.isNetworkAvailable();
    }

    private boolean tryAcquireSync(boolean forced) {
        if (ConfigManager.getInstance().isMultiplayerStandaloneMode()) {
            return false;
        }
        if (User.getInstance().getId().equals("default") || context == null) {
            return false;
        }
        if (!isOnline()) {
            return false;
        }
        if (!forced && AppConfig.getPrefs().getSyncCount() == 0) {
            return false;
        }

        long now = System.currentTimeMillis();
        // Comma-separated timestamps of the most recent syncs, oldest first
        String[] times = AppState.getSyncTimes().split(",");
        long waitTimeSeconds = (Long.valueOf(times[0]) + rateLimitWindowSeconds * 1000 - now) / 1000;
        Logger.debug(TAG, "Sync Time Remaining: " + waitTimeSeconds + "s");

        // For example, stored times 1000000,1100000,1200000 with now at 1250000 give 3 entries,
        // and the oldest lies above 950000. An unforced call is therefore refused with 50 s
        // remaining, while a forced call drops 1000000 and appends 1250000.
        if (!forced && times.length >= maxSyncsInWindow && Long.valueOf(times[0]) > now - rateLimitWindowSeconds * 1000) {
            Logger.debug(TAG, "Sync prevented: rate limited!");
            return false;
        }

        // Reset before the sync runs, so later unforced calls are refused while it stays 0.
        AppConfig.getPrefs().setSyncCount(0);

        ArrayList<String> updatedTimes = new ArrayList<>(Arrays.asList(times));
        if (times.length >= maxSyncsInWindow) {
            updatedTimes.remove(0);
        }
        updatedTimes.add(now + "");
        Logger.debug(TAG, "Sync times: " + TextUtils.join(",", updatedTimes));
        AppState.setSyncTimes(AppUtils.joinWithComma(updatedTimes));

        return true;
    }

    private void performSync(boolean showMessage) {
        String accessToken = AppState.getAuthToken();
        if (TextUtils.isEmpty(accessToken)) {
            return;
        }

        // The context is passed as listener only when it implements SyncListener; otherwise it is
        // not told when the sync completes.
        SyncListener listener = context instanceof SyncListener ? (SyncListener) context : null;
        UsersSynchronizer.sync(context, accessToken, showMessage, listener);
    }

    public void sync() {
        requestSync(false, false);
    }

    public void requestSync(boolean forceCheck, boolean showMessage) {
        if (tryAcquireSync(forceCheck)) {
            if (AppUtils.isNetworkAvailable()) {
                performSync(showMessage);
            }
        }
    }

    public void cancel() {
        context = null;
    }

    public interface SyncListener {
        void onSyncCompleted();
    }

    public interface SchedulerProvider {
        SyncScheduler getScheduler();
    }
}
