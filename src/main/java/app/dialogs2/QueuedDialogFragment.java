/*
 * Lets only one queued dialog be on screen at a time, tracked in a static slot shared by every
 * subclass. showSafely claims the slot when a show succeeds and refuses while the slot is held.
 * The one exception is a dialog whose tag is MessageDialog's class name: it dismisses the current
 * dialog and takes over the slot. The slot is freed by dismissAndRelease or by onDismiss, and in
 * each case only for the instance that owns it.
 */
package app.dialogs2;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentManager;

import app.core2.Logger;

public class QueuedDialogFragment extends BaseDialogFragment {
    /**
     * Null means that no queued dialog is showing.
     */
    private static QueuedDialogFragment currentDialog;

    /**
     * Exact, case-sensitive comparison with MessageDialog's simple class name.
     */
    private boolean isServerMessageTag(String tag) {

        boolean serverMessage = tag.equals(MessageDialog.class.getSimpleName());

        return serverMessage;
    }

    @Override
    public boolean showSafely(FragmentManager manager, String dialogTag) {

        // Free slot: show, and claim the slot only if the show succeeded.
        if (currentDialog == null) {
            Logger.debug("TestMatchInvite","Show Dialog: "+currentDialog);
            boolean shown = super.showSafely(manager, dialogTag);
            if (shown) {
                currentDialog = this;
            }

            return shown;
        } else {
            Logger.debug("TestMatchInvite","Dialog is present in queue! "+currentDialog);
            // A server message replaces the dialog that is currently shown
            if (isServerMessageTag(dialogTag)) {
                currentDialog.dismissAllowingStateLoss();
                // The slot is taken before the show is attempted; if the show fails, the slot
                // is released again.
                currentDialog = this;
                boolean shown = super.showSafely(manager, dialogTag);
                if (!shown) {
                    currentDialog = null;
                }
                return shown;
            }
        }

        // Any other dialog is refused while the slot is held; the caller gets false and nothing is
        // shown.
        return false;
    }

    public void dismissAndRelease() {
        dismissAllowingStateLoss();
        Logger.debug("TestMatchInvite","Dialog dismissed triggered! "+currentDialog);
        // Only the owner clears the slot, so a dialog that a server message replaced cannot free
        // the newer dialog's slot.
        if (currentDialog == this) {
            currentDialog = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Logger.debug("TestMatchInvite","onDismiss called! "+currentDialog);
        // Covers dismissals that do not go through dismissAndRelease, with the same owner check.
        if (currentDialog == this) {
            currentDialog = null;
        }
    }
}
