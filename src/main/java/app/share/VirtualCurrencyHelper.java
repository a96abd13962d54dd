/*
 * Links the Fyber SDK to hint rewards. startFyberSdk starts the SDK and fetches an offerwall
 * intent, showOfferwall opens it with request code 132, and its result triggers a request for the
 * currency change. A positive change is awarded as hints on the UI thread and queued in a static
 * list unless an achievement dialog for that amount is showing. processPendingHints later drops
 * queued amounts whose dialog is displayed. The context must be a FragmentActivity for the casts
 * to hold.
 */
package app.share;

import app.dialogs.AchievementDialogs;
import app.core2.Logger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.user.User;

import java.util.ArrayList;
import java.util.Iterator;

import s1.VirtualCurrencyResponse;

import z1.RequestCallback;
import z1.VirtualCurrencyCallback;
import z1.VirtualCurrencyRequester;

public class VirtualCurrencyHelper {
    public static final String TAG = "j";
    /**
     * Static and raw-typed, holding Integer hint amounts shared across all instances; queueHints
     * adds entries and only processPendingHints removes them.
     */
    private static ArrayList pendingHints = new ArrayList();
    private Context context;
    /**
     * Set asynchronously when the offerwall request succeeds and never reset, so later starts skip
     * requesting another; while null, showOfferwall does nothing.
     */
    private Intent offerwallIntent = null;
    private RequestCallback offerwallListener = new RequestCallback() {
        public void onRequestError(z1.RequestError errorResponse) {
            Logger.error(TAG, "Something went wrong with the request: " + errorResponse.getDescription());
        }

        public void onAdAvailable(Intent launchIntent) {
            offerwallIntent = launchIntent;
        }
    };
    private VirtualCurrencyCallback currencyListener = new VirtualCurrencyCallback() {
        public void onError(s1.VirtualCurrencyErrorResponse errorResponse) {
            Logger.debug(TAG, "VirtualCurrency FyberErrorResponse error received - " + errorResponse.a());
        }

        public void onRequestError(z1.RequestError errorResponse) {
            Logger.debug(TAG, "Something went wrong with the request: " + errorResponse.getDescription());
        }

        public void onSuccess(VirtualCurrencyResponse response) {
            // The delta is truncated to int, and zero or negative results award nothing; a delta
            // of 5.0 awards 5 hints.
            int hints = (int) response.getDeltaOfCoins();
            if (hints > 0) {
                Logger.debug(TAG, "Hints earned: " + hints);
                awardHints(hints);
            }
        }
    };

    public VirtualCurrencyHelper(Context context) {
        this.context = context;
    }

    public void requestOfferwall() {
        // Pending hints are pruned before the new currency request goes out.
        this.processPendingHints();

        try {
            VirtualCurrencyRequester.create(currencyListener)
                .notifyUserOnReward(true)
                .request(context);
        } catch (RuntimeException e) {
            Logger.debug(TAG, e.getLocalizedMessage());
        }
    }

    public boolean isOfferwallReady() {
        return offerwallIntent != null;
    }

    public void startFyberSdk() {
        try {
            // A null or finishing activity skips both the SDK start and the offerwall request.
            if(context != null && !((Activity) context).isFinishing()) {

                long startTime = System.currentTimeMillis();

                    com.fyber.Fyber.with(ConfigManager.getInstance().getFyberAppId(),
                            ((Activity) context))
                            .withSecurityToken(ConfigManager.getInstance().getFyberSecurityToken()).start();


                Logger.debug("TestTime", "Fyber start SDK time: " + (System.currentTimeMillis() - startTime));

                // The offerwall is requested only while no intent is held.
                if (offerwallIntent == null) {
                    z1.OfferWallRequester.create(offerwallListener)
                            .request(context.getApplicationContext());
                }
            }
        }
        catch (RuntimeException e) {
            // Any runtime failure during start is recorded with Crashlytics and not rethrown.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 132 is showOfferwall's request code; any result code triggers the currency check.
        if (requestCode == 132) {
            requestOfferwall();
        }
    }

    /**
     * The lock covers only posting the runnable; the award itself runs later on the UI thread.
     */
    synchronized protected void awardHints(final int hints) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Modify user data
                User user = User.getInstance();
                user.awardHints(hints);

                queueHints(hints, true);
            }
        });
    }

    protected void queueHints(int hintsPerVideo, boolean byFyber) {
        // A null context counts as no dialog displayed.
        boolean dialogDisplayed = context != null && AchievementDialogs.isDisplayed(((FragmentActivity) context).getSupportFragmentManager(), hintsPerVideo);
        // Only Fyber awards are queued; when byFyber is false the amount is never stored.
        if (!dialogDisplayed && byFyber) pendingHints.add(hintsPerVideo);
    }

    public void showOfferwall() {
        if (offerwallIntent != null && context != null) {
            ((Activity) context).startActivityForResult(offerwallIntent, 132);
        }
    }

    protected void processPendingHints() {
        if (context == null) {
            Logger.error(TAG, "FragmentActivity is null!");
            return;
        }

        // Removing through the iterator lets entries be dropped during the walk without a
        // ConcurrentModificationException.
        for (Iterator iterator = pendingHints.iterator(); iterator.hasNext(); ) {
            Integer hint = (Integer) iterator.next();
            if (AchievementDialogs.isDisplayed(((FragmentActivity) context).getSupportFragmentManager(), hint)) {
                iterator.remove();
            }
        }
    }

    public interface VirtualCurrencyProvider {
        VirtualCurrencyHelper getVirtualCurrencyHelper();
    }
}
