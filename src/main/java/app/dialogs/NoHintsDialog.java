/*
 * Tells the player they are out of hints, with an image when the layout config asks for one.
 * Confirming opens the achievements dialog on the activity's fragment manager.
 */
package app.dialogs;

import com.telvevel.logocore.models.LayoutConfig;

import app.context.DrawableIds;
import app.context.SecondaryResourceIds;
import app.core2.Strings;

public class NoHintsDialog extends PromptDialog {
    public static final String TAG = "B0";

    @Override
    public String getBodyText() {
        return Strings
                .getString(SecondaryResourceIds.textNoHintsBody)
                .replace("[object_lower]", Strings.getString(SecondaryResourceIds.objectLower));
    }

    @Override
    public int getImageRes() {
        // Returning 0 makes PromptDialog choose a layout without an image.
        return LayoutConfig.isDialogNoHintsWithImage() ? DrawableIds.drawableImageNoHints : 0;
    }

    @Override
    public String getTitleText() {
        return Strings.getString(SecondaryResourceIds.textNoHintsTitle);
    }

    @Override
    public void onPositiveClicked() {
        // After the fragment is detached there is no activity, and the confirm only closes the
        // dialog.
        if (getActivity() != null) {
            AchievementDialogs.show(getActivity().getSupportFragmentManager());
        }
    }
}
