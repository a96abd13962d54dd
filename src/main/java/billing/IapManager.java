package billing;

import app.context.R;
import app.core2.StoreType;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * In-app purchases. No billing service can be reached here, so a purchase cannot start: the
 * player is told purchases are unavailable, and nothing is bought or granted; there are no
 * pending purchases.
 */
public class IapManager {
    private static final String TAG = "IapManager";

    private Activity activity;

    public IapManager(Activity activity) {
        this.activity = activity;
    }

    /** Starts buying a product; without a billing service nothing is bought. */
    public void purchase(IapProduct product, String source) {
        Log.w(TAG, "Billing not available: " + product.getSku() + " (" + source + ") not purchased");
        if (activity != null) {
            Toast.makeText(activity, R.string.billing_unavailable, Toast.LENGTH_SHORT).show();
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

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void dispose() {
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
