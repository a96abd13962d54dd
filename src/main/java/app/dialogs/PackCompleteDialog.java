/*
 * Congratulates the player on completing a pack and awards the configured number of hints through
 * the parent's reward-hint setup. The factory puts the pack and the hint settings into the
 * arguments. onCreateView fills the parent's header, title and image views from the pack. Continue
 * switches MainActivity to another screen, sets a flag telling PacksFragment to restore its
 * selection, and dismisses.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.types.Pack;
import com.telvevel.logocore.views.MainActivity;

import app.context.SecondaryResourceIds;
import app.core2.Strings;
import app.ui.PacksFragment;

import com.nostra13.universalimageloader.core.ImageLoader;

public class PackCompleteDialog extends RewardHintDialog {
    /**
     * Read from the arguments in onCreateView; not available before that.
     */
    private Pack pack;

    public static PackCompleteDialog newInstance(Pack pack) {
        Bundle args = new Bundle();
        args.putSerializable("pack", pack);
        // Written into the same Bundle as the pack, so both travel with the fragment's arguments.
        RewardHintDialog.putHintArguments(
                args,
                ConfigManager.getInstance().getPackCompleteHintsAmount(),
                false,
                "pack_complete",
                "pack_complete_fallback"
        );
        PackCompleteDialog dialog = new PackCompleteDialog();
        dialog.setArguments(args);
        return dialog;
    }

    private void navigateAndDismiss() {
        // Navigation only happens while the fragment is attached to a MainActivity; otherwise the
        // rest of the method still runs.
        if (isAdded() && getActivity() != null & (getActivity() instanceof MainActivity)) {
            ((MainActivity) getActivity()).navigateTo(2);
        }
        // Set whether or not navigation happened.
        PacksFragment.restoreSelection = true;
        // Skips the dismiss when the dialog was never created or the fragment is already detached.
        if (dialog != null && isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent inflates the layout and binds headerView, titleView, subtitleView, iconView
        // and continueButton, so it has to run first.
        super.onCreateView(inflater, container, savedInstanceState);
        pack = (Pack) getArguments().getSerializable("pack");

        headerView.setText(
                Strings
                        .getString(SecondaryResourceIds.textPackCompleteHeader)
                        .replace("[pack_object]", getResources().getString(SecondaryResourceIds.packObject)));

        titleView.setText(
                Strings
                        .getString(SecondaryResourceIds.textPackCompleteTitle)
                        .replace("[pack_name]", pack.getPromotionName()));

        subtitleView.setVisibility(View.GONE);

        iconView.setVisibility(View.VISIBLE);
        // ImageLoader fetches the completion image in the background and sets it on iconView when
        // it arrives.
        ImageLoader.getInstance().displayImage(pack.getLargeCompletionImageUrl(), iconView);

        PackCompleteDialog self = this;
        continueButton.setOnClickListener((View v) -> {
            // Disables the button right away, so a second tap cannot navigate and dismiss twice.
            v.setClickable(false);
            self.navigateAndDismiss();
        });
        return rootView;
    }
}
