package app.purchases;

import android.util.Log;

/**
 * Restores purchases made earlier on this account. No billing service can be reached here, so
 * there is nothing to restore: the restore button stays hidden and a restore grants nothing.
 */
public class RestorePurchasesManager {
    public boolean isRestoreAvailable() {
        return false;
    }

    public void restorePurchases() {
        Log.w("RestorePurchases", "Billing not available: nothing restored");
    }

    /** An activity that hands out its RestorePurchasesManager. */
    public interface RestorePurchasesListener {
        RestorePurchasesManager getRestorePurchasesManager();
    }
}
