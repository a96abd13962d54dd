/*
 * Shows a fixed message dialog that plays a sound when its view is built and closes from either
 * the close image or the dismiss button. It must be dismissed explicitly, because
 * setDismissable(false) is called on its view.
 */
package app.dialogs2;

import app.core.SoundManager;

import multiplayer.SocketManager;

import app.core2.Strings;

import app.context.AnalyticsEvents;

import app.context.PrimaryResourceIds;

import app.context.ResourceIds;

import app.context.SecondaryResourceIds;

import app.context.StyleIds;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvevel.logocore.utils.views.LButton;
import com.telvevel.logocore.utils.views.LImageView;

public class SimpleMessageDialogFragment extends BaseDialogFragment {

    private static final String logTag = SocketManager.TAG;

    /**
     * Dismissing while allowing state loss lets a click after state saving still close the dialog.
     */
    private void dismissDialog() {
        dismissAllowingStateLoss();
    }

    public static SimpleMessageDialogFragment newInstance() {
        return new SimpleMessageDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style and animation are set here, before the dialog window exists.
        setStyle(STYLE_NORMAL, StyleIds.dialogStyle);
        setWindowAnimation(StyleIds.messageAnimation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setDismissable(false);

        // The message sound plays each time the view is built, including when it is rebuilt.
        SoundManager.getInstance().play(AnalyticsEvents.messageSound);

        View rootView = inflater.inflate(PrimaryResourceIds.simpleMessageDialog, container, false);

        //views
        ((TextView) rootView.findViewById(ResourceIds.dialogMessage)).setText(Strings.getString(SecondaryResourceIds.simpleDialogMessage));

        //events
        ((LImageView) rootView.findViewById(ResourceIds.closeImage)).setOnClickListener(v -> dismissDialog());

        ((LButton) rootView.findViewById(ResourceIds.dismissButton)).setOnClickListener(v -> dismissDialog());

        return rootView;
    }
}
