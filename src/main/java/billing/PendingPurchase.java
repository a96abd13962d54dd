package billing;

/** A purchase made but not yet delivered, listed at the top of the earn-hints list. */
public class PendingPurchase {
    private final IapProduct product;
    private final long purchaseTime;

    /**
     * No checks on product; IapManager.getStoreItems returns an empty list, so none is made there.
     */
    public PendingPurchase(IapProduct product, long purchaseTime) {
        this.product = product;
        this.purchaseTime = purchaseTime;
    }

    public IapProduct getProduct() {
        return product;
    }

    /** When it was bought, in milliseconds. */
    public long getPurchaseTime() {
        return purchaseTime;
    }
}
