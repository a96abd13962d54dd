package offers;

import app.context.DrawableIds;
import app.context.R;
import app.core2.AppUtils;
import app.core2.Strings;

import com.telvevel.logocore.models.config.ConfigManager;

/**
 * Offer 40, rate the app: opens the store page; the offer completes a few seconds later
 * (AppUtils.rateApp) and its hints can then be claimed.
 */
public class RateAppOffer extends Offer {

    public RateAppOffer(OffersManager manager) {
        // Pays the app-download hint amount and shows the app-install icon. Changing that config
        // value also changes TwitterFollowOffer.
        super(manager, 40, 1, DrawableIds.ic_app_install, Strings.get(R.string.rate_app_title), ConfigManager.getInstance().getAppDownloadHintsAmount());
    }

    @Override
    public void performAction() {
        AppUtils.rateApp(manager.getActivity());
    }
}
