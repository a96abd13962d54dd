/*
 * Offer with id 31 that opens the daily puzzle dialog, rewarding the daily hints amount and using
 * its own description text.
 */
package offers;

import app.context.DrawableIds;
import app.context.SecondaryResourceIds;

import app.core.Toaster;

import app.core2.AppUtils;
import app.core2.Strings;

import app.dialogs.AchievementDialogs;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.user.User;

public class DailyPuzzleOffer extends Offer {

	public DailyPuzzleOffer(OffersManager manager) {
		super(manager, 31, 1, DrawableIds.ic_daily_puzzle, Strings.get(SecondaryResourceIds.daily_puzzle_title), ConfigManager.getInstance().getDailyHintsAmount(), Strings.get(SecondaryResourceIds.daily_puzzle_description));
	}

	@Override
	public void performAction() {
		// Without an activity there is no fragment manager for the dialog, so the case is only
		// reported to Crashlytics.
		if (manager.getActivity() == null) {
			FirebaseCrashlytics.getInstance().recordException(new NullPointerException("FragmentActivity is null!"));
			return;
		}
		// A downloaded daily image lets the dialog open offline; otherwise a network is needed,
		// and without one a toast is shown.
		if (Game.daily_puzzle.isDailyImageDownloaded() || AppUtils.isNetworkAvailable()) {
			AchievementDialogs.showDailyPuzzle(manager.getActivity().getSupportFragmentManager());
			manager.requestShow();
		} else {
			Toaster.show(manager.getActivity(), Strings.get(SecondaryResourceIds.no_connection));
		}
	}

	@Override
	public boolean isActionable() {
		// Ignores the claimed and completed flags: it shows whenever enough logos are solved and
		// today's puzzle is available.
		return User.getInstance().getSpStats().getLogosSolved() >= ConfigManager.getInstance().getDailyPuzzleUnlockAmount() && Game.daily_puzzle.isDailyAvailable();
	}
}
