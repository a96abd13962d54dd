/*
 * Countdown for DashboardFragment's primary-panel tap: each tick does nothing, and when time runs
 * out it shows the fragment's primary panel again and hides the secondary one.
 */
package app.ui;

import android.os.CountDownTimer;
import android.view.View;

class HintCountdownTimer extends CountDownTimer {
    final DashboardFragment fragment;

    HintCountdownTimer(DashboardFragment fragment, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        fragment.primaryPanel.setVisibility(View.VISIBLE);
        fragment.secondaryPanel.setVisibility(View.GONE);
    }
}
