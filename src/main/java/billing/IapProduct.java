package billing;

/** One in-app product: a hint pack (consumable) or "remove_ads". */
public class IapProduct {
    private final String sku;
    private final String title;
    private final String price;
    private final int hintsAmount;
    /**
     * A drawable resource id.
     */
    private final int iconResId;

    /**
     * No checks: sku must be non-null because IapManager and IapProducts call
     * getSku().equals(...); price is display text and is never parsed.
     */
    public IapProduct(String sku, String title, String price, int hintsAmount, int iconResId) {
        this.sku = sku;
        this.title = title;
        this.price = price;
        this.hintsAmount = hintsAmount;
        this.iconResId = iconResId;
    }

    /** The store id, e.g. "remove_ads". */
    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    /** The formatted price. */
    public String getPrice() {
        return price;
    }

    /** Hints the purchase grants (0 for "remove_ads"). */
    public int getHintsAmount() {
        return hintsAmount;
    }

    public int getIconResId() {
        return iconResId;
    }
}
