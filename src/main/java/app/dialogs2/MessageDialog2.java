/*
 * Shows a message with an icon and an OK button; the text comes from the arguments written by
 * newInstance. OK dismisses the dialog and then notifies the parent fragment according to its
 * type: an MPLogoFragment gets onDisconnectedNotice, a MatchWaitFragment gets onLeaveRequested,
 * and any other parent, or none, gets nothing.
 */
package app.dialogs2;

import app.context.DrawableIds;
import app.context.PrimaryResourceIds;
import app.context.ResourceIds;
import app.core2.AppUtils;
import app.dialogs.BaseDialog;
import app.matches.MPLogoFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class MessageDialog2 extends BaseDialog {

    private void dismissAndNotifyParent() {
        dismissAllowingStateLoss();
        Fragment parentFragment = getParentFragment();
        // instanceof is false for null, so a dialog shown without a parent fragment only
        // dismisses.
        if (parentFragment instanceof MPLogoFragment) {
            ((MPLogoFragment) parentFragment).onDisconnectedNotice();
        } else if (parentFragment instanceof MatchWaitFragment) {
            ((MatchWaitFragment) parentFragment).onLeaveRequested();
        }
    }

    /**
     * A null message is allowed; the layout's own text then stays, since onCreateView sets text
     * only when one is given.
     */
    public static MessageDialog2 newInstance(String message) {
        MessageDialog2 frag = new MessageDialog2();

        Bundle args = new Bundle();
        args.putString("message", message);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // getArguments() is non-null only for instances built by newInstance.
        String message = getArguments().getString("message");
        View view = inflater.inflate(PrimaryResourceIds.messageDialog, container, false);

        ImageView messageIcon = (ImageView) view.findViewById(ResourceIds.messageIcon);
        TextView messageText = (TextView) view.findViewById(ResourceIds.messageText);
        TextView okButton = (TextView) view.findViewById(ResourceIds.okButton);

        AppUtils.loadResourceImageView(DrawableIds.messageIcon, messageIcon);

        if (message != null) {
            messageText.setText(message);
        }

        okButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MessageDialog2.this.dismissAndNotifyParent();
                    }
                }
        );

        return view;
    }
}
