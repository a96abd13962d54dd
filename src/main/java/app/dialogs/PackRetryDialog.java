/*
 * Shows the countdown until a finished pack can be played again, and lets the player shorten it. A
 * tap on the title goes through ClickListener, which either starts the retake or asks the
 * activity's AdManager for a rewarded video. The reward callbacks set rewardGranted, and then
 * slideInPenalty and slideOutPenalty animate a penalty label and move the pack's stored completion
 * time back. Lifecycle hooks own the CountDownTimer: it is cancelled on pause and rebuilt on
 * resume.
 */
package app.dialogs;

import app.core.ActivityHost;

import app.analytics.Analytics;

import app.core2.AppUtils;

import app.ui.PacksFragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.sync.MCGameData;
import com.telvevel.logocore.models.types.Pack;
import com.telvevel.logocore.models.types.PackType;
import com.telvevel.logocore.utils.views.LTextView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import app.ads.AdManager;

import app.context.AnimIds;
import app.context.PrimaryResourceIds;
import app.context.SecondaryResourceIds;
import app.context.ViewIds;

import app.core2.SimpleAnimationListener;
import app.core2.Strings;

/**
 * Dialog that shows the wait before a pack can be retried.
 */
public class PackRetryDialog extends ContentDialog implements AdManager.RewardedListener {

    @Override
    public int getStubLayoutResId() {
        return PrimaryResourceIds.pack_retry_dialog;
    }

    LTextView subtitleView;
    LTextView titleView2;
    View timerContainer;
    LTextView timerView;
    LTextView penaltyView;

    private PacksFragment parentFragment;
    /**
     * Deserialized from the "pack" argument in onCreateView and read by nearly every method, so
     * the views and timers assume it is already set.
     */
    Pack pack;
    String title;
    Animation hintAnimation;

    /**
     * The activity's AdManager, or null when the activity does not provide one; ClickListener and
     * onRewardedVideoNotReady both fall back when it is null.
     */
    AdManager retryHost;

    /**
     * Non-null only while a countdown runs; startCountdown builds it only when it is null and
     * cancelCountdown clears it, so at most one timer ticks.
     */
    private CountDownTimer hurryTimer;

    public static PackRetryDialog newInstance(Pack pack) {
        PackRetryDialog dialog = new PackRetryDialog();
        Bundle args = new Bundle();
        args.putSerializable("pack", pack);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The pack is read before super.onCreateView, since this dialog's title and content
        // getters dereference it.
        pack = (Pack) getArguments().getSerializable("pack");

        View view = super.onCreateView(inflater, container, savedInstanceState);

        parentFragment = (PacksFragment) getParentFragment();


        subtitleView = (LTextView) view.findViewById(ViewIds.sub_title);
        titleView2 = (LTextView) view.findViewById(ViewIds.title);

        timerContainer = view.findViewById(ViewIds.timerContainer);
        timerView = (LTextView) view.findViewById(ViewIds.timerView);
        penaltyView = (LTextView) view.findViewById(ViewIds.penaltyView);

        // The remaining time is in seconds, hence the factor of 1000 for the millisecond
        // formatter; the penalty label starts hidden until a reward is granted.
        timerView.setText(AppUtils.formatDurationCompact(MCGameData.calcRetakeAvailableIn(pack.getPid()) * 1000));
        penaltyView.setVisibility(View.GONE);

        PackType packType = Game.packTypesViewModel.getEnglishType(pack.getTid());
        this.title =  (packType == null ? "" : packType.getName() + " - ") + pack.getNameEnglish();


        AdManager.AdManagerProvider adManagerProvider = (AdManager.AdManagerProvider) getActivity();

        if (adManagerProvider != null) {
            retryHost = adManagerProvider.getAdManager();
        }

        // Registers this dialog to receive onRewardedVideoCompleted and onRewardedVideoNotReady.
        if (retryHost != null) retryHost.setRewardedListener(this);

        titleView2.setOnClickListener(new ClickListener(this));

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clearing both flags here and in onDismiss keeps a reward from one showing of the dialog
        // from triggering a penalty in the next.
        rewardGranted = false;
        penaltyVisible = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelCountdown();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        rewardGranted = false;
        penaltyVisible = false;
    }

    @Override
    public void onPause() {
        super.onPause();

        // The timer is dropped while paused and rebuilt in onResume from the remaining time at
        // that moment.
        cancelCountdown();
    }

    @Override
    public void onResume() {
        super.onResume();
        // slideInPenalty runs on every resume, so a reward flagged while the dialog was covered by
        // another screen is animated once the dialog is back in view.
        startCountdown();
        slideInPenalty();
    }

    @Override
    public String getTitleText() {
        return String.format(Locale.US, Strings.get(SecondaryResourceIds.pack_retry_title), pack.getName());
    }

    @Override
    public String getContentText() {
        long to = MCGameData.calcRetakeAvailableIn(pack.getPid());

        // While a wait remains, the message names the full retry interval and the hint amount;
        // once the wait is over, the ready message has its [pack_object] placeholder filled.
        if (to > 0) {
            String postWaitContent = AppUtils.formatDurationWords((int) ConfigManager.getInstance().getPackRetryInterval() * 1000);
            return String.format(Locale.US, Strings.get(SecondaryResourceIds.pack_retry_wait_message), postWaitContent, ConfigManager.getInstance().getPackRetryHintAmount());
        }

        return Strings.get(SecondaryResourceIds.pack_retry_ready_message).replace("[pack_object]", Strings.get(SecondaryResourceIds.pack_object));
    }

    @Override
    public boolean showButton() {
        return false;
    }

    /**
     * Example: an interval of 600 seconds with a decrement of 2 gives 600 * 1000 * 2 / 60000 = 20,
     * which shows as "-20m"; Math.round rounds to the nearest whole minute.
     */
    private void updatePenaltyText() {
        // The retry interval is in seconds; the penalty is shown in whole minutes
        long penaltyMinutes = Math.round(ConfigManager.getInstance().getPackRetryInterval() * 1000L
                * ConfigManager.getInstance().getPackRetryTimeDecrementBy() / 60000.0);

        penaltyView.setText("-" + penaltyMinutes +"m");
    }

    /**
     * Runs when the slide-in ends. After a one-second offset the label slides right by its own
     * width, and only when that finishes are the completion time changed, the replay notification
     * rescheduled and the timer flashed.
     */
    public void slideOutPenalty() {
        if (getActivity() != null) {
            hintAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                    AnimIds.timer_change);
        }

        Animation testAnimation = new TranslateAnimation(0, penaltyView.getWidth(), 0, 0);
        testAnimation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                penaltyView.setVisibility(View.GONE);

                // Shorten the waiting period by the penalty
                long penaltyMs = (long)(ConfigManager.getInstance().getPackRetryInterval() * ConfigManager.getInstance().getPackRetryTimeDecrementBy());
                long completedAt = MCGameData.getCompletedAt(pack.getPid());
                // Moving the completion time earlier lowers what calcRetakeAvailableIn returns,
                // and the running timer picks that up on its next tick.
                MCGameData.setCompletedAt(pack.getPid(), completedAt - penaltyMs);

                ActivityHost host = getHostCallback();
                if (host != null) {
                    long mTimeRemaining = MCGameData.calcRetakeAvailableIn(pack.getPid());

                    // A notification is rescheduled only if some wait remains; its firing time is
                    // the current time plus the remaining seconds.
                    if (mTimeRemaining > 0) {
                        final Calendar cal = Calendar.getInstance();
                        cal.add(Calendar.SECOND, (int) mTimeRemaining);
                        host.schedulePackReplay(pack.getPid(), pack.getName(), cal.getTimeInMillis());
                    }
                }

                if (hintAnimation != null) {
                    timerView.startAnimation(hintAnimation);
                }

                // Resetting both flags ends the cycle, so the next reward can slide the penalty in
                // again.
                rewardGranted = false;
                penaltyVisible = false;
            }
        });

        testAnimation.setDuration(150);
        testAnimation.setFillAfter(true);
        testAnimation.setStartOffset(1000);

        penaltyView.startAnimation(testAnimation);
    }

    /**
     * Returns null when the activity is absent or does not implement DeepLinkListener; callers
     * then skip the notification work.
     */
    public ActivityHost getHostCallback() {
        ActivityHost host = null;
        if (getActivity() instanceof ActivityHost.DeepLinkListener)
            host = ((ActivityHost.DeepLinkListener) getActivity()).getNotificationsHelper();
        return host;
    }

    /**
     * rewardGranted marks that a video or its fallback has been earned, and penaltyVisible marks
     * that the slide-in has started; together they stop a second animation from overlapping a
     * running one.
     */
    boolean rewardGranted = false;
    boolean penaltyVisible = false;

    public void slideInPenalty() {

        penaltyView.setVisibility(View.GONE);

        // With no pending reward, or while a penalty is already animating, the label simply stays
        // hidden.
        if (rewardGranted && !penaltyVisible) {
            updatePenaltyText();


            Animation testAnimation = new TranslateAnimation(penaltyView.getWidth(), 0, 0, 0);
            testAnimation.setInterpolator(new AccelerateInterpolator());
            testAnimation.setDuration(300);
            testAnimation.setStartOffset(800);
            testAnimation.setFillAfter(true);

            testAnimation.setAnimationListener(new SimpleAnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    slideOutPenalty();
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    super.onAnimationStart(animation);
                    // The label becomes visible only when the animation starts, after its 800 ms
                    // offset, so it does not appear before it slides.
                    penaltyView.setVisibility(View.VISIBLE);
                    penaltyVisible = true;
                }
            });

            penaltyView.startAnimation(testAnimation);
        }
    }

    public void startCountdown() {

        if (pack == null) {
            return;
        }

        if (hurryTimer == null) {
            // Created with the remaining time at this moment; if nothing remains, CountDownTimer
            // calls onFinish straight away.
            hurryTimer = new CountDownTimer(MCGameData.calcRetakeAvailableIn(pack.getPid()) * 1000, 1000) {
                @Override
                public void onFinish() {
                    revealButton();
                    timerContainer.setVisibility(View.GONE);

                    titleView2.setCompoundDrawables(null, null, null, null);
                    titleView2.setText(String.format("RETRY %s", pack.getName().toUpperCase()));

                    // Cancelling also nulls the field, so a later startCountdown can build a new
                    // timer.
                    cancelCountdown();
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    // Each tick re-reads the live remaining time instead of using
                    // millisUntilFinished, so a penalty applied mid-countdown shows at once and
                    // can end the timer early through onFinish.
                    if (MCGameData.calcRetakeAvailableIn(pack.getPid()) > 0) {
                        timerView.setText(AppUtils.formatDurationCompact(MCGameData.calcRetakeAvailableIn(pack.getPid()) * 1000));
                    } else {
                        onFinish();
                    }
                }
            }.start();
        }
    }

    /**
     * Increments the pack's stored hurry counter, then reads it back so that the logged count is
     * the stored value.
     */
    final void recordHurryTimerEvent() {
        int count = Game.packs.getPackRetryTimeCounter(pack.getPid());
        Game.packs.setPackRetryTimeCounter(pack.getPid(), count + 1);
        count = Game.packs.getPackRetryTimeCounter(pack.getPid());

        if (getActivity() != null) {
            final int finalCount = count;
            // The score is the percentage of logos answered: 12 of 40 gives 30.0. Because the
            // division is done in float, a pack with no logos yields NaN or infinity rather than
            // an exception.
            final double score = ((float) pack.getAnswersCount() / (float) pack.getLogosCount()) * 100;

            Analytics.logEvent(getActivity(), "pack_retry_dialog_hurry_timer", new HashMap<String, Object>() {{
                put("pack", pack.getNameEnglish());
                put("count", finalCount);
                put("score", score);

            }}, score);
        }
    }

    /**
     * Cancels any pending replay notification for the pack, closes the dialog, then hands the pack
     * to the parent fragment.
     */
    final void startRetake() {

        if (this.pack == null) {
            return;
        }

        ActivityHost host = getHostCallback();
        if (host != null) {
            host.cancelNotification(pack.getPid());
        }
        dismissAllowingStateLoss();
        parentFragment.handlePackSelection(pack,"dialog");

    }

    public void cancelCountdown() {
        if (hurryTimer != null) {
            hurryTimer.cancel();
            hurryTimer = null;
        }
    }

    @Override
    public void onRewardedVideoCompleted() {

        // The flag is set before slideInPenalty so the penalty animation is allowed to start.
        rewardGranted = true;
        slideInPenalty();
    }

    @Override
    public void onRewardedVideoNotReady() {
        rewardGranted = true;
        if (retryHost != null) {
             // The reward is granted even without a video. If a counted interstitial is shown, the
             // slide-in waits for the next onResume; otherwise it runs now.
             if (!retryHost.showInterstitialCounted("pack_retry_fallback")) slideInPenalty();
        } else {
            slideInPenalty();
        }
    }
}
