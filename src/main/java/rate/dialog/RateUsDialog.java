/*
 * Non-cancelable star-rating dialog fragment. newInstance packs a RateUsConfig and a source string
 * into the arguments. onCreateView reads them back, binds views, takes the result and close
 * listeners from the host activity's RateUsController, and wires the clicks. In mode 3, tapping a
 * star records the rating and shows the next button. Next logs the rating, shows a message for its
 * bucket, and then runs the confirm step when the rating reaches minPositiveRating, or the
 * feedback step otherwise. Each step reports a result code and dismisses; delayed work goes
 * through a handler that onDestroyView clears.
 */
package rate.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import res.AnimationIds;
import app.context.ColorIds;
import res.Ids;
import res.LayoutIds;
import app.context.StringIds;
import app.context.StyleIds;

import com.airbnb.lottie.LottieAnimationView;

import t0.CrossPromoteUtils;

import app.analytics.AbTestListener;
import app.rating.RateUsController;

import java.util.ArrayList;
import java.util.HashMap;

public class RateUsDialog extends DialogFragment {

    /**
     * Static, so changing one alters fade timing for every instance; values are milliseconds
     * passed to ViewPropertyAnimator.
     */
    public static int fadeDuration = 500;
    public static int fadeInDelay = 200;
    public static int fadeOutDelay = 100;
    /**
     * Both are read from the host's RateUsController in onCreateView; closeListener only ever
     * receives RESULT_CLOSED.
     */
    private RateUsCallbacks.ResultListener resultListener;
    private RateUsCallbacks.ResultListener closeListener;
    private int customLayoutId = 0;

    private String appName;

    private RateUsConfig data = null;
    private String analyticsMode = "";
    private String source = "";

    TextView titleView;
    TextView messageView;
    TextView ratingLabel;
    TextView resultText;
    TextView actionButton;
    TextView nextButton;
    TextView closeButton;

    LinearLayout footerLayout;
    LinearLayout ratingLayout;

    private Handler handler;

    LottieAnimationView starAnimation;
    /**
     * One-based star count set by selectStar and used as index rating - 1 into ratingLabels; 0
     * until a star is tapped.
     */
    int rating = 0;
    private String[] ratingLabels = new String[]{
            "Awful", "Bad", "Fair", "Good", "Great"
    };
    /**
     * Indexed by a rating bucket from the next-button handler, not by rating itself.
     */
    private String[] ratingMessages = new String[]{
            "We're sorry to hear that!\nPlease leave your feedback so we can make your experience better.",
            "Okay, we could do better! How can we make the app more enjoyable?",
            "Awesome, you like our game!\nPlease support us by rating us on Google Play."
    };

    /**
     * Rewinds each star to frame 0 and reloads the star animation, so a new selection starts from
     * all stars unfilled.
     */
    private void resetAnimations(ArrayList<LottieAnimationView> animations) {
        for (int i = animations.size() - 1; i >= 0; i--) {
            LottieAnimationView animation = animations.get(i);
            animation.setProgress(0f);
            animation.setAnimation(AnimationIds.star);
        }
    }

    /**
     * Plays stars from the first up to and including the tapped one; once toggled is set, later
     * stars stay reset. Tapping the third star plays stars 1 to 3, sets rating 3, loads raw
     * resource "rate3" into the big animation looping forever (repeat count -1) and shows label
     * "Fair".
     */
    private void selectStar(View clickedStar, ArrayList<LottieAnimationView> animations) {
        rating = 0;
        resetAnimations(animations);
        boolean toggled = false;
        for (int i = 0; i < animations.size(); i++) {
            LottieAnimationView animation = animations.get(i);
            if (!toggled) {
                animation.playAnimation();
                if (clickedStar == animation) {
                    rating = i + 1;
                    toggled = true;
                }
            }
        }
        String rawResName = "rate" + rating;
        // Looks the raw resource up by name at run time; getIdentifier returns 0 when no resource
        // has that name.
        int resId = getResources().getIdentifier(rawResName, "raw", getContext().getPackageName());
        starAnimation.setAnimation(resId);
        starAnimation.playAnimation();
        starAnimation.setRepeatCount(-1);
        ratingLabel.setText(ratingLabels[rating - 1]);
    }

    /**
     * Does nothing unless the activity is a RateUsController.Host with a non-null controller and
     * logger.
     */
    private void trackRate() {
        if (!(getActivity() instanceof RateUsController.Host)) {
            return;
        }
        RateUsController rateUsController = ((RateUsController.Host) getActivity()).getRateUsController();
        if (rateUsController == null) {
            return;
        }
        AbTestListener analyticsLogger = rateUsController.getAnalyticsLogger();
        if (analyticsLogger == null) {
            return;
        }
        // Sends the star count as a string, e.g. "4", plus the mode label and source.
        analyticsLogger.logEvent("rate_us_dialog_rate", new HashMap<String, String>() {
            {
                put("stars", "" + rating);
                put("mode", analyticsMode);
                put("source", source);
            }
        });
    }

    private void trackEvent(String eventName) {
        if (!(getActivity() instanceof RateUsController.Host)) {
            return;
        }
        RateUsController rateUsController = ((RateUsController.Host) getActivity()).getRateUsController();
        if (rateUsController == null) {
            return;
        }
        AbTestListener analyticsLogger = rateUsController.getAnalyticsLogger();
        if (analyticsLogger == null) {
            return;
        }
        analyticsLogger.logSimpleEvent(eventName);
    }

    public static RateUsDialog newInstance(RateUsConfig data, String source) {
        Bundle args = new Bundle();
        args.putSerializable("data", data);
        args.putSerializable("source", source);
        RateUsDialog fragment = new RateUsDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Changes only alpha, not visibility, so the view must already be visible to appear.
     */
    void fadeIn(View view) {
        view.animate().alpha(1f).setDuration(fadeDuration).setStartDelay(fadeInDelay).start();
    }

    void fadeOut(View view) {
        view.animate().alpha(0f).setDuration(fadeDuration).setStartDelay(fadeOutDelay).start();
    }

    public int getLayoutId() {
        return customLayoutId != 0 ? customLayoutId : LayoutIds.rateUsDialog;
    }

    /**
     * Low-rating path. With showFeedback on, it swaps the message for resultText, restyles the
     * action button as a transparent link, reports RESULT_FEEDBACK at once, and on tap opens an
     * email to feedbackEmail. Without it, resultText shows for 3200 ms before RESULT_FEEDBACK is
     * reported and the dialog closes.
     */
    void showFeedbackOrDismiss() {
        if (data.showFeedback) {
            fadeOut(messageView);
            fadeIn(resultText);
            actionButton.setBackgroundColor(Color.TRANSPARENT);
            actionButton.setTextColor(getResources().getColor(ColorIds.feedbackText));
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(data.feedbackButtonText);
            if (resultListener != null) {
                resultListener.onResult(RateUsCallbacks.RESULT_FEEDBACK);
            }
            actionButton.setOnClickListener(v -> {
                trackEvent("rate_us_dialog_feedback");
                String email = data.feedbackEmail;
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setType("message/rfc822");
                intent.setData(Uri.parse("mailto:" + email));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Contact: " + CrossPromoteUtils.getAppName(getActivity()));
                // startActivity throws when no app handles mailto; the error dialog is shown
                // instead, and the fragment is dismissed either way.
                try {
                    getActivity().startActivity(intent);
                } catch (Exception e) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle("Mail Error")
                            .setMessage("Cannot send email, please contact us through Google Play!")
                            .setPositiveButton("Close", null);
                    builder.show();
                }
                dismissAllowingStateLoss();
            });
        } else {
            fadeOut(messageView);
            fadeIn(resultText);
            // Posted on handler so onDestroyView can cancel it; if the view is destroyed first,
            // resultListener never gets this result.
            handler.postDelayed(() -> {
                if (resultListener != null) {
                    resultListener.onResult(RateUsCallbacks.RESULT_FEEDBACK);
                }
                dismissAllowingStateLoss();
            }, 3200);
        }
    }

    /**
     * High-rating path: with showConfirm, RESULT_RATE waits for a tap on the action button;
     * without it, the result is reported and the dialog dismissed at once.
     */
    void showConfirmStep() {
        if (data.showConfirm) {
            actionButton.setText(data.confirmButtonText);
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setOnClickListener(v -> {
                trackEvent("rate_us_dialog_confirm");
                if (resultListener != null) {
                    resultListener.onResult(RateUsCallbacks.RESULT_RATE);
                }
                dismissAllowingStateLoss();
            });
        } else {
            if (resultListener != null) {
                resultListener.onResult(RateUsCallbacks.RESULT_RATE);
            }
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, StyleIds.rateUsDialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
            // The transparent window background lets only the inflated layout's own drawing show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Together with setCancelable(false), back presses and outside taps can't close the
        // dialog; only the close, confirm and feedback paths do.
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Bound to the looper of the thread running onCreateView; it runs the delayed dismissal.
        handler = new Handler();
        if (getArguments() != null) {
            data = (RateUsConfig) getArguments().getSerializable("data");
            source = getArguments().getString("source");
        }
        View view = inflater.inflate(getLayoutId(), container, true);
        ratingLayout = view.findViewById(Ids.ratingLayout);
        starAnimation = view.findViewById(Ids.starAnimation);
        titleView = view.findViewById(Ids.title);
        ratingLabel = view.findViewById(Ids.ratingLabel);
        messageView = view.findViewById(Ids.message);
        resultText = view.findViewById(Ids.resultText);
        actionButton = view.findViewById(Ids.actionButton);
        nextButton = view.findViewById(Ids.nextButton);
        closeButton = view.findViewById(Ids.closeButton);
        footerLayout = view.findViewById(Ids.footerLayout);
        actionButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        ratingLabel.setVisibility(View.GONE);
        if (getActivity() != null) {
            // Requires the activity to implement RateUsController.Host; any other activity makes
            // this cast throw ClassCastException.
            resultListener = ((RateUsController.Host) getActivity()).getRateUsController().resultListener;
            closeListener = ((RateUsController.Host) getActivity()).getRateUsController().closeListener;
        }
        appName = getContext() != null ? CrossPromoteUtils.getAppName(getContext()) : "";
        String title = getResources().getString(StringIds.rateUsTitle);
        // The title string may hold the token [app_name], replaced by the app name, or by an empty
        // string when there is no context.
        title = title.replace("[app_name]", appName);
        titleView.setText(title);
        messageView.setText(data.message);
        ArrayList<LottieAnimationView> starList = new ArrayList<>();
        starList.add((LottieAnimationView) view.findViewById(Ids.star1));
        starList.add((LottieAnimationView) view.findViewById(Ids.star2));
        starList.add((LottieAnimationView) view.findViewById(Ids.star3));
        starList.add((LottieAnimationView) view.findViewById(Ids.star4));
        starList.add((LottieAnimationView) view.findViewById(Ids.star5));
        // Mode 1 logs as step_1, mode 2 as step_2, any other value as stars.
        if (data != null) {
            if (data.mode == 1) {
                analyticsMode = "step_1";
            } else if (data.mode == 2) {
                analyticsMode = "step_2";
            } else {
                analyticsMode = "stars";
            }
        }
        View.OnClickListener clickStar = v -> {
            nextButton.setVisibility(View.VISIBLE);
            ratingLabel.setVisibility(View.VISIBLE);
            selectStar(v, starList);
        };
        // Bucket example: rating 3 with minPositiveRating 4 shows message 1 and takes the feedback
        // path; rating 5 shows message 2 and the confirm path.
        nextButton.setOnClickListener(v -> {
            nextButton.setVisibility(View.GONE);
            ratingLabel.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
            trackRate();
            fadeOut(ratingLayout);
            // Set to GONE right after the fade starts, so the layout vanishes at once rather than
            // fading.
            ratingLayout.setVisibility(View.GONE);
            titleView.setText(ratingLabels[rating - 1]);
            // 1-2 stars: message 0, 3 stars: message 1, 4-5 stars: message 2
            int ratingIndex = 0;
            if (rating == 3) {
                ratingIndex = 1;
            } else if (rating == 4 || rating == 5) {
                ratingIndex = 2;
            }
            messageView.setText(ratingMessages[ratingIndex]);
            resultText.setText(ratingMessages[ratingIndex]);
            if (rating >= data.minPositiveRating) {
                showConfirmStep();
            } else {
                showFeedbackOrDismiss();
            }
        });
        // stars can only be tapped in mode 3
        for (LottieAnimationView animation : starList) {
            // In other modes stars get no listener, so rating stays 0 and a star tap never shows
            // the next button.
            if (data.mode == 3) {
                animation.setOnClickListener(clickStar);
            }
        }
        closeButton.setOnClickListener(v -> {
            if (closeListener != null) {
                closeListener.onResult(RateUsCallbacks.RESULT_CLOSED);
            }
            dismissAllowingStateLoss();
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every pending callback, including the 3200 ms dismissal, so none runs against a
        // destroyed view.
        Handler c = handler;
        if (c != null) {
            c.removeCallbacksAndMessages(null);
        }
    }

    // adds the dialog through its own transaction and ignores any failure
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Uses commitAllowingStateLoss so showing after the host saved its state doesn't
            // throw; the dialog may then be missing after a restore.
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Exception ignored) {
        }
    }
}
