package app.notify;

/** Billing data types. */
public final class Purchases {
    private Purchases() {
    }

    /** Marks an object as billing data (purchase details, a verification result). */
    public interface PurchaseData {
    }
}
