package offers;

import billing.IapManager;
import billing.IapProduct;

/**
 * An in-app product shown as an earn-hints row. Tapping it starts the purchase; it grants
 * nothing itself: the hints come only with a purchase that went through.
 */
public class PurchaseItem extends Offer {
    private final IapProduct product;

    /**
     * The hint amount comes from the caller, not from the product.
     */
    public PurchaseItem(OffersManager manager, IapProduct product, int hintsAmount) {
        // Every purchase row has id 100, which the earn-hints list styles as a purchase.
        super(manager, 100, 1, product.getIconResId(), product.getTitle(), hintsAmount);
        this.product = product;
    }

    public IapProduct getProduct() {
        return product;
    }

    /** Never earned by itself, so the row always offers the purchase. */
    @Override
    public boolean isCompleted() {
        return false;
    }

    @Override
    public boolean isClaimed() {
        // Never claimed, so the row stays and can be bought again.
        return false;
    }

    @Override
    public void onClicked() {
        // A tap goes straight to the purchase instead of through Offer's click handling.
        performAction();
    }

    @Override
    public void performAction() {
        // When the activity is not an IapManager.PlayerListener, the tap does nothing. "store" is
        // the source passed with the purchase.
        if (manager.getActivity() instanceof IapManager.PlayerListener) {
            ((IapManager.PlayerListener) manager.getActivity()).getIapManager().purchase(product, "store");
        }
    }
}
