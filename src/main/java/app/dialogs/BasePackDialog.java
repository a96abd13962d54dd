package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.context.PrimaryResourceIds;
import app.context.ResourceIds;

/**
 * Base for the pack dialog: inflates its layout and binds the title, description, an alternate
 * view, the pack image and one action button, which subclasses fill after calling onCreateView.
 */
public abstract class BasePackDialog extends BaseDialog {
    protected View rootView;
    protected TextView titleText;
    protected TextView descriptionText;
    protected View alternateView;
    protected ImageView packImageView;
    protected TextView actionButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(PrimaryResourceIds.packDialog, container, false);

        titleText = rootView.findViewById(ResourceIds.titleText);
        descriptionText = rootView.findViewById(ResourceIds.descriptionText);
        alternateView = rootView.findViewById(ResourceIds.alternateView);
        packImageView = rootView.findViewById(ResourceIds.packImageView);
        actionButton = rootView.findViewById(ResourceIds.actionButton);

        return rootView;
    }
}
