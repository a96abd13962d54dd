/*
 * Offer with id 10 that opens the offerwall through the activity's VirtualCurrencyHelper when a
 * network is available. Its hints amount of -99 gives a variable-amount description. Because it
 * reports itself never claimed or completed, it is always actionable and is never counted as
 * awaiting a claim.
 */
package offers;

import app.context.DrawableIds;
import app.context.SecondaryResourceIds;

import app.core2.AppUtils;
import app.core2.Strings;

import app.share.VirtualCurrencyHelper;

public class OfferWallOffer extends Offer implements PendingPurchaseItem {

	public OfferWallOffer(OffersManager manager) {
		super(manager, 10, 1, DrawableIds.ic_offerwall, Strings.get(SecondaryResourceIds.offerwall_title), -99);
	}

	@Override
	public void performAction() {
		AppUtils.runIfNetworkAvailable(manager.getActivity(), new AppUtils.Action() {
			@Override
			public void call() {
				// Needs the activity to be a VirtualCurrencyProvider; any other activity makes
				// this cast throw ClassCastException.
				final VirtualCurrencyHelper.VirtualCurrencyProvider vcp = (VirtualCurrencyHelper.VirtualCurrencyProvider)manager.getActivity();
				if (vcp!= null) {
					vcp.getVirtualCurrencyHelper().showOfferwall();
				}
			}
		});
	}

	/**
	 * Empty, so a click never claims this offer or awards hints.
	 */
	@Override
	public void onClicked() {

	}

	@Override
	public void complete() {

	}

	@Override
	public boolean isReady() {
		if (manager.getActivity() instanceof VirtualCurrencyHelper.VirtualCurrencyProvider) {
			// The activity is checked to be a VirtualCurrencyProvider before it is cast, so a
			// plain activity makes this return false.
			final VirtualCurrencyHelper.VirtualCurrencyProvider vcp = (VirtualCurrencyHelper.VirtualCurrencyProvider)manager.getActivity();
			if (vcp != null) {
				return vcp.getVirtualCurrencyHelper().isOfferwallReady();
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
		return false;
	}

	@Override
	public void prepare() {

	}
}
