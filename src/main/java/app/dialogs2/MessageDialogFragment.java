/*
 * Cancelable dialog that shows a plain string passed as the message argument and has a single OK
 * button. Pressing OK calls notifyParentReady when the parent is an MPPlayFragment and then closes
 * the dialog; with any other parent it only closes.
 */
package app.dialogs2;

import app.dialogs.BaseDialog;

import app.matches.MPPlayFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.context.PrimaryResourceIds;
import app.context.ResourceIds;

public class MessageDialogFragment extends BaseDialog {

    public static MessageDialogFragment newInstance(String message) {

        MessageDialogFragment f = new MessageDialogFragment();

        // Create arguments bundle and add the values
        Bundle args = new Bundle();
        args.putString("message", message);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setDialogCancelable(true);

        View top = inflater.inflate(PrimaryResourceIds.messageDialog, container, false);

        TextView titleTextView = (TextView) top.findViewById(ResourceIds.title);
        TextView messageTextView = (TextView) top.findViewById(ResourceIds.message);
        TextView confirmButton = (TextView) top.findViewById(ResourceIds.okButton);

        // If the key is absent, getString returns null and the text view shows nothing.
        messageTextView.setText(getArguments().getString("message"));

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the play screen is notified; an instanceof test against a null parent is
                // false.
                Fragment fragment = getParentFragment();
                if (fragment instanceof MPPlayFragment) {
                    MPPlayFragment playFragment = (MPPlayFragment) fragment;
                    playFragment.notifyParentReady();
                }
                dismissAllowingStateLoss();
            }
        });

        return top;
    }
}
