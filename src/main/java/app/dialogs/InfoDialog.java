/*
 * Information dialog stretched to fill the screen, with animated entry. onCreateView inflates the
 * info layout and keeps its views in fields. It draws a radial gradient background when the
 * background image is a GradientDrawable, loads the banner, top, header and bottom images (some
 * asynchronously), and starts staggered animations. It then fills in the message and the optional
 * packs note. The learn-more link is shown only when the host activity's virtual-currency helper
 * reports an offerwall ready. onStart stretches the window to match its parent, sets its animation
 * and plays a sound.
 */
package app.dialogs;

import app.core2.Strings;
import app.share.VirtualCurrencyHelper;
import app.config.AppConfig;
import app.context.AnalyticsEvents;
import app.core.SoundManager;
import app.core2.AppUtils;
import app.core2.SimpleAnimationListener;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvevel.logocore.models.config.ConfigManager;

public class InfoDialog extends QueuedDialogFragment {
    protected ImageView topImage;
    protected ImageView bottomImage;
    protected TextView headerText;
    protected TextView messageText;
    protected TextView closeText;
    protected TextView learnMoreText;
    protected TextView packsNoteText;
    protected View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(app.context.PrimaryResourceIds.dialogInfo, container, false);
        headerText = rootView.findViewById(app.context.ResourceIds.headerText);
        topImage = rootView.findViewById(app.context.ResourceIds.topImage);
        messageText = rootView.findViewById(app.context.ResourceIds.messageText);
        // packsNoteText is bound to the contentText id and holds the "more packs soon" note filled
        // in below.
        packsNoteText = rootView.findViewById(app.context.ResourceIds.contentText);
        learnMoreText = rootView.findViewById(app.context.ResourceIds.learnMoreText);
        closeText = rootView.findViewById(app.context.ResourceIds.closeButton);
        bottomImage = rootView.findViewById(app.context.ResourceIds.bottomImage);

        ImageView bgImage = (ImageView) rootView.findViewById(app.context.ResourceIds.backgroundImage);
        // The drawable is replaced only when the layout supplies a GradientDrawable; any other
        // drawable is kept.
        if (bgImage != null && bgImage.getDrawable() instanceof GradientDrawable) {
            int[] bgcolors = {
                    app.core2.Strings.getColor(app.context.ColorIds.gradientStart),
                    app.core2.Strings.getColor(app.context.ColorIds.gradientEnd)
            };
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, bgcolors);

            // radial gradient sized to the larger of the two screen dimensions
            gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
            int radius = AppConfig.getInstance().getScreenWidth();
            if (radius <= AppConfig.getInstance().getScreenHeight())
                radius = AppConfig.getInstance().getScreenHeight();

            // The radius is half the larger side, so a 1080 by 1920 screen gives 960, centred in
            // the view.
            gradientDrawable.setGradientRadius(radius / 2);
            gradientDrawable.setGradientCenter(0.5f, 0.5f);
            bgImage.setImageDrawable(gradientDrawable);
        }

        ImageView bannerImage = (ImageView) rootView.findViewById(app.context.ResourceIds.bannerImage);
        if (bannerImage != null) {
            app.core2.AppUtils.loadResourceImageAsync(app.context.DrawableIds.infoBanner, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Image loads finish asynchronously; if the fragment has lost its activity by
                    // then, the bitmap is dropped instead of touching the views.
                    if (getActivity() == null)
                        return;

                    bannerImage.setImageBitmap(loadedImage);
                    app.core.AnimationUtils2.scaleToFill(bannerImage);
                    app.core.AnimationUtils2.playAnimationsNoOffset(bannerImage, 12500,
                            new int[]{30, 50},
                            new app.core.AnimationUtils2.AnimationSpec(2, 18));
                }
            });
        }

        if (topImage != null)
            app.core2.AppUtils.loadResourceImageView(app.context.DrawableIds.infoTop, topImage);

        app.core2.AppUtils.loadResourceImageAsync(app.context.DrawableIds.infoHeaderBackground, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Same detached-fragment guard as for the banner image.
                if (getActivity() == null)
                    return;

                app.core2.AppUtils.setBackgroundBitmap(headerText, loadedImage);
            }
        });

        // Unlike topImage, bottomImage is used here and below without a null check, so the layout
        // must contain it.
        app.core2.AppUtils.loadResourceImageView(app.context.DrawableIds.infoBottom, bottomImage);

        if (topImage != null) {
            // A view's height is known only after layout, so the animation waits for the first
            // global layout before reading topImage's height as its end value.
            app.core2.AppUtils.addOnGlobalLayoutOnce(topImage, () -> {
                float startY = 0.f;
                float endY = topImage.getHeight();
                app.core.AnimationUtils2.playAnimationsFilled(topImage, 300, 800,
                        new int[]{34},
                        new app.core.AnimationUtils2.AnimationSpec(3, 16),
                        new app.core.AnimationUtils2.AnimationSpec(1, 20, new float[]{startY, endY})
                );
            });
        }

        app.core.AnimationUtils2.playAnimationsNoOffset(headerText, 750, new int[]{31}, new app.core.AnimationUtils2.AnimationSpec(0, 16));

        app.core.AnimationUtils2.playAnimationsFilled(messageText, 750, 300, new int[]{31}, new app.core.AnimationUtils2.AnimationSpec(0, 16));
        app.core.AnimationUtils2.playAnimationsFilled(packsNoteText, 750, 600, new int[]{31}, new app.core.AnimationUtils2.AnimationSpec(0, 16));

        app.core.AnimationUtils2.playAnimationsFilled(closeText, 750, 900, new int[]{31}, new app.core.AnimationUtils2.AnimationSpec(0, 26));
        app.core.AnimationUtils2.playAnimationsFilled(learnMoreText, 750, 900, new int[]{31}, new app.core.AnimationUtils2.AnimationSpec(0, 26));

        app.core.AnimationUtils2.playAnimationsFilled(bottomImage, 750, 1200, new int[]{31}, new app.core.AnimationUtils2.AnimationSpec(0, 16));
        // Depends on the call above having attached an animation to bottomImage, since
        // getAnimation would otherwise return null. When that animation ends, a second animation
        // is chained onto the same view.
        bottomImage.getAnimation().setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation anim) {
                app.core.AnimationUtils2.playAnimationsFilled(bottomImage, 1000, 100,
                        new int[]{35, 50},
                        new app.core.AnimationUtils2.AnimationSpec(4, 27)
                );
            }
        });

        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss avoids the IllegalStateException that dismiss throws
                // after state has been saved.
                dismissAllowingStateLoss();
            }
        });

        // message text with the app name
        String txt = app.core2.Strings.getString(app.context.SecondaryResourceIds.infoMessage);
        // Every "[app_name]" in the message is replaced by the app-name string.
        messageText.setText(txt.replace("[app_name]", "" + app.core2.Strings.getString(app.context.SecondaryResourceIds.appName)));

        // note about more packs coming soon, if enabled in config
        if (ConfigManager.getInstance().isPacksMoreSoonMessageEnabled()) {
            txt = app.core2.Strings.getString(app.context.SecondaryResourceIds.packsMoreSoon);
            txt = txt.replace("[pack_object_plural]", app.core2.Strings.getString(app.context.SecondaryResourceIds.packObjectPlural));
            packsNoteText.setText(txt);
            packsNoteText.setVisibility(View.VISIBLE);
        } else {
            // GONE removes the note from the layout, so the views below it move up.
            packsNoteText.setVisibility(View.GONE);
        }

        // The host activity must implement VirtualCurrencyHelper.VirtualCurrencyProvider or this cast throws.
        if (learnMoreText != null && getActivity() != null) {
            final VirtualCurrencyHelper.VirtualCurrencyProvider provider = (VirtualCurrencyHelper.VirtualCurrencyProvider)getActivity();
            final VirtualCurrencyHelper adsManager = provider.getVirtualCurrencyHelper();
            // Readiness is checked once, when the view is created; an offerwall that becomes ready
            // later does not reveal the link until the view is rebuilt.
            learnMoreText.setVisibility(adsManager.isOfferwallReady() ? View.VISIBLE : View.GONE);
            learnMoreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.runIfNetworkAvailable(getActivity(), new AppUtils.Action() {
                        @Override
                        public void call() {
                            // Uses the helper captured when the view was created, not a fresh
                            // lookup from the activity.
                            adsManager.showOfferwall();
                        }
                    });
                }
            });
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog can be null; then the window setup is skipped, but the sound still plays.
        Dialog dialog = getDialog();

        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(app.context.StyleIds.infoDialogAnimation);
        }

        // Plays each time onStart runs, including when the dialog becomes visible again after
        // being stopped.
        SoundManager.getInstance().play(AnalyticsEvents.infoDialogShown);
    }
}
