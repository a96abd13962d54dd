package billing;

import app.context.DrawableIds;
import app.context.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The catalogue of products the app sells. No store can be asked for product details here, so
 * it is a fixed local list of the hint packs and "remove_ads" with list prices.
 */
public final class IapProducts {
    /**
     * Arrays.asList is fixed-size, so getProducts copies it before handing it out; this order is
     * the order callers get.
     */
    private static final List<IapProduct> PRODUCTS = Arrays.asList(
            new IapProduct("hints_50", "50 Hints", "$0.99", 50, R.drawable.iap_hints),
            new IapProduct("hints_150", "150 Hints", "$1.99", 150, R.drawable.iap_hints),
            new IapProduct("hints_500", "500 Hints", "$4.99", 500, R.drawable.iap_hints),
            new IapProduct("remove_ads", "Remove Ads", "$2.99", 0, DrawableIds.adsOffIcon));

    private IapProducts() {
    }

    /** A new list of all products, which callers may change. */
    public static ArrayList<IapProduct> getProducts() {
        return new ArrayList<>(PRODUCTS);
    }

    /** The product with this sku, or null. */
    public static IapProduct getProduct(String sku) {
        for (IapProduct product : PRODUCTS) {
            // equals is called on the stored sku, so a null argument matches nothing and the
            // method returns null.
            if (product.getSku().equals(sku)) {
                return product;
            }
        }
        return null;
    }
}
