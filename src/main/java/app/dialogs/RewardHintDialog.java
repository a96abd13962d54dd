/*
 * Full-screen reward dialog that announces a hint grant with an animated header, image, texts and
 * continue button, and can offer to double the hints through a rewarded video. putHintArguments
 * stores the amount and the ad sources and may grant the base hints at that point. onCreateView
 * reads these back and builds and animates the view, and bindContentText sets up the hint block
 * and registers the dialog with the activity's ad manager. A completed video only updates the
 * display, while an unavailable video falls back to an interstitial. If no interstitial is shown,
 * the extra hints are granted at once; otherwise rewardPending defers the grant to onResume.
 */
package app.dialogs;

import app.ads.AdManager;
import app.config.AppConfig;
import app.context.AnalyticsEvents;
import app.context.ButtonStyles;
import app.context.ColorIds;
import app.context.DimenRes;
import app.context.DrawableIds;
import app.context.PrimaryResourceIds;
import app.context.ResourceIds;
import app.context.StyleIds;
import app.core.AnimationUtils2;
import app.core.SoundManager;
import app.core2.AppUtils;
import app.core2.Logger;
import app.core2.SimpleAnimationListener;
import app.core2.Strings;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;

import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.views.LTextView;
import com.telvevel.logocore.views.MainActivity;

public abstract class RewardHintDialog extends QueuedDialogFragment implements AdManager.RewardedListener {

    // Views
    protected View rootView;
    protected TextView headerView;
    protected TextView titleView;
    protected TextView subtitleView;
    protected TextView continueButton;
    protected ImageView imageView;
    protected ImageView iconView;

    private Guideline topGuideline;
    private Guideline bottomGuideline;

    protected View hintContainer;
    protected View hintButton;
    protected TextView amountText;

    // Data
    private int hintsAmount = 0;
    /**
     * Set when an interstitial was shown instead of the video; onResume then grants and shows the
     * doubled hints once and clears it.
     */
    private boolean rewardPending;

    /**
     * The ad manager from the hosting MainActivity; it stays null when the activity or its manager
     * is missing, and then clicks take the fallback path.
     */
    private AdManager host;
    /**
     * Replaced in onCreateView by whatever the arguments hold.
     */
    private String rewardVideoSource = "";
    private String interstitialFallbackSource = "";

    /**
     * Grants another hintsAmount to the user and, if the fragment is still attached, shows the
     * hints-awarded dialog; it is called on both fallback paths together with applyDoubledHints.
     */
    private void showButton() {
        User.getInstance().awardHints(hintsAmount);
        if(getActivity() != null) {
            AchievementDialogs.showHintsAwarded(getActivity().getSupportFragmentManager(), hintsAmount);
        }
    }

    /**
     * Static helper for subclasses building their arguments. Unless alreadyAwarded is true, it
     * grants the base hints right away, before the dialog is shown, so the only grant made inside
     * this class is the doubling bonus in showButton.
     */
    protected static void putHintArguments(Bundle args, int hintsAmount, boolean alreadyAwarded, String rewardVideoSource, String interstitialFallbackSource) {

        args.putInt("hintsAmount", hintsAmount);
        args.putString("rewardVideoSource", rewardVideoSource);
        args.putString("interstitialFallbackSource", interstitialFallbackSource);

        if(!alreadyAwarded) {
            User.getInstance().awardHints(hintsAmount);
        }
    }

    /**
     * Relies on rootView and the guidelines found in onCreateView. When hintsAmount is zero or
     * negative, the hint block is hidden and nothing else is set up, including the ad listener.
     */
    private void bindContentText() {

        hintContainer = rootView.findViewById(ResourceIds.hintContainer);

        if(hintsAmount <= 0) {
            hintContainer.setVisibility(View.GONE);
            return;
        }

        // set guidelines
        if(topGuideline != null) {
            // The guideline positions come from float dimension resources and are applied as
            // fractions of the parent.
            TypedValue typedValue = new TypedValue();
            getResources().getValue(DimenRes.hintTopGuideline, typedValue, true);
            float marginTop = typedValue.getFloat();
            topGuideline.setGuidelinePercent(marginTop);
        }

        if(bottomGuideline != null) {
            TypedValue typedValue = new TypedValue();
            getResources().getValue(DimenRes.hintBottomGuideline, typedValue, true);
            float marginBottom = typedValue.getFloat();
            bottomGuideline.setGuidelinePercent(marginBottom);
        }


        amountText = rootView.findViewById(ResourceIds.hintAmountText);
        hintButton = rootView.findViewById(ResourceIds.doubleHintsButton);

        hintContainer.setVisibility(View.VISIBLE);
        // Shows the base amount, for example +5 for five hints.
        amountText.setText("+" + hintsAmount);

        RewardHintDialog self = this;
        // Runs after the first layout pass, when the heights and positions used by
        // adjustLayoutOrientation are known.
        AppUtils.addOnGlobalLayoutOnce(hintContainer, () -> {
            self.adjustLayoutOrientation();
        });

        // apply animations to hint view
        AnimationUtils2.playAnimationsNoOffset(
            hintContainer,
            1000,
            new int[]{ 31 },
            new AnimationUtils2.AnimationSpec(0, 16)
        );

        // pulse the hint view once it has appeared
        hintContainer.getAnimation().setAnimationListener(new SimpleAnimationListener() {
             @Override
             public void onAnimationEnd(Animation animation) {
                 // This listener is attached to the entry animation that the call above leaves on
                 // hintContainer, so that call must stay first; when the animation ends, the pulse
                 // animation starts on the same view.
                 AnimationUtils2.playAnimationsNoOffset(
                     hintContainer,
                     1000,
                     new int[]{ 35, 50 },
                     new AnimationUtils2.AnimationSpec(
                         0,
                         20,
                         new float[]{ 1.0f, 1.0f },
                         new float[]{ 0.9f, 0.9f }
                     )
                 );
             }
         });

        // Layouts without the doubling button stop here, so no ad listener is registered and no
        // click handler is set.
        if (hintButton == null) {
            return;
        }

        // get ad host
        if(getActivity() != null) {
            // The hosting activity must be a MainActivity, or this cast throws.
            host = ((MainActivity)getActivity()).getAdManager();
            if(host != null) {
                // Lets the ad manager call back into this dialog when the video completes or
                // cannot be shown.
                host.setRewardedListener(this);
            }
        }

        // apply visibility
        hintButton.setVisibility(View.VISIBLE);

        // show a rewarded video on click, or fall back when it is not possible
        hintButton.setOnClickListener(view -> {
            // The work runs through runIfNetworkAvailable. Inside it, a detached or finishing
            // activity or a missing ad manager takes the fallback path instead of the video.
            AppUtils.runIfNetworkAvailable(self.getActivity(), () -> {
                if (self.getActivity() != null && !self.getActivity().isFinishing() && host != null) {
                    host.showRewardedVideo(hintsAmount, rewardVideoSource, self);
                } else {
                    self.onRewardedVideoNotReady();
                }
            });
        });
    }

    /**
     * In a vertical hint layout, switches the block to horizontal when it does not fit between the
     * bottom guideline and the continue button.
     */
    private void adjustLayoutOrientation() {

        if(hintsAmount <= 0) {
            return;
        }

        if(bottomGuideline == null) {
            return;
        }

        // only applies to a vertical hint layout
        int orientation = ((LinearLayout)hintContainer).getOrientation();
        if (orientation != LinearLayout.VERTICAL) {
            return;
        }

        int topLocation = bottomGuideline.getTop();
        Logger.debug("BasicDialog", "ImageView Bottom Location : " + topLocation);

        // bottomLocation stays 0 when the continue button is not visible, which makes the check
        // below return early.
        int bottomLocation = 0;
        if(continueButton.getVisibility() == View.VISIBLE) {
            int[] location = new int[2];
            continueButton.getLocationInWindow(location);
            bottomLocation = location[1];
            Logger.debug("BasicDialog", "Continue Button Location 0 : " + location[0]);
            Logger.debug("BasicDialog", "Continue Button Location 1 : " + location[1]);
        }

        // A zero or negative position on either side is treated as unusable, and the orientation
        // is left unchanged.
        if (topLocation <= 0 || bottomLocation <= 0) {
            return;
        }

        // calculate the available space
        int spaceAvailable = bottomLocation - topLocation;
        int hintContainerHeight = hintContainer.getHeight();
        float padding = AppUtils.dpToPx(30);
        float spaceRequired = hintContainerHeight + padding;

        if (spaceAvailable < spaceRequired) {
            ((LinearLayout)hintContainer).setOrientation(LinearLayout.HORIZONTAL);
        }

        Logger.debug("BasicDialog", "Top Location : " + topLocation);
        Logger.debug("BasicDialog", "Bottom Location : " + bottomLocation);
        Logger.debug("BasicDialog", "Available Height : " + spaceAvailable);
        Logger.debug("BasicDialog", "Hint container Height : " + hintContainerHeight);
        Logger.debug("BasicDialog", "Extra space : " + padding);
    }

    /**
     * Changes only the display: the text shows the doubled amount, for example +10 for five hints,
     * and the button is locked in its activated style so it cannot be pressed again.
     */
    private void applyDoubledHints() {

        // remove the animation so the updated styling
        // applies immediately
        hintContainer.clearAnimation();
        // amountText is only assigned in bindContentText after the zero-amount check, so this
        // method must only run once the hint block has been bound.
        amountText.setText("+" + (hintsAmount * 2));
        
        // disable button and apply selected state style
        if(hintButton != null) {
            hintButton.setClickable(false);
            hintButton.setActivated(true);
            ((LTextView) hintButton).applyTextAppearance(ButtonStyles.activated);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Without arguments the amount stays 0, which hides the hint block, and the sources stay
        // as empty strings.
        if(getArguments() != null) {
            hintsAmount = getArguments().getInt("hintsAmount");
            rewardVideoSource = getArguments().getString("rewardVideoSource");
            interstitialFallbackSource = getArguments().getString("interstitialFallbackSource");
        }

        // The layout must provide header, subtitle, description, icon and continueButton views,
        // which are used below without null checks; the image, guidelines, background and bottom
        // image are optional.
        rootView = inflater.inflate(PrimaryResourceIds.rewardHintDialog, container, false);

        headerView = rootView.findViewById(ResourceIds.header);
        imageView = rootView.findViewById(ResourceIds.image);
        // The title field is bound to the subtitle id, and the subtitle field to the description
        // id.
        titleView = rootView.findViewById(ResourceIds.subtitle);
        subtitleView = rootView.findViewById(ResourceIds.description);
        iconView = rootView.findViewById(ResourceIds.icon);
        continueButton = rootView.findViewById(ResourceIds.continueButton);

        topGuideline = rootView.findViewById(ResourceIds.topGuideline);
        bottomGuideline = rootView.findViewById(ResourceIds.bottomGuideline);

        // replace the background with a radial gradient covering the screen
        ImageView backgroundImage = rootView.findViewById(ResourceIds.background);
        // Only a background whose drawable is already a GradientDrawable is replaced.
        if(backgroundImage != null && backgroundImage.getDrawable() instanceof GradientDrawable) {
            int colorPrimary = Strings.getColor(ColorIds.gradientStart);
            int colorSecondary = Strings.getColor(ColorIds.gradientEnd);
            int[] colors = new int[]{colorPrimary, colorSecondary};
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
            gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
            // The radius is half of the longer screen side; for example, a 1080 by 1920 screen
            // gives 960 pixels, centred on the view.
            int gradientRadius = (AppConfig.getInstance().getScreenWidth() > AppConfig.getInstance().getScreenHeight()) ? AppConfig.getInstance().getScreenWidth() : AppConfig.getInstance().getScreenHeight();
            gradientRadius = gradientRadius / 2;
            gradientDrawable.setGradientRadius(gradientRadius);
            gradientDrawable.setGradientCenter(0.5f, 0.5f);
            backgroundImage.setImageDrawable(gradientDrawable);
        }

        ImageView bottomImage = rootView.findViewById(ResourceIds.bottomImage);
        if(bottomImage != null) {

            AppUtils.loadResourceImageAsync(DrawableIds.bottomImage, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String url, View view, Bitmap image) {

                    // The image loads asynchronously, so the callback leaves the views alone once
                    // the fragment is detached.
                    if(getActivity() == null) {
                        return;
                    }

                    bottomImage.setImageBitmap(image);
                    AnimationUtils2.scaleToFill(bottomImage);
                    AnimationUtils2.playAnimationsNoOffset(
                        bottomImage,
                        12500,
                        new int[]{ 30, 50 },
                        new AnimationUtils2.AnimationSpec(2, 18)
                    );
                }
            });
        }

        if(imageView != null) {
            AppUtils.loadResourceImageView(DrawableIds.dialogImage, imageView);
        }

        // load header background
        AppUtils.loadResourceImageAsync(DrawableIds.headerBackground, new SimpleImageLoadingListener() {

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                if (getActivity() == null) {
                    return;
                }

                AppUtils.setBackgroundBitmap(headerView, bitmap);
            }
        });

        // Must run after the views and guidelines above are found, since it reads rootView, the
        // guidelines and, through adjustLayoutOrientation, continueButton.
        bindContentText();

        // apply button click listener
        RewardHintDialog self = this;
        continueButton.setOnClickListener(view -> self.dismissAllowingStateLoss());

        // apply animations to image view
        if (imageView != null) {
            AppUtils.addOnGlobalLayoutOnce(imageView, () -> {
                // The height used in moveFrom is only known after layout, which is why this waits
                // for the global-layout callback.
                float[] moveFrom = new float[]{0, self.imageView.getHeight()};
                AnimationUtils2.playAnimationsFilled(
                    self.imageView,
                    300,
                    800,
                    new int[]{34},
                    new AnimationUtils2.AnimationSpec(3, 16),
                    new AnimationUtils2.AnimationSpec(1, 20, moveFrom)
                );
            });
        }

        // apply animations to header
        AnimationUtils2.playAnimationsNoOffset(
            headerView,
            1000,
            new int[]{ 31 },
            new AnimationUtils2.AnimationSpec(0, 16
            )
        );

        // apply animations to title
        AnimationUtils2.playAnimationsFilled(
            titleView,
            500,
            500,
            new int[]{ 34 },
            new AnimationUtils2.AnimationSpec(1, 21
            )
        );

        // apply animation to subtitle
        AnimationUtils2.playAnimationsNoOffset(
            subtitleView,
            1000,
            new int[]{ 31 },
            new AnimationUtils2.AnimationSpec(0, 16
            )
        );

        // apply animation to icon
        AnimationUtils2.playAnimationsNoOffset(
            iconView,
            1000,
            new int[]{ 31 },
            new AnimationUtils2.AnimationSpec(0, 16
            )
        );

        // apply animation to button
        AnimationUtils2.playAnimationsNoOffset(
            continueButton,
            1000,
            new int[]{ 31 },
            new AnimationUtils2.AnimationSpec(0, 16
            )
        );

        // pulse the subtitle once it has appeared
        subtitleView.getAnimation().setAnimationListener(new SimpleAnimationListener() {
             // As with the hint block, this listener is attached to the entry animation that the
             // call above leaves on subtitleView, so that call must come first.
             @Override
             public void onAnimationEnd(Animation animation) {
                 AnimationUtils2.playAnimationsNoOffset(
                     subtitleView,
                     1000,
                     new int[]{ 35, 50 },
                     new AnimationUtils2.AnimationSpec(0, 20,
                         new float[]{ 1.0f, 1.0f },
                         new float[]{ 0.9f, 0.9f }
                     )
                 );
             }
         });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies a reward that onRewardedVideoNotReady deferred until the dialog resumes after
        // the interstitial; clearing the flag makes it happen only once.
        if (rewardPending) {
            showButton();
            applyDoubledHints();
            rewardPending = false;
        }
    }

    @Override
    public void onRewardedVideoCompleted() {
        // Updates the display only; no hints are granted here.
        applyDoubledHints();
    }

    @Override
    public void onStart() {
        super.onStart();

        Logger.debug("BasicDialog", "" + this);

        // make the dialog fullscreen
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(StyleIds.dialogAnimation);
        }

        // Plays the dialog-shown sound every time onStart runs.
        SoundManager.getInstance().play(AnalyticsEvents.dialogShown);
    }

    @Override
    public void onRewardedVideoNotReady() {
        // A missing ad manager counts as no interstitial shown. When showInterstitialCounted
        // returns false, the hints are granted and shown at once; otherwise the grant waits for
        // onResume.
        if (host != null ? !host.showInterstitialCounted(interstitialFallbackSource) : true) {
            showButton();
            applyDoubledHints();
        } else {
            // Wait until the interstitial returns
            rewardPending = true;
        }
    }
}
