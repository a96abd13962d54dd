package app.ui;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.telvevel.logocore.models.Game;

import adapters.LogoViewHolder;
import app.core2.AppEvent;
import app.core2.EventBus;
import app.dialogs.DailyChallengeDialog;

/**
 * The page of the daily puzzle. A correct answer opens the daily result instead of the
 * correct-answer dialog, and there is no next logo to move to.
 */
public class DailyChallengeHost extends LogoViewHolder {

    public DailyChallengeHost(FragmentActivity activity, View itemView, LogoPagerFragment pager) {
        super(activity, itemView, pager);
    }

    @Override
    protected void onAnswered(boolean keyboard) {
        // The keyboard flag is not used; the daily result opens the same way for either input.
        Game.reloadUserModels();
        DailyChallengeDialog.newInstance(this, logo).showSafely(activity.getSupportFragmentManager(), DailyChallengeDialog.TAG);
    }

    /** The daily result was closed: the daily puzzle moves on and its screen closes. */
    public void onChallengeDismissed() {
        // The update runs before DAILY_UPDATED is posted.
        Game.daily_puzzle.update();
        EventBus.post(AppEvent.DAILY_UPDATED);
        Fragment screen = pager.getParentFragment();
        // Only a DialogFragment parent is closed; under any other parent the screen stays open.
        if (screen instanceof DialogFragment) {
            ((DialogFragment) screen).dismissAllowingStateLoss();
        }
    }
}
