package app.rating;

import app.analytics.AbTestListener;
import app.context.R;
import app.core2.AppUtils;
import app.platform.RemoteConfig;

import rate.dialog.RateUsCallbacks;
import rate.dialog.RateUsConfig;
import rate.dialog.RateUsDialog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;

/**
 * The rate-us flow around {@link RateUsDialog}. Rating is offered once the player has solved
 * {@code rate_us_min_solved} logos, then again every {@code rate_us_interval} more, until the
 * player has rated; that state is kept in the "rate_us" preferences. A positive rating opens the
 * store page (and may give {@code rate_us_hints} hints), a low one runs the feedback action.
 */
public class RateUsController {
    /**
     * One preferences file holds both keys, so clearing it offers rating again from minSolved.
     */
    private static final String PREFS = "rate_us";
    private static final String KEY_RATED = "rated";
    private static final String KEY_LAST_PROMPT = "last_prompt_solved";

    /** Receives 24 (rate in the store) and 25 (feedback) from the dialog. */
    public RateUsCallbacks.ResultListener resultListener = this::onResult;
    /** Receives 0 when the dialog is closed. */
    public RateUsCallbacks.ResultListener closeListener = this::onResult;

    private final Activity activity;
    private final SharedPreferences prefs;
    private AbTestListener abTestListener;
    private RateUsListener listener;
    private Runnable feedbackAction;
    private HintsAction hintsAction;
    private int solvedCount;

    private boolean enabled = true;
    private int minSolved = 20;
    private int interval = 50;
    private int hintsForRating = 0;
    private final RateUsConfig config = new RateUsConfig();

    public RateUsController(Activity activity) {
        this.activity = activity;
        this.prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        config.message = activity.getString(R.string.rate_us_message);
        config.mode = 3;
        config.minPositiveRating = 4;
        config.confirmButtonText = activity.getString(R.string.rate_us_confirm_button);
        config.feedbackButtonText = activity.getString(R.string.rate_us_feedback_button);
        config.feedbackEmail = "";
    }

    public void init() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    /** Reads the rate-us settings; keys that are absent keep their defaults. */
    public void setRemoteConfig(RemoteConfig remote) {
        enabled = remote.getBoolean("rate_us_enabled", enabled);
        minSolved = remote.getInt("rate_us_min_solved", minSolved);
        interval = remote.getInt("rate_us_interval", interval);
        hintsForRating = remote.getInt("rate_us_hints", hintsForRating);
        config.message = remote.getString("rate_us_message", config.message);
        config.mode = remote.getInt("rate_us_mode", config.mode);
        config.minPositiveRating = remote.getInt("rate_us_min_positive_rating", config.minPositiveRating);
        config.showConfirm = remote.getBoolean("rate_us_show_confirm", config.showConfirm);
        config.showFeedback = remote.getBoolean("rate_us_show_feedback", config.showFeedback);
        config.feedbackEmail = remote.getString("rate_us_feedback_email", config.feedbackEmail);
    }

    public void setFeedbackAction(Runnable action) {
        feedbackAction = action;
    }

    public void setHintsAction(HintsAction action) {
        hintsAction = action;
    }

    public void setAbTestListener(AbTestListener listener) {
        abTestListener = listener;
    }

    /** The tracker the dialog logs to; null until one is set. */
    public AbTestListener getAnalyticsLogger() {
        return abTestListener;
    }

    public void setListener(RateUsListener listener) {
        this.listener = listener;
    }

    /** The player's current number of solved logos. */
    public void setSolvedCount(int solved) {
        solvedCount = solved;
    }

    /** Not rated yet, and rating is switched on. */
    public boolean isAvailable() {
        return enabled && !prefs.getBoolean(KEY_RATED, false);
    }

    /** Whether to offer rating at this many solved logos. */
    public boolean isRateUsDue(int solved) {
        // Below minSolved nothing is due, whatever was prompted before.
        if (!isAvailable() || solved < minSolved) {
            return false;
        }
        // -1 means no prompt has been recorded yet, so the first prompt comes at minSolved.
        // Example: with minSolved 20 and interval 50, a prompt at 20 makes the next one due at 70.
        // Interval 0 makes it due on every call from minSolved on.
        int lastPrompt = prefs.getInt(KEY_LAST_PROMPT, -1);
        // If the solved count falls below the last prompt, the difference is negative and nothing
        // is due until the count passes the old prompt by the interval.
        return lastPrompt < 0 || solved - lastPrompt >= interval;
    }

    /** The main screen's rate-us button. */
    public boolean shouldShowButton() {
        return isRateUsDue(solvedCount);
    }

    /** Shows the rate-us dialog, opened from the named screen. */
    public void showRateDialog(String source) {
        // The dialog needs a FragmentActivity's fragment manager. When the check fails, nothing is
        // recorded or tracked.
        if (!(activity instanceof FragmentActivity) || activity.isFinishing()) {
            return;
        }
        // The prompt is recorded before the dialog shows, so closing it without choosing still
        // waits a full interval before the next offer.
        prefs.edit().putInt(KEY_LAST_PROMPT, solvedCount).apply();
        RateUsDialog.newInstance(config, source)
                .show(((FragmentActivity) activity).getSupportFragmentManager(), "RateUsDialog");
        if (abTestListener != null) {
            abTestListener.track("rate_us_dialog_show", "source", source);
        }
        if (listener != null) {
            listener.onShown();
        }
    }

    private void onResult(int result) {
        if (result == RateUsCallbacks.RESULT_RATE) {
            // The rated flag is stored before the store opens. From then on isAvailable is false
            // and no prompt or button appears again.
            prefs.edit().putBoolean(KEY_RATED, true).apply();
            AppUtils.rateApp(activity);
            // Hints are given only for a store rating, and only when the count is positive and an
            // action is set.
            if (hintsForRating > 0 && hintsAction != null) {
                hintsAction.award(hintsForRating);
            }
            if (listener != null) {
                listener.onRated();
            }
        } else if (result == RateUsCallbacks.RESULT_FEEDBACK && feedbackAction != null) {
            feedbackAction.run();
        }
        // This runs for every result, including 0 from a close, and after onRated for a store
        // rating.
        if (listener != null) {
            listener.onDismissed();
        }
    }

    /** Gives the player hints. */
    public interface HintsAction {
        void award(int hints);
    }

    /** Told when the dialog shows, closes, and when the player rated. */
    public interface RateUsListener {
        void onShown();

        void onDismissed();

        void onRated();
    }

    /** An activity that hands out its RateUsController. */
    public interface Host {
        RateUsController getRateUsController();
    }
}
