package offers;

import app.context.DrawableIds;
import app.context.R;
import app.core2.AppUtils;
import app.core2.Strings;

import com.telvevel.logocore.models.config.ConfigManager;

/**
 * Offer 45, follow the game on Twitter: opens the follow page of the configured screen name; the
 * offer completes a few seconds later (AppUtils.openTwitterFollow) and its hints can be claimed.
 */
public class TwitterFollowOffer extends Offer {

    public TwitterFollowOffer(OffersManager manager) {
        // Shares the app-download hint amount and icon with RateAppOffer, so one config value sets
        // both rewards.
        super(manager, 45, 1, DrawableIds.ic_app_install, Strings.get(R.string.twitter_follow_title), ConfigManager.getInstance().getAppDownloadHintsAmount());
    }

    @Override
    public void performAction() {
        AppUtils.openTwitterFollow(manager.getActivity());
    }
}
