/*
 * Shows a logo image stretched to the full screen width in an untitled, cancelable dialog that
 * closes when the image is tapped. createForLogo stores the logo and its solved flag in the
 * fragment arguments, and onCreateView reads them back. For a solved logo it loads the answer
 * image, otherwise the plain image. When the logo's pack shows nav buttons, it adds a
 * post-processor that alters the bitmaps of unsolved logos. onStart then makes the window full
 * width and dims what lies behind it.
 */
package app.dialogs;

import app.config.AppConfig;
import app.context.ResourceIds;
import app.context.SecondaryResourceIds;
import app.core2.AppUtils;
import app.core2.LogoImageSizes;
import app.core2.Strings;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import images.BitmapUtils;
import images.ImageResolution;
import app.context.PrimaryResourceIds;
import adapters.LogoViewHolder;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.types.Logo;

public class LogoImageDialog extends BaseDialog {

    /**
     * The values go into the fragment arguments rather than fields so that they survive
     * re-creation of the fragment; putSerializable requires Logo to be Serializable.
     */
    public static LogoImageDialog createForLogo(Logo logo, boolean isSolved) {
        Bundle args = new Bundle();
        args.putSerializable("logo", logo);
        args.putBoolean("isLogoSolved", isSolved);

        LogoImageDialog dialogFragment = new LogoImageDialog();
        dialogFragment.setArguments(args);

        return dialogFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Logo logo = null;
        boolean isSolved = false;

        // Without arguments the logo stays null and isSolved stays false, so no image is loaded
        // and the pack lookup below receives null.
        if (getArguments() != null) {
            logo = (Logo) getArguments().getSerializable("logo");
        }

        if (getArguments() != null) {
            isSolved = getArguments().getBoolean("isLogoSolved");
        }

        // get dialog and remove its title
        dialog = getDialog();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog can be closed by touching outside it as well as by the back key.
        dialog.setCanceledOnTouchOutside(true);
        setCancelable(true);

        // set view
        View view = inflater.inflate(PrimaryResourceIds.logoImageDialog, container, false);

        ImageView imageView = (ImageView) view.findViewById(ResourceIds.logoImage);
        // The generic image description has its [object] placeholder replaced by the logo
        // description string.
        imageView.setContentDescription(Strings.getString(SecondaryResourceIds.imageDescription).replace("[object]", Strings.getString(SecondaryResourceIds.logoDescription)));

        // A null logo passes a null pack to showNavButtons. Image options are built only when
        // showNavButtons returns true; otherwise null options go to the loader.
        boolean showNavButtons = LogoViewHolder.showNavButtons(logo != null ? Game.packs.getPack(logo.getPid()) : null);
        DisplayImageOptions imageOptions = null;
        if (showNavButtons) {
            // Copied into final locals so the anonymous processor can capture them.
            final Logo capturedLogo = logo;
            final boolean capturedIsSolved = isSolved;

            // process the bitmap of unsolved logos
            imageOptions = AppUtils.imageOptionsBuilder()
                .postProcessor(new BitmapProcessor() {
                    @Override
                    public Bitmap process(Bitmap source) {
                        // Solved logos, and a missing logo, pass through unchanged; unsolved ones
                        // are processed at high resolution, keyed by the logo id.
                        if (capturedLogo != null && !capturedIsSolved) {
                            return BitmapUtils.processBitmap(source, capturedLogo.getLid(), ImageResolution.Resolution.HIGH_RES);
                        }
                        return source;
                    }
                })
                .build();
        }

        if (logo != null) {
            String url = isSolved ? logo.getAnswerImageUrl() : logo.getImageUrl();
            // The image loads at the extra-large size, through the post-processor when one was set
            // up above.
            ImageLoader.getInstance().displayImage(url, new ImageViewAware(imageView), imageOptions, LogoImageSizes.getInstance().getXlargeSize(), null, null);
        }

        // size the image to the screen width
        int width = AppConfig.getInstance().getScreenWidth();
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = width;
        // The height keeps the aspect ratio of the large logo size. For example, a large size of
        // 400 by 300 (x by y) on a 1080-pixel-wide screen gives 300/400 × 1080 = 810 pixels. The
        // float casts keep 300/400 from dividing down to 0.
        layoutParams.height = (int)(((float)ConfigManager.getInstance().getLogoImageSizeLarge().y/(float)ConfigManager.getInstance().getLogoImageSizeLarge().x) * (float)layoutParams.width);
        imageView.setLayoutParams(layoutParams);

        LogoImageDialog self = this;
        // Tapping the image closes the dialog.
        imageView.setOnClickListener(view1 -> self.dismissAllowingStateLoss());

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // full width dialog over a dimmed background
        dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Set in onStart, when the dialog window exists: full width, height fitted to content,
            // a dim amount just above three quarters, and 0 as the animation resource, which turns
            // window animations off.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setDimAmount(0.751f);
            dialog.getWindow().setWindowAnimations(0);
        }
    }
}
