package offers;

/**
 * An offer that needs something loaded before it can run (a rewarded video, the offerwall).
 */
public interface PendingPurchaseItem {
    /** Whether what the offer needs has loaded. */
    boolean isReady();

    /** Starts loading what the offer needs. */
    void prepare();

    /** Marks the row as pending; the offers that load something have no mark. */
    default void showPendingMark() {
    }
}
