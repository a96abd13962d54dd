/*
 * A prompt that explains pack retries. Confirming it asks the parent PacksFragment to retry the
 * pack, and the body text fills its [pack_object] placeholder from string resources.
 */
package app.dialogs;

import app.ui.PacksFragment;

import app.context.SecondaryResourceIds;

import app.core2.Strings;

/**
 * Popup prompt to explain the mechanics of pack retries.
 */
public class PackRetryInfoDialog extends PromptDialog {

    public static PackRetryInfoDialog newInstance() {
        PackRetryInfoDialog dialog = new PackRetryInfoDialog();
        return dialog;
    }


    @Override
    public void onPositiveClicked() {
        PacksFragment packsFragment = (PacksFragment) getParentFragment();

        // Nothing happens when the dialog has no parent fragment.
        if (packsFragment != null) {
            packsFragment.retryPack("dialog");
        }
    }

    @Override
    public String getBodyText() {
        return Strings.get(SecondaryResourceIds.pack_retry_info_message).replace("[pack_object]", Strings.get(SecondaryResourceIds.pack_object));
    }

    @Override
    public String getTitleText() {
        return Strings.get(SecondaryResourceIds.pack_retry_info_title);
    }
}
