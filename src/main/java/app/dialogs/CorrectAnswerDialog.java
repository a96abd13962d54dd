/*
 * Shows the screen that follows a correct answer. onCreateView reads the logo, hint amount and ad
 * sources from the arguments and inflates the layout. It registers a callback with the view holder
 * that copies the solved logo's bitmap and animates it into the dialog, then lays out the
 * awarded-hints panel, the unlock or percentile message, the wiki link, the like/dislike buttons
 * and the rate-us or Google Play button. Doubling the hints goes through AdManager, which calls
 * back into this class. The next button and like/dislike both dismiss and, outside daily
 * challenges, ask the holder for the next logo. One Handler carries every delayed action and is
 * cleared in onDestroyView.
 */
package app.dialogs;

import app.core.AnimationUtils2;

import app.config.AppConfig;

import billing.IapManager;

import android.animation.AnimatorListenerAdapter;
import app.core2.AppState;
import app.core2.AppUtils;
import app.core2.CrashReporter;
import app.core2.Logger;
import app.core2.SimpleAnimationListener;
import app.core2.Strings;

import app.context.ColorIds;
import app.context.DrawableIds;
import app.context.R;
import app.context.StyleIds;

import app.ads.AdManager;

import adapters.LogoViewHolder;

import app.ui.DailyChallengeHost;

import app.rating.RateUsController;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import android.app.Dialog;
import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.types.Logo;
import com.telvevel.logocore.models.types.Pack;
import com.telvevel.logocore.models.types.PackTypeStats;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.views.LImageButton;
import com.telvevel.logocore.utils.views.LImageView;
import com.telvevel.logocore.utils.views.LTextView;
import com.telvevel.logocore.views.MainActivity;
import com.telvevel.logocore.views.WikiActivity;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Random;

/**
 * Implements AdManager.RewardedListener so the ad manager can report back through
 * onRewardedVideoCompleted or onRewardedVideoNotReady after a doubling request.
 */
public class CorrectAnswerDialog extends LogoHolderDialog implements AdManager.RewardedListener{

	/**
	 * Used as the Logger tag for the layout measurements in adjustHintOrientation.
	 */
	public static final String TAG = "X";
	Logo logo;
	View hintContainer;
	View nextPackView;
	LinearLayout wikiContainer;
    TextView wikiText;
	LTextView hintsText;
	LTextView puzzleToGoText;
	LImageView hintsIcon;
	LImageView logoImage;
	TextView tipTextOne, tipTextTwo;
	TextView hintsLabel;
	Button nextButton, rateUsButton, googlePlayButton;
	LImageView gradientBackground;
	TextView titleText;
	Pack nextPack;
    LImageView wikiImage;
    private Guideline guideline;
    /**
     * Shared by the delayed feedback reveal and the delayed dismissal after like/dislike;
     * onDestroyView removes every pending callback so none runs against a destroyed view.
     */
    final Handler handler = new Handler();
    protected View feedbackContainer;
	protected LImageButton likeButton;
	protected LImageButton dislikeButton;
	/**
	 * Set on the first like or dislike click and never reset here, so only that first click has
	 * any effect.
	 */
	protected boolean likeInProgress = false;
    boolean isDaily = false;
    /**
     * Read from the arguments in onCreateView; zero or less hides the hint container and turns off
     * both the doubling offer and the orientation check.
     */
    private int hintsAmount = 0;
	private String rewardVideoSource = "";
	private String interstitialFallbackSource = "";
	/**
	 * Set when an interstitial was shown in place of the rewarded video; the next onResume awards
	 * the hints and clears it.
	 */
	private boolean rewardPending;
	protected View rootView;
    /**
     * The AdManager taken from MainActivity; while it is null, every doubling request awards the
     * hints directly without an ad.
     */
    protected AdManager dialogHost;

	/**
	 * Runs only for non-daily dialogs. setupRateUsButton must run first, because its result (true
	 * when rate-us is hidden) is what IapManager uses to decide whether the Google Play button is
	 * set up.
	 */
	private void setupExtraButtons() {
		updateUnlockMessage();
		setupLikeDislikeButtons();
		updateWikiSection();
		if (IapManager.canShowGooglePlayButton(setupRateUsButton())) {
			setupGooglePlayButton();
		}
	}

	/**
	 * Shows the wiki row only when the logo has wiki content. The image and text open
	 * WikiActivity, after a network check, only when the logo also has a link; otherwise the text
	 * is hidden and nothing is clickable.
	 */
	private void updateWikiSection() {
		if (wikiContainer == null) return;
		if (logo.hasWiki()) {
            Context activityContext = getActivity();
            wikiContainer.setVisibility(View.VISIBLE);
            if (logo.hasLink()) {
                // The activity is captured once at setup, and the listener sends the logo name and
                // link as the "name" and "link" extras.
                View.OnClickListener listener = v -> AppUtils.runIfNetworkAvailable(activityContext, () -> {
                    if (activityContext != null) {
                        Intent intent = new Intent(activityContext.getApplicationContext(), WikiActivity.class);
                        intent.putExtra("name", logo.getName());
                        intent.putExtra("link", logo.getLink());
                        startActivity(intent);
                    }
                });
                wikiImage.setClickable(true);
                wikiImage.setOnClickListener(listener);
                wikiText.setVisibility(View.VISIBLE);
                wikiText.setClickable(true);
                wikiText.setOnClickListener(listener);
                AnimationUtils2.playAnimationsFilled(wikiContainer, 1000, 240, new int[]{}, new AnimationUtils2.AnimationSpec(3, 16));
            } else {
                wikiImage.setClickable(false);
                wikiText.setVisibility(View.GONE);
                wikiText.setClickable(false);
            }
        } else {
            wikiContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Reveals the like/dislike buttons after delayMs, which callers set to the logo image's
     * animation duration so the buttons appear once the image has landed. bringToFront lifts the
     * container above later-added children, such as the image copy from animateCopyToLayout, and
     * requestLayout on the parent applies the new order.
     */
    private void scheduleFeedbackReveal(long delayMs) {
		if (feedbackContainer == null || !ConfigManager.getInstance().isLikeDislikeEnabled()) return;
		handler.postDelayed(() -> {
            // The posted reveal can run after the view state has changed, so missing buttons end
            // it quietly.
            if (likeButton == null || dislikeButton == null) return;
			likeButton.setVisibility(View.VISIBLE);
			dislikeButton.setVisibility(View.VISIBLE);
			AnimationUtils2.playAnimationsFilled(likeButton, 750, 0, new int[]{31}, new AnimationUtils2.AnimationSpec(0, 16));
			AnimationUtils2.playAnimationsFilled(dislikeButton, 750, 0, new int[]{31}, new AnimationUtils2.AnimationSpec(0, 16));
		}, delayMs);
		feedbackContainer.bringToFront();
		feedbackContainer.getParent().requestLayout();
	}

    /**
     * Awards hintsAmount a second time, which is what makes the total shown as double. The award
     * happens before the activity check, so the hints are kept even if the dialog can no longer be
     * displayed.
     */
    private void awardHintsAndShowRewardDialog() {
        User.getInstance().awardHints(hintsAmount);
		if (getActivity() == null) return;
		AchievementDialogs.showHintsAwarded(getActivity().getSupportFragmentManager(), hintsAmount);
    }
	/**
	 * Writes the hint arguments onCreateView reads back. Hints are awarded here only when
	 * isInjecting is false; newInstance passes true, so its dialog awards nothing at creation.
	 */
	protected static void putArgsAndAwardHints(Bundle bundle, int hintsAmount, boolean isInjecting, String rewardVideoSource, String interstitialFallbackSource) {
		bundle.putInt("hintsAmount", hintsAmount);
		bundle.putString("rewardVideoSource", rewardVideoSource);
		bundle.putString("interstitialFallbackSource", interstitialFallbackSource);
		if (!isInjecting) User.getInstance().awardHints(hintsAmount);
	}
	/**
	 * Builds the awarded-hints panel. It hides the panel when there are no hints, sets the
	 * guideline from a dimension resource, and plays an entrance animation that chains a second
	 * one when it ends. It also wires the doubling button to the rewarded-video flow.
	 */
	private void setupHintContainer(View rootView) {
		hintContainer = rootView.findViewById(R.id.hint_container);
        if (hintsAmount <= 0) {
            hintContainer.setVisibility(View.GONE);
            return;
        }

        if (guideline != null) {
            TypedValue outValue = new TypedValue();
            getResources().getValue(R.dimen.guide_line_percent, outValue, true);
            float percentage = outValue.getFloat();
            guideline.setGuidelinePercent(percentage);
        }

		hintsText = (LTextView) rootView.findViewById(R.id.hint_text);
		nextPackView = rootView.findViewById(R.id.next_pack_hint);

		hintContainer.setVisibility(View.VISIBLE);
		hintsText.setText("+" + hintsAmount);
        AnimationUtils2.playAnimationsNoOffset(hintContainer, 1000, new int[]{31}, new AnimationUtils2.AnimationSpec(0, 16));
        // getAnimation() relies on the playAnimationsNoOffset call just above having set an
        // animation on the container.
        hintContainer.getAnimation().setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                AnimationUtils2.playAnimationsNoOffset(hintContainer, 1000, new int[]{35, 50}, new AnimationUtils2.AnimationSpec(0, 20, new float[]{1.0f, 1.0f}, new float[]{0.9f, 0.9f}));
            }
        });

		if (nextPackView != null) {
	        if (getActivity() != null)  {
		        // The host must be a MainActivity for this cast to hold. Registering this dialog
		        // as the listener lets the ad manager report the result back here.
		        dialogHost = ((MainActivity)getActivity()).getAdManager();
                if (dialogHost != null) dialogHost.setRewardedListener(this);
	        }
			nextPackView.setVisibility(View.VISIBLE);
			// After the network check, a missing activity or ad manager goes to the fallback path.
			// With dialogHost null, that path awards the doubled hints without any ad.
			nextPackView.setOnClickListener(v -> AppUtils.runIfNetworkAvailable(getActivity(), () -> {
                if (getActivity() == null || getActivity().isFinishing() || dialogHost == null) {
					onRewardedVideoNotReady();
                } else {
					dialogHost.showRewardedVideo(hintsAmount, rewardVideoSource, this);
                }
            }));
		}
	}

	/**
	 * Creates the dialog for a solved logo. isInjecting is true, so no hints are awarded here.
	 * "isDaily" is never put, so Bundle.getBoolean reads it as false and the extra buttons are
	 * shown.
	 */
	public static CorrectAnswerDialog newInstance(LogoViewHolder viewHolder, Logo logo) {
        CorrectAnswerDialog dialog = new CorrectAnswerDialog();
        dialog.setViewHolder(viewHolder);

        Bundle bundle = new Bundle();
        bundle.putSerializable("logo", logo);
		putArgsAndAwardHints(bundle, logo.getAwardedHintsAmount(), true, "correct_answer", "correct_answer_fallback");

        dialog.setArguments(bundle);
        return dialog;
	}

    /**
     * dismissAllowingStateLoss lets this run even after the activity saved its state. The next
     * logo is scheduled with no delay unless the holder is a DailyChallengeHost.
     */
    private void dismissAndContinue() {
        dismissAllowingStateLoss();
        if (viewHolder != null && !(viewHolder instanceof DailyChallengeHost)) {
            viewHolder.scheduleNextLogo(0L);
        }
    }

	/**
	 * Measures the gap between the bottom of the feedback row (or the logo image when that row is
	 * hidden) and the top of the message text (or the next button). If the gap is shorter than the
	 * hint panel plus 30 dp, the panel switches to horizontal. Example: top 800, bottom 1100 gives
	 * 300; a 260 px panel plus 90 px (30 dp at density 3) needs 350, so it turns horizontal.
	 */
	private void adjustHintOrientation(ImageView logoImage) {
		if (hintsAmount <= 0 || ((LinearLayout)hintContainer).getOrientation() != LinearLayout.VERTICAL) return;
		int[] location = new int[2];
		int x1;
		if (feedbackContainer.getVisibility() == View.VISIBLE) {
			feedbackContainer.getLocationInWindow(location);
			x1 = location[1] + feedbackContainer.getHeight();
			Logger.debug(TAG, "Feedback Container Location 0 : " + location[0]);
			Logger.debug(TAG, "Feedback Container Location 1 : " + location[1]);
		} else {
			logoImage.getLocationInWindow(location);
			x1 = location[1] + logoImage.getHeight();
			Logger.debug(TAG, "ImageView Location 0 : " + location[0]);
			Logger.debug(TAG, "ImageView Location 1 : " + location[1]);
		}
		int y1;
		if (puzzleToGoText.getVisibility() == View.VISIBLE) {
			puzzleToGoText.getLocationInWindow(location);
			y1 = location[1];
			Logger.debug(TAG, "Puzzle To GO Location 0 : " + location[0]);
			Logger.debug(TAG, "Puzzle To GO Location 1 : " + location[1]);
		} else {
			nextButton.getLocationInWindow(location);
			y1 = location[1];
			Logger.debug(TAG, "Next Button Location 0 : " + location[0]);
			Logger.debug(TAG, "Next Button Location 1 : " + location[1]);
		}

		// Window positions are 0 for views not yet laid out, so the check is skipped until both
		// edges are real.
		if (x1 > 0 && y1 > 0) {
			int availableHeight = y1 - x1;
			int hintContainerHeight = hintContainer.getHeight();

			float x2 = AppUtils.dpToPx(30);
			if (availableHeight < hintContainerHeight + x2) {
				// Change Orientation
				((LinearLayout)hintContainer).setOrientation(LinearLayout.HORIZONTAL);
			}

			Logger.debug(TAG, "Top Location : " + x1);
			Logger.debug(TAG, "Bottom Location : " + y1);
			Logger.debug(TAG, "Available Height : " + availableHeight);
			Logger.debug(TAG, "Hint container Height : " + hintContainerHeight);
			Logger.debug(TAG, "Extra space : " + x2);
		}
	}
	/**
	 * Stops the pulse animation and shows twice the base amount, for example +10 for 5. The
	 * doubling button becomes unclickable and activated with the doubled icon, so the reward
	 * cannot be asked for twice.
	 */
	private void showDoubledHints() {
		hintContainer.clearAnimation();
		hintsText.setText("+" + hintsAmount * 2);
		if (nextPackView != null) {
			nextPackView.setClickable(false);
			nextPackView.setActivated(true);
			((LTextView) nextPackView).setCompoundDrawablesWithIntrinsicBounds(DrawableIds.ic_hints_doubled, 0, 0, 0);
		}
	}
	/**
	 * Visibility follows the mobile-services config flag; a click opens Google Play through a new
	 * IapManager for the current activity.
	 */
	private void setupGooglePlayButton() {
		googlePlayButton.setVisibility(ConfigManager.getInstance().isGoogleMobileServicesEnabled() ? View.VISIBLE : View.GONE);
		googlePlayButton.setOnClickListener(v -> new IapManager(this.getActivity()).openGooglePlay());
	}
	/**
	 * The buttons start INVISIBLE so they keep their space while the logo animates, and
	 * scheduleFeedbackReveal shows them later. The tags set here are the strings
	 * onLikeDislikeClicked compares against.
	 */
	private void setupLikeDislikeButtons() {
		if (feedbackContainer == null || !ConfigManager.getInstance().isLikeDislikeEnabled()) return;
		feedbackContainer.setVisibility(View.VISIBLE);
		likeButton.setVisibility(View.INVISIBLE);
		likeButton.setTag("like_button");
		likeButton.setOnClickListener(this::onLikeDislikeClicked);
		dislikeButton.setVisibility(View.INVISIBLE);
		dislikeButton.setTag("dislike_button");
		dislikeButton.setOnClickListener(this::onLikeDislikeClicked);

		// Without an image there is no slide animation to wait for, so reveal the buttons at once
		if (!logo.hasImage()) scheduleFeedbackReveal(0);
    }
	/**
	 * Picks the text under the logo, and does nothing in multiple-choice mode. With no pack left
	 * to unlock it tries the percentile. Example: 7 answers remaining and enough logos solved
	 * gives the percentile, while 10 remaining gives the locked message.
	 */
	private void updateUnlockMessage() {
		// Set up locked message
		if (ConfigManager.getInstance().isMultipleChoiceMode()) {
			return;
		}
		if (nextPack == null) {
			showUserPercentile();
			return;
		}
		int unlockRemainingCount = nextPack.getUnlockRemainingAnswersCount();
		// The percentile is shown only when at least 4 answers remain (but not exactly 10)
		// and the daily puzzle unlock amount has been reached
		if (unlockRemainingCount < 4 || unlockRemainingCount == 10 || User.getInstance().getSpStats().getLogosSolved() < ConfigManager.getInstance().getDailyPuzzleUnlockAmount()) {
			showDailyPuzzleLockedMessage();
		} else {
			showUserPercentile();
		}
	}
	/**
	 * The host activity must implement RateUsController.Host. A click opens the rate dialog and
	 * sets its listener: dismissing that dialog also dismisses this one, and rating fades the
	 * button out over 500 ms after 100 ms, then removes it from layout.
	 */
	private boolean setupRateUsButton() { // return true when google play button can be shown instead of rate-us
		if (!ConfigManager.getInstance().isRateUsButtonEnabled() || getActivity() == null) {
			rateUsButton.setVisibility(View.GONE);
			return true;
		}
		final RateUsController rateUsController = ((RateUsController.Host)getActivity()).getRateUsController();
		if (!rateUsController.isRateUsDue(User.getInstance().getSpStats().getLogosSolved())) {
			rateUsButton.setVisibility(View.GONE);
			return true;
		}

		rateUsButton.setVisibility(View.VISIBLE);
		rateUsButton.setOnClickListener(v -> {
			rateUsController.showRateDialog("correct_answer_dialog");
			rateUsController.setListener(new RateUsController.RateUsListener() {
				@Override
				public void onShown() {}

				@Override
				public void onDismissed() {
					dismiss();
				}

				@Override
				public void onRated() {
					rateUsButton.animate().alpha(0.0f).setDuration(500).setStartDelay(100).setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							rateUsButton.setVisibility(View.GONE);
						}
					}).start();
				}
			});
		});
		return false;
	}
	/**
	 * Picks one of three tips for each text view independently. nextInt(3) matches the array
	 * length, so adding a tip also means changing the bound.
	 */
	private void setupRandomMessages() {
		String[] tipsTwos = new String[] {
				Strings.getString(R.string.txt_tipstwo_one),
				Strings.getString(R.string.txt_tipstwo_three),
				Strings.getString(R.string.txt_tipstwo_two),
		};

		String[] tipOnes = new String[] {
				Strings.getString(R.string.txt_tipsone_one),
				Strings.getString(R.string.txt_tipsone_two),
				Strings.getString(R.string.txt_tipsone_three),
		};

		tipTextOne.setText(tipOnes[new Random().nextInt(3)]);
		tipTextTwo.setText(tipsTwos[new Random().nextInt(3)]);
	}

	/**
	 * Shows nothing when the current type has no stats or the percentile is not above zero.
	 * Otherwise the percentile is written if enabled, then the rank when the rank mode is 1, or 2
	 * with its rank or percentile threshold met. Both write the same view, so the rank message
	 * replaces the percentile one.
	 */
	private void showUserPercentile() {
		int mTypeId = Game.getTypeId();
		PackTypeStats spTypeStats = Game.packTypesStatsViewModel.getTypeStats(mTypeId);
		if (spTypeStats == null) return;
		int userAnswers = Game.answers.getTypeAnswersCount(mTypeId);
		double userPercentile = spTypeStats.calculateUserPercentile(userAnswers);
		int userRank = (int) spTypeStats.calculateUserRank(userAnswers);

		if(userPercentile > 0) {
			//Round down to 2 decimal places
			DecimalFormat decimalFormat = new DecimalFormat("#0.00");
			// Rounding down keeps, for example, 12.349 as "12.34" rather than "12.35".
			decimalFormat.setRoundingMode(RoundingMode.DOWN);
			if(ConfigManager.getInstance().isUserPercentileEnabled()) {
				String message = Strings.getString(R.string.user_percentile_message).replace("[type_name]",Game.packTypesViewModel.getNameById(mTypeId)).replace("[user_percentile]", "<b>" + decimalFormat.format(userPercentile) + "</b>");
				puzzleToGoText.setText(Html.fromHtml(message));
				puzzleToGoText.setVisibility(View.VISIBLE);
			}
			boolean showUserRank = false;
			if (ConfigManager.getInstance().getUserRankEnabled() == 2) {
				//Dynamic Mode : show when rank <= getUserRankMinShowRank() OR percentile >= getUserRankMinShowPercentile()
				showUserRank = userRank <= ConfigManager.getInstance().getUserRankMinShowRank() || userPercentile >= ConfigManager.getInstance().getUserRankMinShowPercentile();
			}

			//Show user rank
			if (ConfigManager.getInstance().getUserRankEnabled() == 1  || showUserRank) {
				// Uses the default locale's grouping, so a rank of 12345 may read "12,345".
				String userRankStr = NumberFormat.getIntegerInstance().format(userRank);
				String message = Strings.getString(R.string.user_rank_message).replace("[user_rank]", "<b>" + userRankStr + "</b>")
						.replace("[user_rank_total]", "<b>" + spTypeStats.getTotal() + "</b>");
				puzzleToGoText.setText(Html.fromHtml(message));
				puzzleToGoText.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected int getThemeResId() { return StyleIds.DialogTheme; }

	/**
	 * Used when the root is not a RelativeLayout. The destination starts shifted by the vertical
	 * distance to the source and slides back to its own place after 300 ms. Example: source at y
	 * 400 and destination at y 250 give an offset of -150, so it starts 150 px lower, at the
	 * source's height.
	 */
	public void slideViewIntoPlace(final ImageView source, final ImageView destination) {
		if(source != null && destination!=null && getContext() != null) {
			if (source.getDrawable() == null) return;
			int[] sourceLocation = new int[2];
			source.getLocationInWindow(sourceLocation);

			int[] destinationLocation = new int[2];
			destination.getLocationInWindow(destinationLocation);
			int offset =  destinationLocation[1] - sourceLocation[1];
			TranslateAnimation animation = new TranslateAnimation(0, 0, -offset, 0);
			animation.setStartOffset(300);
            AnimationUtils2.playAnimationSetNoOffset(destination, 1000, new int[]{34}, animation);
			scheduleFeedbackReveal(destination.getAnimation().getDuration());
		}
	}

	/**
	 * Adds a copy of the source bitmap to the root layout and moves it to the destination. The
	 * copy is sized to the source plus twice its window offset and padded by that offset, which
	 * places the bitmap at the source's window position while the layout starts at the window
	 * origin. Example: a 200x200 source at (40,300) gives a 280x800 view; a destination at
	 * (100,500) moves it by (60,200).
	 */
	public void animateCopyToLayout(final RelativeLayout layout, final ImageView source, final ImageView destination) {
		if(layout != null && source != null && destination != null && getContext() != null) {
			if (source.getDrawable() == null) return;
			ImageView copiedImage = new ImageView(getContext());

			// The source drawable must be a BitmapDrawable, or this cast throws.
			Bitmap bitmapOriginal = ((BitmapDrawable) source.getDrawable()).getBitmap();
			if(bitmapOriginal != null) {
				copiedImage.setImageBitmap(bitmapOriginal);
			}

			int[] widthAndHeight = new int[2];
			int[] location = new int[2];

			source.getLocationInWindow(location);
			int[] destinationLocation = new int[2];
			destination.getLocationInWindow(destinationLocation);

			widthAndHeight[0] = source.getWidth() + location[0] * 2;
			widthAndHeight[1] = source.getHeight() + location[1] * 2;

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(widthAndHeight[0], widthAndHeight[1]);
			copiedImage.setPadding(location[0], location[1], location[0], location[1]);
			layout.addView(copiedImage, lp);

			TranslateAnimation animation = new TranslateAnimation(0, destinationLocation[0] - location[0], 0, destinationLocation[1] - location[1]);
            AnimationUtils2.playAnimationSetNoOffset(copiedImage, 1000, new int[]{34}, animation);
			scheduleFeedbackReveal(copiedImage.getAnimation().getDuration());
		}
	}
	/**
	 * Registered with the view holder as its image callback. It waits for one layout pass when the
	 * holder's image view has no size yet, because the copy needs its width and height.
	 */
	public void setupLogoImageOnLayout() {
		if (viewHolder == null) return;
		final ImageView destination = (ImageView) rootView.findViewById(R.id.dialog_cha_logo_image);

		if (viewHolder.answerOptionHeight() != null) {
			if (viewHolder.answerOptionHeight().getWidth() != 0 && viewHolder.answerOptionHeight().getHeight() != 0) {
				setLogoImage(destination, viewHolder);
			} else {
				AppUtils.addOnGlobalLayoutOnce(viewHolder.answerOptionHeight(), () -> setLogoImage(destination, viewHolder));
			}

		}
	}

	/**
	 * Gives the destination the holder image's bitmap and size. After the destination is laid out,
	 * it fixes the hint panel's orientation and then picks an animation by root type: a
	 * RelativeLayout root gets the moving copy, any other root gets the slide.
	 */
	public void setLogoImage(final ImageView destination, final LogoViewHolder activeViewHolder) {
		BitmapDrawable bitmapd = (BitmapDrawable) activeViewHolder.answerOptionHeight().getDrawable();
		if (bitmapd != null) {
			destination.setImageBitmap(bitmapd.getBitmap());
		}

		ViewGroup.LayoutParams params = destination.getLayoutParams();

		params.width = activeViewHolder.answerOptionHeight().getWidth();
		params.height = activeViewHolder.answerOptionHeight().getHeight();

		destination.setLayoutParams(params);
		AppUtils.addOnGlobalLayoutOnce(destination, () -> {
            if (activeViewHolder.answerOptionHeight() != null)
            {
                adjustHintOrientation(destination);
                if (rootView instanceof RelativeLayout) {
                    animateCopyToLayout((RelativeLayout) rootView, activeViewHolder.answerOptionHeight(), destination);
                }
                else {
                    slideViewIntoPlace(activeViewHolder.answerOptionHeight(), destination);
                }
            }
        });
	}

	/**
	 * Not cancelable, so outside touches do nothing. Back is handled by the custom dialog in
	 * onCreateDialog.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, StyleIds.DialogStyle);
		setThemeResId(StyleIds.DialogTheme);
		setCancelable(false);
	}

	/**
	 * Without a holder or activity the default dialog is used, and onCreateView then dismisses it.
	 * Back is ignored in multiple-choice mode. Otherwise back dismisses and shows the holder's
	 * solved view instead of scheduling the next logo.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (viewHolder == null || getActivity() == null) {
			return super.onCreateDialog(savedInstanceState);
		}
		return new Dialog(getActivity(), this.getTheme()) {
			@Override
			public void onBackPressed() {
				if (ConfigManager.getInstance().isMultipleChoiceMode()) {
					return;
				}
				dismissAllowingStateLoss();
				notifyDismissed();
			}
		};
	}

	/**
	 * The order matters. Arguments are read before any setup method uses them, the message text is
	 * hidden before the setup code decides whether to show it, and the entrance animations for
	 * optional views run only after their visibility is final. A missing holder dismisses, records
	 * the error and returns no view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		CrashReporter.log2("CorrectAnswerDialog", "OnCreateView");
		if (viewHolder == null) {
			dismissAllowingStateLoss();
			FirebaseCrashlytics.getInstance().recordException(new IllegalStateException(this + " : LogoViewHolder instance is null"));
			return null;
		}

        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

		// Retrieve layout
        Logo mLogo = logo = (Logo) this.getArguments().getSerializable("logo");
        isDaily = getArguments().getBoolean("isDaily");
		hintsAmount = getArguments().getInt("hintsAmount");
		rewardVideoSource = getArguments().getString("rewardVideoSource");
		interstitialFallbackSource = getArguments().getString("interstitialFallbackSource");
		// Read fresh each time the view is created, so the unlock message reflects the pack state
		// at that moment.
		nextPack = Game.packs.getNextPackToUnlock();
		rootView = inflater.inflate(R.layout.dialog_correct_answer, container, false);
		logoImage = rootView.findViewById(R.id.dialog_cha_shine_image);
		gradientBackground = rootView.findViewById(R.id.dialog_cha_gradient_bg);
		tipTextOne = rootView.findViewById(R.id.dialog_cha_tip_txt_one);
		tipTextTwo = rootView.findViewById(R.id.dialog_cha_tip_txt_two);
		titleText = rootView.findViewById(R.id.dialog_cha_title_text);
		hintsIcon = rootView.findViewById(R.id.hint_icon);
		guideline = rootView.findViewById(R.id.gd_for_hint_container);
		hintsLabel = rootView.findViewById(R.id.hint_text);
		puzzleToGoText = rootView.findViewById(R.id.dialog_cha_puzzle_to_go_text);
		rateUsButton = rootView.findViewById(R.id.dialog_cha_rate_us_button);
		googlePlayButton = rootView.findViewById(R.id.googlePlayButton);
		nextButton = rootView.findViewById(R.id.next_lgo_button);
		feedbackContainer = rootView.findViewById(R.id.fb_container);
		likeButton = rootView.findViewById(R.id.like_button);
		dislikeButton = rootView.findViewById(R.id.dislike_button);
		wikiContainer = rootView.findViewById(R.id.wiki_label_container);
		wikiImage = rootView.findViewById(R.id.wiki_label_image);
        wikiText = rootView.findViewById(R.id.wiki_label_txt);
		puzzleToGoText.setVisibility(View.GONE);

		// Hands the holder the callback that starts the logo copy and animation; onDestroyView
		// clears it.
		viewHolder.setImageView(this::setupLogoImageOnLayout);
		titleText.setText(mLogo.getName().toUpperCase());

		if (gradientBackground != null) {
			Drawable img = gradientBackground.getDrawable();
			if(img instanceof GradientDrawable) {
				int[] colors = {Strings.getColor(ColorIds.dialog_gradient_center), Strings.getColor(ColorIds.dialog_gradient_edge)};
				GradientDrawable rs = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
				rs.setGradientType(GradientDrawable.RADIAL_GRADIENT);
				// The radius is half the larger screen side; for example, 1080x2340 gives 1170.
				rs.setGradientRadius((AppConfig.getInstance().getScreenWidth() > AppConfig.getInstance().getScreenHeight() ? AppConfig.getInstance().getScreenWidth() : AppConfig.getInstance().getScreenHeight()) / 2);
				rs.setGradientCenter(0.5f, 0.5f);
				gradientBackground.setImageDrawable(rs);
			}
		}
		if (logoImage != null) {
			// The shine image loads asynchronously, so the callback checks the activity again
			// before touching the view.
			AppUtils.loadResourceImageAsync(DrawableIds.correct_answer_shine, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
					if (getActivity() == null) return;
					logoImage.setImageBitmap(bitmap);
					AnimationUtils2.scaleToFill(logoImage);
					AnimationUtils2.playAnimationsNoOffset(logoImage, 12500, new int[]{30, 50}, new AnimationUtils2.AnimationSpec(2, 18));
				}
			});
		}
		setupRandomMessages();
		setupHintContainer(rootView);

		nextButton.setOnClickListener((v) -> {
			//Disable multiple clicks
			v.setClickable(false);
			dismissAndContinue();
		});

		// Daily dialogs skip the unlock message, wiki, feedback and store buttons.
		if (!isDaily) {
			setupExtraButtons();
		} else {
			puzzleToGoText.setVisibility(View.GONE);
		}

		AnimationUtils2.playAnimationsFilled(tipTextOne, 1000, 250, new int[]{32}, new AnimationUtils2.AnimationSpec(0, 16));
		AnimationUtils2.playAnimationsFilled(tipTextTwo, 1000, 750, new int[]{32}, new AnimationUtils2.AnimationSpec(0, 16));
		AnimationUtils2.playAnimationsFilled(nextButton, 1000, 210, new int[]{}, new AnimationUtils2.AnimationSpec(3, 16));
		if (puzzleToGoText.getVisibility() == View.VISIBLE) {
			AnimationUtils2.playAnimationsFilled(puzzleToGoText, 1000, 200, new int[]{}, new AnimationUtils2.AnimationSpec(3, 16));
		}
		if (rateUsButton.getVisibility() == View.VISIBLE) {
			AnimationUtils2.playAnimationsFilled(rateUsButton, 1000, 220, new int[]{}, new AnimationUtils2.AnimationSpec(3, 16));
		}
		if (googlePlayButton.getVisibility() == View.VISIBLE) {
			AnimationUtils2.playAnimationsFilled(googlePlayButton, 1000, 230, new int[]{}, new AnimationUtils2.AnimationSpec(3, 16));
		}
		return rootView;
	}

	/**
	 * Clears the holder's callback and every pending handler task, so nothing touches views after
	 * they are gone.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (viewHolder != null) viewHolder.setImageView(null);
		if (handler != null) handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Completes an award that was deferred when an interstitial replaced the rewarded video.
	 * Clearing the flag makes this happen only once.
	 */
	@Override
	public void onResume() {
		super.onResume();
        if (rewardPending) {
			awardHintsAndShowRewardDialog();
            showDoubledHints();
            rewardPending = false;
        }
	}

	/**
	 * Only the display changes here; this method awards no hints.
	 */
	@Override
	public void onRewardedVideoCompleted() {
		showDoubledHints();
	}

	public void notifyDismissed() {
		if (viewHolder != null) viewHolder.showSolvedView();
	}

	/**
	 * Toggles the pressed button and logs a like or dislike only when addLikedAndDislikedLogo
	 * returns true. The dialog then closes 100 ms later through the shared handler.
	 */
	public void onLikeDislikeClicked(View v) {
		if (likeInProgress) return;
		else likeInProgress = true;
		v.setSelected(!v.isSelected());
		if (logo.addLikedAndDislikedLogo()) {
			if (v.getTag().toString().equals("like_button")) AppState.logLike(logo.getLid());
			else if (v.getTag().toString().equals("dislike_button")) AppState.logDislike(logo.getLid());
		}
		handler.postDelayed(() -> dismissAndContinue(), 100);
	}
	/**
	 * Before the daily puzzle unlocks, it counts the logos left to unlock it; for example, an
	 * amount of 30 with 22 solved shows 8. Otherwise it shows the next pack's remaining answers
	 * and name. With neither, the text stays hidden.
	 */
	protected void showDailyPuzzleLockedMessage() {
		if (User.getInstance().getSpStats().getLogosSolved() < ConfigManager.getInstance().getDailyPuzzleUnlockAmount()	&& ConfigManager.getInstance().isDailyPuzzleEnabled()) {
			puzzleToGoText.setVisibility(View.VISIBLE);
			puzzleToGoText.setText(getResources().getString(R.string.txt_puzzle_to_go)
					.replace("[logos_left]", ConfigManager.getInstance().getDailyPuzzleUnlockAmount() - User.getInstance().getSpStats().getLogosSolved() + "")
					.replace("[next_pack]", getResources().getString(R.string.daily_puzzle_string)));
		} else if (nextPack != null) {
			puzzleToGoText.setVisibility(View.VISIBLE);
			puzzleToGoText.setText(getResources().getString(R.string.txt_puzzle_to_go)
					.replace("[logos_left]", nextPack.getUnlockRemainingAnswersCount() + "")
					.replace("[pack_name]", nextPack.getName())
					.replace("[next_pack]", nextPack.getName()));
		}
	}
	/**
	 * Awards and shows the doubled hints at once when there is no ad manager or no interstitial
	 * was shown. Otherwise the award waits for the next onResume.
	 */
	@Override
	public void onRewardedVideoNotReady() {
		if (dialogHost == null || !dialogHost.showInterstitialCounted(interstitialFallbackSource)) {
			awardHintsAndShowRewardDialog();
			showDoubledHints();
		} else {
			rewardPending = true;
		}
	}
}
