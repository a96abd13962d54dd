/*
 * Subscriber for the reset Observable. It runs the StatsSubscriber handler first, then closes the
 * progress dialog on either outcome. Success restarts the app and failure shows the reset error
 * dialog.
 */
package app.core;

import app.core2.Logger;
import app.core2.StatsSubscriber;

import android.app.Activity;
import android.app.ProgressDialog;

class ResetCallback extends StatsSubscriber {
    final ProgressDialog dialog;
    final Activity activity;

    ResetCallback(ProgressDialog dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onComplete() {
        super.onComplete();
        Logger.debug("GameResetHelper", "onComplete called!");
        GameResetHelper.dismissDialog(dialog);
        GameResetHelper.restartApp(activity);
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        GameResetHelper.dismissDialog(dialog);
        GameResetHelper.showResetError(activity);
    }
}
