/*
 * Shows a cancelable confirmation dialog with two buttons. The dismiss button only closes it. The
 * confirm button calls onSurrender when the parent is an MPLogoFragment and then closes. A sound
 * keyed by promptShown plays when the view is created.
 */
package app.dialogs2;

import app.context.AnalyticsEvents;
import app.context.PrimaryResourceIds;
import app.context.ResourceIds;

import app.core.SoundManager;

import app.dialogs.BaseDialog;

import app.matches.MPLogoFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class PromptDialog extends BaseDialog {

    public PromptDialog() {}

    public static PromptDialog newInstance() {
        return new PromptDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        setDialogCancelable(true);

        View v = inflater.inflate(PrimaryResourceIds.promptDialogLayout, container, false);

        TextView contentTitle = v.findViewById(ResourceIds.title);
        TextView contentMessage = v.findViewById(ResourceIds.message);
        TextView contentAction = v.findViewById(ResourceIds.dismissButton);
        TextView contentAltAction = v.findViewById(ResourceIds.confirmButton);

        contentAction.setOnClickListener(view -> dismissAllowingStateLoss());
        // With any other parent type there is no callback, so confirm then acts the same as
        // dismiss.
        contentAltAction.setOnClickListener(view -> {
            Fragment parent = getParentFragment();
            if (parent instanceof MPLogoFragment)
                ((MPLogoFragment)parent).onSurrender();
            dismissAllowingStateLoss();
        });

        SoundManager.getInstance().play(AnalyticsEvents.promptShown);

        return v;
    }
}
