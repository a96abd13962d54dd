/*
 * Compact confirmation prompt with a cancel button and a positive button whose label names the
 * plural pack noun. The confirm listener is passed to the factory or setListener and kept in a
 * plain field. It is called only from the positive button.
 */
package app.dialogs;

import app.context.SecondaryResourceIds;
import app.core2.Strings;

public class RevealConfirmDialog extends PromptDialog {
    private RevealConfirmDialog.ConfirmListener listener;

    public static RevealConfirmDialog newInstance(RevealConfirmDialog.ConfirmListener listener) {
        RevealConfirmDialog dialog = new RevealConfirmDialog();
        dialog.setListener(listener);
        return dialog;
    }

    @Override
    public boolean isCompactLayout() {
        return true;
    }

    @Override
    public String getNegativeText() {
        return Strings.getString(SecondaryResourceIds.textCancel);
    }

    @Override
    public String getPositiveText() {
        // The pack plural string is the single argument formatted into the positive-button
        // template.
        return String.format(Strings.getString(SecondaryResourceIds.textRevealPositive), Strings.getString(SecondaryResourceIds.packObjectPlural));
    }

    @Override
    public String getBodyText() {
        return Strings.getString(SecondaryResourceIds.textRevealConfirmBody);
    }

    @Override
    public String getTitleText() {
        return Strings.getString(SecondaryResourceIds.textRevealConfirmTitle);
    }

    @Override
    public void onPositiveClicked() {
        // With no listener, the positive button only dismisses.
        if (listener != null) {
            listener.onConfirm();
        }
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }
}
