/*
 * Confirmation dialog with a back button and a confirm button, and both of them close it.
 * Confirming first tells the parent fragment that the user disconnected, but only when that parent
 * is an MPLogoFragment. With any other parent, or none, confirming only closes the dialog.
 */
package app.dialogs2;

import app.dialogs.BaseDialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.context.PrimaryResourceIds;
import app.context.ResourceIds;
import app.matches.MPLogoFragment;

public class ConfirmDialogFragment extends BaseDialog {
    public static ConfirmDialogFragment newInstance() {
        return new ConfirmDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setDialogCancelable(true);
        View top = inflater.inflate(PrimaryResourceIds.confirmDialog, container, false);

        TextView titleTextView = (TextView) top.findViewById(ResourceIds.title);
        TextView messageTextView = (TextView) top.findViewById(ResourceIds.message);
        TextView backButton = (TextView) top.findViewById(ResourceIds.backButton);
        TextView confirmButton = (TextView) top.findViewById(ResourceIds.confirmButton);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismissAllowingStateLoss lets the click close the dialog even after the host has
                // saved its state, where a plain dismiss would throw.
                dismissAllowingStateLoss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The parent is the fragment whose child manager holds this dialog; the instanceof
                // test is also false for a null parent.
                Fragment f = getParentFragment();
                if(f instanceof MPLogoFragment){
                    ((MPLogoFragment)f).onUserDisconnected();
                }
                dismissAllowingStateLoss();
            }
        });

        return top;
    }
}
