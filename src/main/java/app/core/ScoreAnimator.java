/*
 * Shows score updates on a score text view. The first value is set directly, and every later,
 * different value spawns a floating popup through an OverlayManager that displays the difference
 * and animates it. Gains slide and fade before the score text is updated and flashed; losses
 * update the text at once and slide the other way. A separate bonus view shows the count of
 * available offers and is hidden when there are none.
 */
package app.core;

import static app.core2.Strings.getColor;
import static app.core2.Strings.getDimen;

import app.context.ColorIds;
import app.context.DimenRes;
import app.core2.OverlayManager;
import app.core2.SimpleAnimationListener;
import offers.OffersManager;

import android.content.Context;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

public class ScoreAnimator {
    private TextView bonusView;
    private Context context;
    private int value;
    private boolean initialized = false;
    private TextView scoreView;
    private CountDownTimer timer;
    private OverlayManager listener;
    /**
     * Static, so the colour captured from the first flashed view is reused by every instance
     * afterwards.
     */
    private static int savedTextColor;
    /**
     * These three fields hold only the most recent popup's animations, which are the ones
     * cancelAnimations can stop.
     */
    private AnimationSet animationSet;
    private AlphaAnimation fadeAnimation;
    private TranslateAnimation slideAnimation;

    public ScoreAnimator(Context context, TextView scoreView, TextView bonusView) {
        this.context = context;
        this.scoreView = scoreView;
        this.bonusView = bonusView;

        listener = new OverlayManager();
        listener.initialize(context);
    }

    private void showScoreChange(int score) {
        if (value != score) {
            TextView popup = new TextView(context);
            popup.setGravity(Gravity.CENTER);
            popup.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(DimenRes.SCORE_TEXT_SIZE));
            popup.setTypeface(Typeface.DEFAULT_BOLD);

            if (listener != null) {
                listener.showView(popup);
            }

            // Always non-zero here. For example, going from 40 to 55 gives +15, while going from
            // 55 to 40 gives -15 and takes the else branch.
            int delta = score - value;
            if (delta > 0) {
                popup.setText("+" + delta);
                popup.setTextColor(getColor(ColorIds.POSITIVE));

                int[] location = new int[2];
                scoreView.getLocationInWindow(location);
                // Integer division places the popup a third across and halfway down the score
                // view. A view at window (100, 40) that is 90 by 30 puts it at (130, 55).
                popup.setX(location[0] + scoreView.getWidth() / 3);
                popup.setY(location[1] + scoreView.getHeight() / 2);

                fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
                // The popup stays opaque for 500 ms and then fades over 500 ms, so it ends
                // together with the 1000 ms slide.
                fadeAnimation.setStartOffset(500);
                fadeAnimation.setDuration(500);

                // A gain starts offset by SLIDE_DISTANCE and moves back to its placed position.
                slideAnimation = new TranslateAnimation(0.0f, 0.0f, getDimen(DimenRes.SLIDE_DISTANCE), 0.0f);
                slideAnimation.setDuration(1000);
                slideAnimation.setAnimationListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (listener != null) {
                            listener.hideViewDelayed(popup);
                        }
                        // value is already set to score before the animation ends. If another
                        // change arrives meanwhile, value no longer matches, and this stale popup
                        // leaves the text alone.
                        if (value == score) {
                            scoreView.setText(score + "");
                            flashColor(scoreView);
                        }
                    }
                });

                animationSet = new AnimationSet(true);
                animationSet.addAnimation(fadeAnimation);
                animationSet.addAnimation(slideAnimation);
                animationSet.setInterpolator(new DecelerateInterpolator());

                popup.startAnimation(animationSet);
            } else {
                // For a loss the score text changes immediately, and there is no colour flash.
                scoreView.setText(score + "");
                popup.setText(delta + "");
                popup.setTextColor(getColor(ColorIds.NEGATIVE));

                int[] location = new int[2];
                scoreView.getLocationInWindow(location);
                popup.setX(location[0] + scoreView.getWidth() / 3);
                popup.setY(location[1] + scoreView.getHeight() / 2);

                fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
                fadeAnimation.setStartOffset(500);
                fadeAnimation.setDuration(500);

                // A loss moves from its placed position toward the SLIDE_DISTANCE offset, the
                // reverse of a gain.
                slideAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, getDimen(DimenRes.SLIDE_DISTANCE));
                slideAnimation.setDuration(1000);
                slideAnimation.setAnimationListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (listener != null) {
                            listener.hideViewDelayed(popup);
                        }
                    }
                });

                animationSet = new AnimationSet(true);
                animationSet.addAnimation(fadeAnimation);
                animationSet.addAnimation(slideAnimation);
                animationSet.setInterpolator(new AccelerateInterpolator());

                popup.startAnimation(animationSet);
            }
            // Updated as soon as the animation starts, not when it ends, so the next delta is
            // measured from this score.
            value = score;
        }
    }

    private void flashColor(final TextView view) {
        // Runs for 1000 ms with ticks every 125 ms. Even ticks show the positive colour and odd
        // ticks restore the saved one.
        timer = new CountDownTimer(1000, 125) {
            private int tick = 0;
            @Override
            public void onTick(long millisUntilFinished) {
                // Read on the first tick only while the saved colour is still 0. Before that, no
                // view has changed colour.
                if (savedTextColor == 0) {
                    savedTextColor = view.getCurrentTextColor();
                }
                // The 125 ms guard keeps the final tick near the end from switching back to the
                // positive colour, and onFinish then restores the saved colour.
                if (tick++ % 2 == 0 && millisUntilFinished >= 125) {
                    view.setTextColor(getColor(ColorIds.POSITIVE));
                } else {
                    view.setTextColor(savedTextColor);
                }
            }

            @Override
            public void onFinish() {
                view.setTextColor(savedTextColor);
            }
        }.start();
    }

    /**
     * Releases the overlay and stops the flash timer and the latest animations. Older popups keep
     * no references here.
     */
    public void cancelAnimations() {
        if(listener != null) {
            listener.release();
        }
        if (timer != null) {
            timer.cancel();
        }
        if (animationSet != null) {
            animationSet.cancel();
            animationSet = null;
        }
        if (fadeAnimation != null) {
            fadeAnimation.cancel();
            fadeAnimation = null;
        }
        if (slideAnimation != null) {
            slideAnimation.cancel();
            slideAnimation = null;
        }
    }

    public void setScore(int score) {
        // The first call only sets the text and stores the value, without a popup. Every later
        // call goes through showScoreChange.
        if (!initialized) {
            scoreView.setText(score + "");
            value = score;
            initialized = true;
            return;
        }
        showScoreChange(score);
    }

    public void updateBonus(OffersManager offers) {
        // Any count of zero or below hides the view, so it does not take up layout space.
        int count = offers.getAvailableCount();
        bonusView.setText(count + "");
        if (count > 0) {
            bonusView.setVisibility(View.VISIBLE);
        } else {
            bonusView.setVisibility(View.GONE);
        }
    }
}
