/*
 * Shows a server message in a dialog that cannot be canceled, with a title, text, an action button
 * and a close button. The message is passed as a serialized argument, so newInstance is the way to
 * create the dialog. Both buttons dismiss it; when the message action is "exitMp", both first call
 * notifyParentReady on an MPPlayFragment parent.
 */
package app.dialogs2;

import app.context.PrimaryResourceIds;
import app.context.ResourceIds;
import app.context.SecondaryResourceIds;
import app.context.StyleIds;

import app.core2.AppUtils;
import app.core2.Strings;

import app.matches.MPPlayFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telvevel.logocore.models.ServerMessage;
import com.telvevel.logocore.utils.views.LImageView;

public class MessageDialog extends PendingEventDialogFragment {

    public MessageDialog() {

    }

    private void closeDialog() {
        dismissAllowingStateLoss();
    }

    /**
     * Does nothing unless the parent fragment is an MPPlayFragment.
     */
    private void notifyParentOfExit() {
        Fragment parent = getParentFragment();
        if (parent instanceof MPPlayFragment) ((MPPlayFragment)parent).notifyParentReady();
    }
    public static MessageDialog newInstance(ServerMessage message) {
        MessageDialog dialog = new MessageDialog();
        Bundle args = new Bundle();
        args.putSerializable("message", message);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BaseDialogFragment.STYLE_NORMAL, StyleIds.dialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // dialog is a field of the base class. Touching outside and canceling are both disabled,
        // so only the two buttons close this dialog.
        dialog = getDialog();

        dialog.setCanceledOnTouchOutside(false);

        setCancelable(false);

        View v = inflater.inflate(PrimaryResourceIds.messageDialogLayout, container, false);

        TextView contentTitle = v.findViewById(ResourceIds.title);
        TextView contentMessage = v.findViewById(ResourceIds.message);
        TextView contentAction = v.findViewById(ResourceIds.actionButton);
        LImageView close = v.findViewById(ResourceIds.closeButton);
        // Fails when the dialog was created without newInstance, because the arguments are then
        // missing.
        ServerMessage message = (ServerMessage) getArguments().getSerializable("message");
        final boolean action;

        contentMessage.setText(message.getMessage());
        contentTitle.setText(message.getTitle());

        // Code 1011 relabels the action button with the exit text, and its click opens the app
        // market before closing.
        if (message.getCode() == 1011) {
            contentAction.setText(Strings.getString(SecondaryResourceIds.exitButtonText));
        }

        // A message with no action counts as no exit; only "exitMp" makes either button notify the
        // parent.
        action = "exitMp".equals(message.getAction());

        contentAction.setOnClickListener(view -> {
            if (message.getCode() == 1011) {
                AppUtils.openAppMarket(getContext());
            }

            if (action) notifyParentOfExit();
            closeDialog();
        });

        close.setOnClickListener(view -> {
            if (action) notifyParentOfExit();
            closeDialog();
        });

        return v;
    }
}
