/*
 * Dialog asking whether to reject a match whose id arrives as the match_id argument. Confirming
 * logs an analytics event, sends the rejection over the socket and closes the dialog, and going
 * back only closes it.
 */
package app.dialogs2;

import app.dialogs.BaseDialog;

import app.analytics.Analytics;
import multiplayer.SocketEmitter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.context.PrimaryResourceIds;
import app.context.ResourceIds;

public class MatchRejectDialogFragment extends BaseDialog {

    /**
     * Closes the dialog even after the host has saved its state, so a late click does not throw.
     */
    private void dismissDialog() {
        dismissAllowingStateLoss();
    }

    public static MatchRejectDialogFragment newInstance(String id) {

        MatchRejectDialogFragment f = new MatchRejectDialogFragment();

        // Create arguments bundle and add the values
        Bundle args = new Bundle();
        args.putString("match_id", id);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Read once and captured by the confirm listener below.
        final String match_id = getArguments().getString("match_id");
        View top = inflater.inflate(PrimaryResourceIds.matchRejectDialog, container, false);

        // Despite the variable name this is the confirm button, and clicking it performs the
        // rejection.
        TextView cancelButton = (TextView) top.findViewById(ResourceIds.confirmButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.logEvent(getActivity(), "mp_match_reject");
                SocketEmitter.rejectMatch(match_id);
                dismissDialog();
            }
        });

        TextView backButton = (TextView) top.findViewById(ResourceIds.backButton);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
            }
        });

        return top;
    }
}
