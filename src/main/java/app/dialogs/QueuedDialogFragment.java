/*
 * Lets only one queued dialog show at a time. A call to show either displays the dialog and
 * records it in the static activeDialog slot, or appends it to a static pending list along with
 * the manager and tag it was shown with. When a queued dialog is dismissed, it frees the slot if
 * it held it and shows the next pending dialog through showSafely. All of this state is static, so
 * every subclass instance shares one slot and one queue.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import java.util.LinkedList;

import app.context.StyleIds;

public abstract class QueuedDialogFragment extends BaseDialog {
    private static QueuedDialogFragment activeDialog;
    /**
     * A raw list of QueuedDialogFragment instances, taken in insertion order by poll.
     */
    private static LinkedList pendingDialogs = new LinkedList();

    // pending show request for this dialog
    private ShowRequest request;

    private ShowRequest getRequest() {
        return request;
    }

    public static boolean isDialogShowing() {
        return activeDialog != null;
    }

    private void saveRequest(FragmentManager manager, String tag) {
        request = new ShowRequest(manager, tag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, StyleIds.fullScreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Only the dialog holding the slot frees it, so dismissing a dialog that never took the
        // slot leaves the active one in place.
        if (activeDialog == this) {
            activeDialog = null;
        }

        // check dialog queue on dismiss
        if (pendingDialogs.size() > 0) {
            // Each dismissal takes one pending dialog off the queue before showing it with the
            // manager and tag saved for it.
            QueuedDialogFragment dialogFragment = (QueuedDialogFragment)pendingDialogs.poll();
            ShowRequest request = dialogFragment.getRequest();
            dialogFragment.showSafely(request.manager, request.tag);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // save the show request
        saveRequest(manager, tag);

        if (activeDialog == null) {
            // The slot is claimed before super.show, so a show call made while this one is in
            // progress is queued.
            activeDialog = this;
            try {
                super.show(manager, tag);
            } catch (IllegalStateException e) {
                // A failed show (after state save) must not keep the slot taken.
                activeDialog = null;
                throw e;
            }
        } else {
            pendingDialogs.add(this);
        }
    }

    /**
     * Holds the arguments of a show call that was deferred.
     */
    public static class ShowRequest {
        public FragmentManager manager;
        public String tag;

        public ShowRequest(FragmentManager manager, String tag) {
            this.manager = manager;
            this.tag = tag;
        }
    }
}
