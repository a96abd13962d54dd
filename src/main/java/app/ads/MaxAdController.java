/*
 * Wraps the AppLovin MAX interstitial and rewarded units for one activity and reports their events
 * to a Listener. initialize must come first: it reads the ad unit ids, selects "max" mediation and
 * starts the SDK, and the units are created only in the SDK's callback. Until then, and after
 * destroy, the ready and load methods return false, and displayInterstitial has no ad to show.
 * Display and hide events go to the listener. Hides and display failures trigger an immediate
 * reload, and load failures trigger a reload after a growing delay, always through the listener's
 * *FromReload methods.
 */
package app.ads;

import app.context.SecondaryResourceIds;
import app.core2.Logger;
import app.core2.Strings;

import android.app.Activity;
import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.ironsource.mediationsdk.IronSource;
import com.telvevel.logocore.models.config.ConfigManager;

import java.util.concurrent.TimeUnit;

public class MaxAdController implements MaxAdListener, MaxRewardedAdListener, MaxAdViewAdListener {
    private static final String TAG = "i";

    private MaxInterstitialAd interstitialAd;
    private MaxRewardedAd rewardedAd;

    private Activity activity;
    private final Listener listener;
    private String bannerAdUnitId, interstitialAdUnitId, rewardedAdUnitId;
    private Handler retryHandler;
    /**
     * Shared by both ad formats and reset by any successful load.
     */
    private int retryCount;

    public interface Listener {
        void onRewardedVideoCompleted();
        void onInterstitialHidden();
        void onInterstitialDisplayed();

        void requestInterstitialFromReload(String screenSource);
        void requestRewardedVideoFromReload(String screenSource);
    }

    public MaxAdController(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Used only for log text. A null adUnitId would throw on equals.
     */
    private String getAdTypeName(String adUnitId) {
        if (adUnitId.equals(interstitialAdUnitId)) {
            return "Interstitial Ad";
        } else if (adUnitId.equals(rewardedAdUnitId)) {
            return "Rewarded Video Ad";
        } else if (adUnitId.equals(bannerAdUnitId)) {
            return "Banner Ad";
        }
        return "No Ad type found!";
    }

    /**
     * Created on the first load failure and bound to the calling thread's Looper.
     */
    private Handler getRetryHandler() {
        if (retryHandler == null) {
            retryHandler = new Handler();
        }
        return retryHandler;
    }

    /**
     * Skips creation if destroy ran before the SDK callback arrived.
     */
    private void createAdUnits() {
        if (activity == null) {
            return;
        }
        interstitialAd = new MaxInterstitialAd(interstitialAdUnitId, activity);
        interstitialAd.setListener(this);

        rewardedAd = MaxRewardedAd.getInstance(rewardedAdUnitId, activity);
        rewardedAd.setListener(this);
    }

    public void initialize(AdManager.InitListener listener) {
        bannerAdUnitId = Strings.getString(SecondaryResourceIds.bannerAdUnitKey);
        interstitialAdUnitId = Strings.getString(SecondaryResourceIds.interstitialAdUnitKey);
        rewardedAdUnitId = Strings.getString(SecondaryResourceIds.rewardedAdUnitKey);

        AppLovinSdk.getInstance(activity).setMediationProvider("max");

        AppLovinSdk.initializeSdk(activity, configuration -> {
            Logger.debug(TAG, "SDK initialized");
            createAdUnits();
            if (listener != null) {
                listener.onInitialized(configuration);
            }
        });
    }

    public boolean isInterstitialReady() {
        if (interstitialAd != null) {
            return interstitialAd.isReady();
        }
        return false;
    }

    protected boolean isRewardedReady() {
        return rewardedAd != null && rewardedAd.isReady();
    }

    /**
     * Always true: it reports that a show was attempted, not that an ad appeared. The real display
     * arrives through onAdDisplayed.
     */
    public boolean showInterstitialQueued() {
        displayInterstitial();
        return true;
    }

    public void destroy() {
       if(interstitialAd != null) {
           interstitialAd.destroy();
           interstitialAd = null;
       }
       if(rewardedAd != null) {
           rewardedAd.destroy();
           rewardedAd = null;
       }
       if(retryHandler != null) {
           retryHandler.removeCallbacksAndMessages(null);
       }
       activity = null;
    }

    public void onPause() {
        if(activity != null) {
            if(ConfigManager.getInstance().isIronsourceAdsEnabled()) {
                IronSource.onPause(activity);
            }
        }
    }

    public void onResume() {
        if(activity != null) {
            if(ConfigManager.getInstance().isIronsourceAdsEnabled()) {
                IronSource.onResume(activity);
            }
        }
    }

    /**
     * Ids for the banner or any unknown unit are ignored. The listener turns a reload into a
     * forced request.
     */
    public void reloadAd(String adUnitId, String screenSource) {
        if(adUnitId.equals(interstitialAdUnitId)) {
            Logger.debug(TAG, "Default Interstitial reload!");
            if(listener != null) {
                listener.requestInterstitialFromReload(screenSource);
            }
        } else if(adUnitId.equals(rewardedAdUnitId)) {
            Logger.debug(TAG, "Rewarded Video reload!");
            if(listener != null) {
                listener.requestRewardedVideoFromReload(screenSource);
            }
        }
    }

    /**
     * true means loadAd was issued, not that an ad loaded.
     */
    public boolean loadInterstitial() {
        if (interstitialAd != null) {
            interstitialAd.loadAd();
            return true;
        }
        return false;
    }

    public boolean loadRewardedVideo() {
        if (rewardedAd != null) {
            rewardedAd.loadAd();
            return true;
        }
        return false;
    }

    @Override
    public void onAdClicked(MaxAd maxAd) {
        Logger.debug(TAG, "onAdDismissed");
    }

    @Override
    public void onAdCollapsed(MaxAd maxAd) {
        Logger.debug(TAG, "onAdExpanded");
    }

    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
        Logger.debug(TAG, "onAdDisplayFailed: " + getAdTypeName(maxAd.getAdUnitId()) + " Error Code:" + maxError.getCode());
        reloadAd(maxAd.getAdUnitId(), "onAdDisplayFailed");
    }

    @Override
    public void onAdDisplayed(MaxAd maxAd) {
        Logger.debug(TAG, "onAdDisplayed: " + getAdTypeName(maxAd.getAdUnitId()));
        if (maxAd.getFormat().equals(MaxAdFormat.INTERSTITIAL)) {
            if (listener != null) {
              listener.onInterstitialDisplayed();
            }
        }
    }

    @Override
    public void onAdExpanded(MaxAd maxAd) {
        Logger.debug(TAG, "onAdExpanded");
    }

    /**
     * Reloads both formats after they close so the next ad is fetched.
     */
    @Override
    public void onAdHidden(MaxAd maxAd) {
        Logger.debug(TAG, "onAdDismissed: " + getAdTypeName(maxAd.getAdUnitId()));
        if (maxAd.getFormat().equals(MaxAdFormat.INTERSTITIAL)) {
            if (listener != null) {
                listener.onInterstitialHidden();
            }
        }
        reloadAd(maxAd.getAdUnitId(), "onAdHidden");
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        Logger.debug(TAG, "onAdLoadFailed: " + getAdTypeName(adUnitId) + " ErrorCode: " + error.getCode());

        int retryAttempt = ++retryCount;

        // Exponential back-off, capped at 2^6 seconds
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));

        getRetryHandler().postDelayed(() -> reloadAd(adUnitId, "adLoadFailed"), delayMillis);
    }

    @Override
    public void onAdLoaded(MaxAd maxAd) {
        Logger.debug(TAG, "onAdLoaded: " + getAdTypeName(maxAd.getAdUnitId()));
        retryCount = 0;
    }

    @Override
    public void onRewardedVideoCompleted(MaxAd maxAd) {
        Logger.debug(TAG, "onRewardedVideoCompleted");
    }

    @Override
    public void onRewardedVideoStarted(MaxAd maxAd) {
        Logger.debug(TAG, "onRewardedVideoStarted");
    }

    /**
     * Rewards are tied to this callback; onRewardedVideoCompleted above only logs.
     */
    @Override
    public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
        Logger.debug(TAG, "onUserRewarded");
        if (maxAd.getFormat().equals(MaxAdFormat.REWARDED)) {
            if (listener != null) {
                listener.onRewardedVideoCompleted();
            }
        }
    }

    /**
     * Starts loading the next interstitial as soon as the current one is shown.
     */
    public void displayInterstitial() {
        if (interstitialAd != null) {
            interstitialAd.showAd();
        }
        loadInterstitial();
    }

    public boolean showInterstitialForGame() {
        displayInterstitial();
        return true;
    }

    public boolean showInterstitialCounted() {
        displayInterstitial();
        return true;
    }

    public boolean showRewardedVideo() {
        // Returns false if called before the rewarded unit is created or after destroy.
        if (rewardedAd == null) {
            return false;
        }
        rewardedAd.showAd();
        return true;
    }
}
