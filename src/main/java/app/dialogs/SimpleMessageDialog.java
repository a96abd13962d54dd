/*
 * Reward-style dialog showing a fixed title, message and icon, with the subtitle hidden; its
 * continue button only dismisses it.
 */
package app.dialogs;

import app.core2.Strings;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SimpleMessageDialog extends RewardHintDialog {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The title and continue text are read through getResources directly, while the message
        // goes through Strings.getString.
        final String title = getResources().getString(app.context.SecondaryResourceIds.messageTitle);
        final String message = app.core2.Strings.getString(app.context.SecondaryResourceIds.messageBody);

        headerView.setText(title);
        titleView.setText(message);
        subtitleView.setVisibility(View.GONE);
        iconView.setVisibility(View.VISIBLE);
        app.core2.AppUtils.loadResourceImageView(app.context.DrawableIds.messageIcon, iconView);
        continueButton.setText(getResources().getString(app.context.SecondaryResourceIds.continueText));

        final SimpleMessageDialog dialog = this;
        // Replaces any earlier click listener on continueButton, so pressing it only dismisses the
        // dialog.
        continueButton.setOnClickListener(v -> {
            dialog.dismissAllowingStateLoss();
        });

        return rootView;
    }
}
