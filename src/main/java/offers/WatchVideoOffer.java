/*
 * Offer with id 20 that plays a rewarded video through the activity's AdManager, passing the
 * hints-per-video amount and itself as listener. It reports itself always completed and never
 * claimed, so it stays actionable and updateCounts always counts its hints; performAction does
 * nothing.
 */
package offers;

import androidx.fragment.app.FragmentActivity;

import app.ads.AdManager;

import app.context.DrawableIds;
import app.context.SecondaryResourceIds;

import app.core2.AppUtils;
import app.core2.Logger;
import app.core2.Strings;

import com.telvevel.logocore.models.config.ConfigManager;

public class WatchVideoOffer extends Offer implements PendingPurchaseItem, AdManager.RewardedListener {
	public static final String TAG = "B";

	public WatchVideoOffer(OffersManager manager) {
		super(manager, 20, 1, DrawableIds.ic_watch_video, Strings.get(SecondaryResourceIds.watch_video_title), ConfigManager.getInstance().getHintsPerVideo(), Strings.get(SecondaryResourceIds.watch_video_description));
	}

	@Override
	public void performAction() {

	}

	@Override
	public void onClicked() {
		if (manager != null) {
			final FragmentActivity activity = manager.getActivity();
			// Runs only with a network. An activity that is finishing or is not an
			// AdManagerProvider gets a logged warning instead of a video.
			AppUtils.runIfNetworkAvailable(activity, () -> {
				if (activity instanceof AdManager.AdManagerProvider && !activity.isFinishing()) {
					((AdManager.AdManagerProvider)activity).getAdManager().showRewardedVideo(ConfigManager.getInstance().getHintsPerVideo(), "watch_video_store", this);
				} else {
					Logger.warn(TAG, "Activity is null!");
				}
			});
		}
	}

	@Override
	public void complete() {

	}

	@Override
	public boolean isReady() {
		// The activity is checked to be an AdManagerProvider before it is cast, so a plain
		// activity makes this return false.
		if (manager != null && manager.getActivity() instanceof AdManager.AdManagerProvider) {
			AdManager.AdManagerProvider provider = ((AdManager.AdManagerProvider)manager.getActivity());
			if (provider != null) {
				AdManager adManager = provider.getAdManager();
				// Ready only when an AdManager exists, reports a rewarded video ready, and allows
				// requesting one.
				if (adManager != null && adManager.isRewardedVideoReady() && adManager.canRequestRewardedVideo()) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean isClaimed() {
		return false;
	}

	@Override
	public boolean isCompleted() {
		return true;
	}

	@Override
	public void prepare() {

	}

	@Override
	public void onRewardedVideoCompleted() {

	}

	@Override
	public void onRewardedVideoNotReady() {
		// When no video is ready, an alert is shown on the activity if there is one.
		if (manager != null && manager.getActivity() != null) {
			AdManager.showAlertDialog(manager.getActivity());
		}
	}
}
