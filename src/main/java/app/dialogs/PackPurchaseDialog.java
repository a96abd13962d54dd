/*
 * Fills the pack dialog inherited from BasePackDialog with a pack purchase message. The title and
 * description have their pack placeholders replaced, and the pack image is shown instead of the
 * alternate view. The action button only dismisses the dialog.
 */
package app.dialogs;

import app.core2.AppUtils;
import app.core2.Strings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.context.DrawableIds;
import app.context.SecondaryResourceIds;

public class PackPurchaseDialog extends BasePackDialog {

    public PackPurchaseDialog() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super.onCreateView must run first, because it sets rootView and the title, description,
        // image and button fields used below.
        super.onCreateView(inflater, container, savedInstanceState);
        String title = getResources().getString(SecondaryResourceIds.packDialogTitle)
                .replace("[pack_name]", getResources().getString(SecondaryResourceIds.packName))
                .replace("[pack_object]", getResources().getString(SecondaryResourceIds.packObject));
        String description = Strings.getString(SecondaryResourceIds.packDialogText)
                .replace("[pack_name]", getResources().getString(SecondaryResourceIds.packName));

        titleText.setText(title);
        descriptionText.setText(description);
        alternateView.setVisibility(View.GONE);
        packImageView.setVisibility(View.VISIBLE);

        AppUtils.loadResourceImageView(DrawableIds.packImage, packImageView);

        actionButton.setText(getResources().getString(SecondaryResourceIds.packDialogButton));
        actionButton.setOnClickListener(view1 -> dismissAllowingStateLoss());

        return rootView;
    }
}
