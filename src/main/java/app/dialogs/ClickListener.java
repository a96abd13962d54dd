/*
 * Handles throttled taps on the pack retry dialog's title, and acts only when the network is
 * available. While a retake wait remains, it records a hurry event and asks for a rewarded video;
 * otherwise it starts the retake at once.
 */
package app.dialogs;

import app.core2.AppUtils;
import app.core2.ThrottledClickListener;

import android.view.View;

import com.telvevel.logocore.models.sync.MCGameData;

class ClickListener extends ThrottledClickListener {

    final PackRetryDialog retryDialog;

    ClickListener(PackRetryDialog retryDialog) {
        this.retryDialog = retryDialog;
    }

    @Override
    public void onLimitedClick(View v) {

        AppUtils.runIfNetworkAvailable(retryDialog.getActivity(), () -> {
            if (MCGameData.calcRetakeAvailableIn(retryDialog.pack.getPid()) > 0) {
                retryDialog.recordHurryTimerEvent();

                if (retryDialog.retryHost != null) {
                    retryDialog.retryHost.showRewardedVideo(0,"pack_retry", retryDialog);
                } else {
                    retryDialog.onRewardedVideoNotReady();
                }
            } else {
                retryDialog.startRetake();
            }
        });

    }
}
