/*
 * Shows the daily puzzle in a full-screen dialog. onCreateView binds the views and subscribes to
 * the app event bus so the hint count follows the user's balance. It also embeds a
 * LogoPagerFragment for the daily logo in a child container and starts a self-restarting timer
 * that refreshes the unlock countdown. When the countdown crosses to zero, the child puzzle
 * fragment is replaced so the new daily logo appears. The timer runs between onResume and onPause
 * and is stopped again in onDestroyView, where the event subscription also ends. Closing dismisses
 * the dialog, updates the daily puzzle and may show a counted interstitial ad.
 */
package app.dialogs;

import app.core.TutorialHelper;

import app.core2.EventBus;
import app.core2.AppEvent;
import app.core2.Strings;

import app.ads.AdManager;

import app.ui.LogoPagerFragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.types.Logo;
import com.telvevel.logocore.models.user.User;

import app.context.AnimIds;
import app.context.PrimaryResourceIds;
import app.context.SecondaryResourceIds;
import app.context.StyleIds;
import app.context.ResourceIds;

public class DailyChallengeDialog2 extends DialogFragment {
    public static final String TAG = "a0";

    LogoPagerFragment puzzleFragment;

    AdManager adManager;

    CountDownTimer countdownTimer;

    /**
     * Time left as seen by the previous tick. Starting at Long.MIN_VALUE means the first tick
     * never counts as a transition, so a dialog opened after the unlock does not reload the puzzle
     * it has just created.
     */
    private long lastSecondsToNext = Long.MIN_VALUE;

    private Button closeButton;
    private TextView hintsView;
    private TextView titleView3;
    private TextView countdownView;

    /**
     * Only hint and user changes refresh the hint count; every other event on the bus is ignored.
     */
    private void onGameEvent(AppEvent event) {
        if (event != AppEvent.HINTS_DEDUCTED && event != AppEvent.HINTS_EARNED && event != AppEvent.USER_UPDATED) {
            return;
        }
        updateHints();
    }

    public static DailyChallengeDialog2 newInstance() {
        return new DailyChallengeDialog2();
    }

    private void updateHints() {
        hintsView.setText(User.getInstance().getHints() + "");
    }

    protected Logo getDailyLogo() {
        return Game.daily_puzzle.getLogo();
    }

    /**
     * Returns the request text view, which is null until onCreateView has run.
     */
    public TextView getRequest() {
        return titleView3;
    }

    /**
     * Does nothing once the fragment is detached, since its child fragment manager cannot be used
     * then. executePendingTransactions makes the swap take effect before the method returns.
     */
    public void showPuzzleFragment() {
        if (!isAdded()) {
            return;
        }
        puzzleFragment = LogoPagerFragment.newInstanceForLogo(getDailyLogo());
        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(AnimIds.enterAnim, AnimIds.exitAnim)
                .replace(ResourceIds.puzzleContainer, puzzleFragment, "LogoDailyViewHolder")
                .commitAllowingStateLoss();
        getChildFragmentManager().executePendingTransactions();
    }

    /**
     * Returns false instead of throwing when show raises IllegalStateException, for example after
     * the fragment manager has saved its state. The exception is still reported to Crashlytics.
     */
    public boolean showSafely2(final FragmentManager fm, final String tag) {
        boolean result = false;
        try {
            show(fm, tag);
            result = true;
        } catch (IllegalStateException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        return result;
    }

    /**
     * The null check keeps onCreateView and onResume, which both call this, from running two
     * timers at once.
     */
    public void startCountdown() {
        if (countdownTimer != null) return;
        // A 250 ms timer that restarts itself in onFinish, so the countdown text is refreshed
        // about four times a second until stopCountdown cancels it.
        countdownTimer = new CountDownTimer(250, 250) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                long secondsToNext = Game.daily_puzzle.getTimeUntilNextDaily();
                countdownView.setText(Game.daily_puzzle.getTimeTillDailyUnlockText(secondsToNext));

                // Reloads the puzzle once, when the time left reaches zero.
                if (secondsToNext <= 0 && lastSecondsToNext > 0) {
                    showPuzzleFragment();
                }
                // Example: ticks reading 1 and then 0 reload the puzzle; the next tick sees 0
                // after 0 and does nothing.
                lastSecondsToNext = secondsToNext;
                start();
            }
        }.start();
    }

    /**
     * Nulling the field lets a later startCountdown create a fresh timer.
     */
    public void stopCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    protected void onCloseRequested() {
        if (getDialog() != null && isAdded()) {
            dismissAllowingStateLoss();
            Game.daily_puzzle.update();
        }
        // This check runs even when no dialog was showing, so the interstitial depends only on the
        // config flag and on adManager having been set in onCreateView.
        if (ConfigManager.getInstance().isInterstitialAdDailyCloseEnabled()) {
            if (adManager != null) {
                adManager.showInterstitialCounted("daily_challenge");
            }
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is DialogFragment.STYLE_NORMAL; only the theme is changed.
        setStyle(0, StyleIds.dailyDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View rootView = inflater.inflate(PrimaryResourceIds.dailyChallengeLayout, container, false);

        closeButton = (Button) rootView.findViewById(ResourceIds.closeButton);
        hintsView =  (TextView) rootView.findViewById(ResourceIds.hintsCount);
        titleView3 =  (TextView) rootView.findViewById(ResourceIds.requestText);
        countdownView =  (TextView) rootView.findViewById(ResourceIds.countdownText);

        // The subscription is removed in onDestroyView. updateHints right after it sets the
        // initial count before any event arrives.
        EventBus.subscribe(this, AppEvent.class, event -> onGameEvent(event));

        updateHints();

        closeButton.setOnClickListener(view -> onCloseRequested());

        // Fills the "[object]" placeholder of the request text with the request object string.
        titleView3.setText(Strings.getString(SecondaryResourceIds.dailyRequestText).replace("[object]", Strings.getString(SecondaryResourceIds.dailyRequestObject)));

        //Start timer for daily locked countdown
        startCountdown();

        // adManager stays null when the host activity does not provide one, which onCloseRequested
        // checks for.
        if (getActivity() instanceof AdManager.AdManagerProvider) {
            adManager = ((AdManager.AdManagerProvider) getActivity()).getAdManager();
            adManager.requestRewardedVideoAd(false, TAG);
        }

        puzzleFragment = LogoPagerFragment.newInstanceForLogo(getDailyLogo());
        getChildFragmentManager().beginTransaction().replace(ResourceIds.puzzleContainer, puzzleFragment, "LogoPagerFragment").commitAllowingStateLoss();
        getChildFragmentManager().executePendingTransactions();


        if (Game.daily_puzzle.getDailyNumber() == 0) {
            TutorialHelper.disableTutorialPref(getActivity(), "daily_tutorial");
        }

        return rootView;
    }

    public void onDestroyView() {
        super.onDestroyView();
        stopCountdown();
        EventBus.unsubscribe(this);
    }

    public void onPause() {
        super.onPause();
        stopCountdown();
    }

    public void onResume() {
        super.onResume();
        startCountdown();
    }

    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Stretches the dialog window to the whole screen and sets its animation. This is done
            // in onStart, when the dialog and its window exist.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT
                    ,ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(StyleIds.dialogWindowAnimation);
        }
    }
}
