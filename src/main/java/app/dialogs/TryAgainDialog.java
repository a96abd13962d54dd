/*
 * Info dialog with a fixed title and image whose subtitle switches to a retry text when the
 * arguments set the try-again flag.
 */
package app.dialogs;

import app.context.DrawableIds;
import app.context.SecondaryResourceIds;
import app.core2.Strings;

public class TryAgainDialog extends InfoDialogFragment {
    public static String TRY_AGAIN_KEY = "tryAgain";

    @Override
    public String getSubtitleText() {
        int subtitleProp;
        // No arguments, or arguments without the key (which reads as false), both give the default
        // subtitle.
        if (getArguments() != null) {
            boolean tryAgain = getArguments().getBoolean(TRY_AGAIN_KEY);
            subtitleProp = tryAgain ? SecondaryResourceIds.textSubtitleRetry : SecondaryResourceIds.textSubtitle;
        } else {
            subtitleProp = SecondaryResourceIds.textSubtitle;
        }
        return Strings.getString(subtitleProp);
    }

    @Override
    public String getTitleText() {
        return Strings.getString(SecondaryResourceIds.textTryAgainTitle);
    }

    @Override
    public int getImageRes() {
        return DrawableIds.drawableImageTryAgain;
    }
}
