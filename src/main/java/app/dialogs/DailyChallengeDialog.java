/*
 * Shows the correct-answer dialog for a daily challenge logo, with the puzzle-to-go text, rate
 * button and feedback area hidden and the next button turned into a close button. The factory
 * stores the logo and a daily flag in the arguments, then hands them with the configured daily
 * hint amount to the parent's hint-award helper. Both the next button and notifyDismissed close
 * through dismissAndNotify, which dismisses first and then tells the host.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.types.Logo;

import app.context.SecondaryResourceIds;
import app.ui.DailyChallengeHost;

public class DailyChallengeDialog extends CorrectAnswerDialog {

    public static final String TAG = CorrectAnswerDialog.class.getSimpleName();

    public static DailyChallengeDialog newInstance(DailyChallengeHost holder, Logo logo) {
        DailyChallengeDialog dialog = new DailyChallengeDialog();
        dialog.setViewHolder(holder);
        Bundle args = new Bundle();
        args.putSerializable("logo", logo);
        args.putBoolean("isDaily", true);
        // Adds the hint data to the same Bundle before setArguments, so the parent can read the
        // award settings and the logo from the arguments.
        CorrectAnswerDialog.putArgsAndAwardHints(
                args,
                ConfigManager
                        .getInstance()
                        .getDailyHintsAmount(),
                false,
                "daily_challenge",
                "daily_fallback"
        );
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent inflates the layout and binds the fields used below, so it must run before
        // any of them is touched.
        super.onCreateView(inflater, container, savedInstanceState);
        puzzleToGoText.setVisibility(View.GONE);
        rateUsButton.setVisibility(View.GONE);
        // Some layouts have no feedback area, so the field can be null here.
        if (feedbackContainer != null) {
            feedbackContainer.setVisibility(View.GONE);
        }
        nextButton.setText(getResources().getString(SecondaryResourceIds.textDailyNext));
        // Replaces whatever next-button click handling the parent set up.
        nextButton.setOnClickListener((View v) -> this.dismissAndNotify());
        return rootView;
    }

    private void dismissAndNotify() {
        // Dismisses with state loss allowed, so closing also works after the activity has saved
        // its state.
        dismissAllowingStateLoss();
        // The host is only told when the holder set by the factory is a DailyChallengeHost; any
        // other holder just sees the dialog close.
        if (viewHolder instanceof DailyChallengeHost) {
            ((DailyChallengeHost)viewHolder).onChallengeDismissed();
        }
    }

    /**
     * Daily dialogs never show the locked-puzzle message: the text stays hidden and the root view
     * is made clickable instead.
     */
    @Override
    protected void showDailyPuzzleLockedMessage() {
        puzzleToGoText.setVisibility(View.GONE);
        rootView.setClickable(true);
    }

    /**
     * Routes external dismiss requests through the same path as the next button, so the host is
     * notified either way.
     */
    @Override
    public void notifyDismissed() {
        dismissAndNotify();
    }
}
