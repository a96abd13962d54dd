package billing;

import app.context.R;
import app.core2.StoreType;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import app.config.AppConfig;

import com.telvevel.logocore.models.user.User;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * In-app purchases. No billing service can be reached here, so a purchase cannot start: the
 * player is told purchases are unavailable, and nothing is bought or granted; there are no
 * pending purchases. Only a test's own call to {@link #setPaid} makes a product answer as paid.
 */
public class IapManager {
    private static final String TAG = "IapManager";

    private Activity activity;

    /** Skus the billing stand-in answers as paid; only {@link #setPaid}, from tests, adds to it. */
    private static final Set<String> paid = new HashSet<>();

    public IapManager(Activity activity) {
        this.activity = activity;
    }

    /** Starts buying a product; without a billing service nothing is bought. */
    public void purchase(IapProduct product, String source) {
        // paid is static, so a sku marked by setPaid stays paid for every IapManager until
        // setPaid(sku, false); such a purchase is delivered at once, with no toast.
        if (paid.contains(product.getSku())) {
            deliver(product);
            return;
        }
        Log.w(TAG, "Billing not available: " + product.getSku() + " (" + source + ") not purchased");
        // Null after dispose(); then only the log line remains.
        if (activity != null) {
            Toast.makeText(activity, R.string.billing_unavailable, Toast.LENGTH_SHORT).show();
        }
    }

    /** Grants a paid product: ad removal, or its hints. */
    private void deliver(IapProduct product) {
        // Exact sku match; any other sku counts as a hint pack and awards getHintsAmount(), e.g.
        // 50 for "hints_50".
        if (product.getSku().equals("remove_ads")) {
            AppConfig.getInstance().setAdsRemoved(true);
        } else {
            User.getInstance().awardHints(product.getHintsAmount());
        }
    }

    /** For tests only (package-private): the stand-in answers purchases of this sku as paid. */
    static void setPaid(String sku, boolean isPaid) {
        if (isPaid) {
            paid.add(sku);
        } else {
            paid.remove(sku);
        }
    }

    /** The Play Games menu; there are no Google services to open here. */
    public void open() {
        Log.w(TAG, "Google Play Games not available");
    }

    /** Purchases made but not yet delivered (PendingPurchase): none. */
    public ArrayList<PendingPurchase> getStoreItems() {
        return new ArrayList<>();
    }

    /**
     * Empty: nothing in this class starts an activity for a result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void dispose() {
        // Afterwards purchase shows no toast and openGooglePlay does nothing; the manager can
        // still be called.
        activity = null;
    }

    /** The Google Play button takes the rate-us button's place, so it shows when that is hidden. */
    public static boolean canShowGooglePlayButton(boolean rateUsHidden) {
        return rateUsHidden;
    }

    /** Opens this app's page on Google Play. */
    public void openGooglePlay() {
        if (activity != null) {
            StoreType.GOOGLE_PLAY.openStore(activity, activity.getPackageName(), "");
        }
    }

    /** An activity that hands out its IapManager. */
    public interface PlayerListener {
        IapManager getIapManager();
    }
}
