package billing;

/** Test helper: lets a test in another package set a product as paid on the billing stand-in. */
public final class TestBilling {

    private TestBilling() {
    }

    /** Purchases of this sku answer as paid, or again as not purchased. */
    public static void setPaid(String sku, boolean paid) {
        // The class sits in the billing package so that tests elsewhere reach setPaid through it.
        IapManager.setPaid(sku, paid);
    }
}
