/*
 * Queued dialog base that ties the dialogs on screen to the shared EventCache. When a subclass
 * creates its view, the event it shows is removed from the cache, looked up through the argument
 * key that subclass stores: a cancelled match, an invite, a finished match or a server message.
 * processPendingEvents closes this dialog, frees the queue slot and asks the cache to show the
 * next pending event on the parent fragment's child manager.
 */
package app.dialogs2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.telvevel.logocore.models.ServerMessage;
import com.telvevel.logocore.models.multiplayer.EventCache;
import com.telvevel.logocore.models.socket.MatchCancelObject;
import com.telvevel.logocore.models.socket.MatchFinishedObject;
import com.telvevel.logocore.models.socket.MatchInviteObject;

public class PendingEventDialogFragment extends QueuedDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        // super runs first so the base window setup applies; the cache removal below does not
        // depend on the returned view.
        View view = super.onCreateView(inflater, group, savedInstanceState);
        // Each instanceof check pairs one subclass with its argument key, and a subclass matching
        // none removes nothing from the cache.
        if (this instanceof MatchCancelDialog) {
            MatchCancelObject matchCancelObject = (MatchCancelObject) getArguments().getSerializable("match_cancel_object");
            if (matchCancelObject != null) {
                EventCache.getInstance().removeCancelledMatch(matchCancelObject.getMatch().getId());
            }
        }

        if (this instanceof MatchInviteDialogFragment) {
            MatchInviteObject invite = (MatchInviteObject) getArguments().getSerializable("invite_object");
            if (invite != null) {
                EventCache.getInstance().removeMatchInvite(invite.getOpponentMatch().getId());
            }
        }

        if (this instanceof MatchFinishedDialogFragment) {
            MatchFinishedObject matchFinishedObject = (MatchFinishedObject) getArguments().getSerializable("match_finished_object");
            if (matchFinishedObject != null) {
                EventCache.getInstance().removeFinishedMatch(matchFinishedObject.getOpponentMatch().getId());
            }
        }

        // Under this key the argument holds a ServerMessage, which the cache identifies by its
        // code.
        if (this instanceof MessageDialog) {
            ServerMessage serverMessage = (ServerMessage) getArguments().getSerializable("message");
            if (serverMessage != null) {
                EventCache.getInstance().removeServerMessage(serverMessage.getCode());
            }
        }
        return view;
    }

    @Override
    public void dismissAndRelease() {
        super.dismissAndRelease();
    }

    public void processPendingEvents() {
        // Releasing first empties the static queue slot, so the next dialog the cache shows is not
        // refused by showSafely.
        dismissAndRelease();
        Fragment parentFragment = getParentFragment();
        // Without a parent fragment the dialog still closes, but no further events are shown.
        if (parentFragment != null) {
            EventCache.getInstance().processPendingEvents(parentFragment.getChildFragmentManager());
        }
    }
}
