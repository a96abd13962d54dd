/*
 * Main-thread subscriber for a user sync. On success it calls
 * UsersSynchronizer.onUsersSyncComplete; on failure it logs and hands the error to ErrorHandler,
 * so the listener, toast and USER_SYNC_COMPLETED follow only a completed sync.
 */
package app.sync;

import app.auth.ErrorHandler;

import app.core2.Logger;
import app.core2.StatsSubscriber;

import android.content.Context;

class UsersSyncObserver extends StatsSubscriber {
    final Context context;
    final boolean showMessage;
    final SyncScheduler.SyncListener listener;

    UsersSyncObserver(Context context, boolean showMessage, SyncScheduler.SyncListener listener) {
        this.context = context;
        this.showMessage = showMessage;
        this.listener = listener;
    }

    @Override
    public void onComplete() {
        super.onComplete();
        UsersSynchronizer.onUsersSyncComplete(context, showMessage, listener);
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        Logger.error("UsersSynchronizer", "User Sync Error: " + e);
        ErrorHandler.handleFailure(context, e, null);
    }
}
