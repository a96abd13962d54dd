/*
 * Decides when interstitial and rewarded video ads may be loaded and shown for one activity, on
 * top of MaxAdController, using remote config flags and unix-second timestamps. Counters and
 * timestamps are static, so every instance shares them, while the activity, listeners and source
 * labels belong to each instance. initializeAds starts the SDK and, once it reports back,
 * schedules the first loads. The interstitial show methods check readiness, and all but
 * showInterstitialCounted also check canShowInterstitial pacing; when no ad is ready they force a
 * reload. The controller calls back into onInterstitialDisplayed, onInterstitialHidden and
 * onRewardedVideoCompleted, which update counters, log analytics, award hints and notify the
 * caller. The activity must forward its lifecycle calls, and after onDestroy those lifecycle
 * methods return early.
 */
package app.ads;

import app.analytics.Analytics;
import app.analytics.AbTestListener;
import app.context.SecondaryResourceIds;
import app.core.AchievementDetector;
import app.core.SessionTracker;
import app.core2.AppState;
import app.core2.AppUtils;
import app.core2.Logger;
import app.core2.Strings;
import app.dialogs.AchievementDialogs;
import app.dialogs.QueuedDialogFragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.applovin.sdk.AppLovinSdkConfiguration;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.user.User;

import java.util.ArrayList;
import java.util.Iterator;

public class AdManager implements MaxAdController.Listener {

    public static final String TAG = "f";

    private final Handler handler;
    private CountDownTimer countdownTimer;
    private Activity activity;
    private String mediationName, adSource, screenSource;
    private InterstitialCallback callback;
    private RewardedListener listener;
    private final SessionTracker sessionTracker;
    private final MediationInitializer mediationHelper;
    /**
     * Static, so every AdManager shares them. Timestamps are AppUtils.currentUnixTime() values
     * compared in seconds by canShowInterstitial. onStart's timeout branch zeroes the counts and
     * both display/completion timestamps, but not lastInterstitialTime.
     */
    public static int lastInterstitialTime, interstitialCount, lastInterstitialDisplayed;
    public static int rewardedCount, lastRewardedCompleted;
    public static boolean rewardedPending;

    /**
     * Set only when a load is actually issued. It starts at 0, so the first interstitial request
     * always passes the 10-second throttle in canRequestInterstitial.
     */
    private int lastRequestTime = 0;
    /**
     * timerSeconds counts retry ticks of the rewarded timer. lastRewardedRequest drives the
     * 10-second rewarded throttle. pendingHints keeps the hintType from the last
     * showRewardedVideo, and a value above 0 makes the completion callback award it.
     */
    private static int timerSeconds, lastRewardedRequest, pendingHints;

    /**
     * Static list of boxed hint types queued after awarding. removeStaleFragments drops an entry
     * once a dialog for that type is already in the FragmentManager.
     */
    private final static ArrayList pendingFragments = new ArrayList();
    private final MaxAdController adController;

    public interface RewardedListener {
        void onRewardedVideoCompleted();
        void onRewardedVideoNotReady();
    }

    public interface InterstitialCallback {
        void onDismissed();
        void onNotReady();
    }

    public interface InitListener {
        void onInitialized(AppLovinSdkConfiguration appLovinSdkConfiguration);
    }

    public interface AdManagerProvider {
        AdManager getAdManager();
    }

    /**
     * The controller gets this instance as its listener, so SDK events route back here. No ad
     * loads until initializeAds is called.
     */
    public AdManager(Activity activity, SessionTracker sessionTracker) {
        this.activity = activity;
        handler = new Handler();
        mediationHelper = new MediationInitializer(this.activity);
        this.sessionTracker = sessionTracker;

        adController = new MaxAdController(activity, this);
        mediationName = "applovin_max";
    }

    private void resetTimerCount() {
        timerSeconds = 0;
    }

    public static void showAlertDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(SecondaryResourceIds.removeAdsTitle)
                .setMessage(Strings.getString(SecondaryResourceIds.removeAdsMessage))
                .setPositiveButton(SecondaryResourceIds.cancelLabel, (dialog, id) -> {
                    dialog.cancel();
                })
                .show();
    }

    /**
     * Returns without starting anything when offline. The timer is created once and reused: each
     * one-second run ends in onFinish, which re-arms it until timerSeconds reaches 60. That gives
     * at most 60 non-forced requests, and most of them are stopped by the 10-second throttle, so
     * about one load per 10 ticks is issued. Ticking stops as soon as a rewarded ad is ready.
     */
    private void startTimer() {
        if(!AppUtils.isNetworkAvailable()) {
            return;
        }
        resetTimerCount();
        if (countdownTimer == null) {
            // Retries the rewarded video request once per second, up to 60 times
            countdownTimer = new CountDownTimer(1000L, 1000L) {

                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    if (!isRewardedVideoReady()) {
                        ++timerSeconds;
                        requestRewardedVideoAd(false, "Timer");
                        if (timerSeconds < 60) {
                            start();
                        }
                        Logger.debug(TAG, timerSeconds + "");
                        Logger.debug(TAG, "RewardedVideoRequest timer STARTED");
                        return;
                    }
                    Logger.error(TAG, "--- Rewarded video is already AVAILABLE ---");
                }
            };
        }
        // Cancelling first means a second startTimer call restarts the running timer from a full
        // second instead of leaving two countdowns.
        countdownTimer.cancel();
        countdownTimer.start();
    }

    /**
     * Nulling the timer makes the next startTimer build a fresh one.
     */
    private void stopTimer() {
        Logger.debug(TAG, "Stop RewardedVideoRequest called");
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        resetTimerCount();
    }

    /**
     * Static, so callers need no instance. Testing mode bypasses every check. The checks then run
     * in order: pending achievements, a showing queued dialog, the minimum delay since the last
     * display, the wait after a completed rewarded video, and the interval since
     * lastInterstitialTime. Example: with a min delay of 30, a last display at 1000 and a current
     * time of 1020, 1020 < 1030 so the ad is skipped and "10 sec" is logged.
     */
    public static boolean canShowInterstitial() {
        if(AppState.isTestingMode()) {
            Logger.verbose(TAG, "Show Ads: Testing Mode");
            return true;
        }
        if (!AchievementDetector.pendingQueue.isEmpty()) {
            Logger.verbose(TAG, "Skip Ads: Achievements are being executed");
            return false;
        }
        else if (QueuedDialogFragment.isDialogShowing()) {
            Logger.verbose(TAG, "Skip Ads: Achievement dialog showing");
            return false;
        }
        else if (AppUtils.currentUnixTime() < lastInterstitialDisplayed + ConfigManager.getInstance().getInterstitialAdMinDelay()) {
            Logger.verbose(TAG, "Skip Ads: Interstitial last viewed");
            Logger.verbose(TAG, "Total time for next Ad: " + (lastInterstitialDisplayed + ConfigManager.getInstance().getInterstitialAdMinDelay() - AppUtils.currentUnixTime()) + " sec");
            return false;
        }
        else if (AppUtils.currentUnixTime() - lastRewardedCompleted < ConfigManager.getInstance().getInterstitialRvWaitTime()) {
            Logger.verbose(TAG, "Skip Ads: Rewarded video recently shown");
            Logger.verbose(TAG, "Total time for next Ad: " + (lastRewardedCompleted + ConfigManager.getInstance().getInterstitialRvWaitTime() - AppUtils.currentUnixTime()) + " sec");
            return false;
        }
        else if (AppUtils.currentUnixTime() - lastInterstitialTime > ConfigManager.getInstance().getInterstitialAdInterval()) {
            Logger.verbose(TAG, "Show Ads: Interstitial logo last time");
            return true;
        } else {
            Logger.verbose(TAG, "Skip Ads: Interstitial logo last time");
            Logger.verbose(TAG, "Total time for next Ad: " + (lastInterstitialTime + ConfigManager.getInstance().getInterstitialAdInterval() - AppUtils.currentUnixTime()) + " sec");
            return false;
        }
    }

    /**
     * The configured load delay is in seconds, hence the ×1000. Both requests are unforced, so the
     * enable, ready and 10-second throttle checks still apply.
     */
    private void scheduleInitAds() {
        handler.postDelayed(() -> {
            requestInterstitialAd(false, "After init");
            requestRewardedVideoAd(false, "After init");
        }, ConfigManager.getInstance().getInterstitialAdLoadDelay() * 1000L);
    }

    /**
     * Also restarts the rewarded retry timer on every resume.
     */
    public void onResume() {
        if(activity == null) {
            return;
        }
        if(adController != null) {
            adController.onResume();
        }
        startTimer();
    }

    /**
     * In the onActive branch, stamping lastInterstitialTime makes the next interstitial wait a
     * full interval from now. The onTimeout branch clears the session counters and display
     * timestamps.
     */
    public void onStart() {
        if(activity == null) {
            return;
        }
        sessionTracker.checkOnlineStatus(new SessionTracker.SessionListener() {

            public void onActive() {
                lastInterstitialTime = AppUtils.currentUnixTime();
            }

            public void onTimeout() {
                interstitialCount = rewardedCount = 0;
                rewardedPending = false;
                lastInterstitialDisplayed = lastRewardedCompleted = 0;
            }
        });
    }

    public void onStop() {
        if(activity == null) {
            return;
        }
        sessionTracker.recordActivity();
    }

    /**
     * After clearing, onInterstitialHidden falls through to the remove-ads prompt branch instead
     * of calling the old callback.
     */
    public void clearCallback() {
        callback = null;
    }

    /**
     * force skips only the 10-second throttle; the enabled flag and the already-ready check still
     * apply. lastRequestTime moves only when the controller had an interstitial unit to load.
     */
    public void requestInterstitialAd(boolean force, String source) {
        if(ConfigManager.getInstance().isInterstitialAdEnabled()) {
            Logger.debug(TAG, "Request Interstitial Ad called: Source: " + source);
            if (!isInterstitialReady()) {
                if (force || canRequestInterstitial()) {
                    if (adController != null ? adController.loadInterstitial() : false) {
                        lastRequestTime = AppUtils.currentUnixTime();
                        Logger.debug(TAG, "Ad requested: Source: " + source);
                    }
                }
            }
        }
    }

    /**
     * Same gates as the interstitial request. The log and lastRewardedRequest update happen only
     * after the controller actually issued a load.
     */
    public void requestRewardedVideoAd(boolean force, String source) {
        if(ConfigManager.getInstance().isRewardedVideoAdEnabled()) {
            if (!isRewardedVideoReady()) {
                if (canRequestRewardedVideo() || force) {
                    if (adController != null ? adController.loadRewardedVideo() : false) {
                        Logger.debug(TAG, "Request Video Ad called: Source: " + source);
                        lastRewardedRequest = AppUtils.currentUnixTime();
                    }
                }
            }
        }
    }

    public void setRewardedListener(RewardedListener listener) {
        this.listener = listener;
    }

    /**
     * When activity is null no FragmentManager can be checked, so the hint type is queued
     * unconditionally. Otherwise the activity must be a FragmentActivity for the cast to succeed.
     */
    protected void queueFragment(int hintType) {
        if (activity == null || !AchievementDialogs.hasDialog(((FragmentActivity) activity).getSupportFragmentManager(), hintType)) {
            pendingFragments.add(hintType);
        }
    }

    /**
     * Returns false and forces a reload when no ad is loaded. The controller's show method returns
     * true once it is called, so showed means a show was attempted. interstitialCount is
     * incremented later in onInterstitialDisplayed.
     */
    public boolean showInterstitial(String source) {
        boolean showed = false;
        if(!ConfigManager.getInstance().isInterstitialAdEnabled()) {
            return false;
        }
        if (isInterstitialReady()) {
            if(canShowInterstitial()) {
                showed = adController != null ? adController.showInterstitialForGame() : false;
            }
        } else {
            requestInterstitialFromReload(source);
        }
        if(showed) {
            adSource = source;
            lastInterstitialTime = AppUtils.currentUnixTime();
        }
        return showed;
    }
    /**
     * Skips canShowInterstitial, so any loaded ad is shown regardless of pacing.
     */
    public boolean showInterstitialCounted(String source) {
        boolean showed = false;
        if(!ConfigManager.getInstance().isInterstitialAdEnabled()) {
            return false;
        }
        if (isInterstitialReady()) {
            showed = adController != null ? adController.showInterstitialCounted() : false;
        } else {
            requestInterstitialFromReload(source);
        }
        if(showed) {
            adSource = source;
            ++interstitialCount;
            lastInterstitialTime = AppUtils.currentUnixTime();
        }
        return showed;
    }

    /**
     * Needs both the general interstitial flag and the pack-open flag. On success it records only
     * adSource; lastInterstitialDisplayed is still updated by onInterstitialDisplayed.
     */
    public void showPackOpenInterstitial() {
        boolean showed = false;
        if(!ConfigManager.getInstance().isInterstitialAdEnabled()) {
            return;
        }
        if(!ConfigManager.getInstance().isInterstitialAdPackOpenEnabled()) {
            return;
        }
        if (isInterstitialReady()) {
            if(canShowInterstitial()) {
                showed = adController != null ? adController.showInterstitialForGame() : false;
            }
        } else {
            requestInterstitialFromReload("pack_open");
        }
        if(showed) {
            adSource = "pack_open";
        }
    }
    /**
     * Uses Iterator.remove because removing from the list inside the loop would throw
     * ConcurrentModificationException. Each element is an Integer unboxed by the cast.
     */
    public void removeStaleFragments() {
        if (activity == null) {
            Logger.error(TAG, "FragmentActivity is null!");
            return;
        }
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        Iterator iterator = pendingFragments.iterator();
        while (iterator.hasNext()) {
            int hintType = (int) iterator.next();
            if (AchievementDialogs.hasDialog(fm, hintType)) {
                iterator.remove();
            }
        }
    }

    /**
     * The listener, source and hint type are stored before showing so that
     * onRewardedVideoCompleted sees them. If nothing was shown, it starts the retry timer, tells
     * the listener right away and logs the request with rewardedCount. The listener must be
     * non-null on that path.
     */
    public void showRewardedVideo(int hintType, String source, RewardedListener listener) {
        removeStaleFragments();
        this.listener = listener;
        screenSource = source;
        pendingHints = hintType;
        boolean videoReqSent = false;
        if (isRewardedVideoReady() && adController != null) {
           videoReqSent =  adController.showRewardedVideo();
        }
        if (!videoReqSent) {
            startTimer();
            listener.onRewardedVideoNotReady();
            if(activity != null) {
                Analytics.logVideoRequest(activity, source, rewardedCount + "");
            }
        }
    }

    /**
     * A stored callback takes precedence and the return skips the prompt. The callback is not
     * cleared here; it stays until clearCallback or the next showInterstitialWithCallback. The
     * delayed prompt is removed by onDestroy's removeCallbacksAndMessages.
     */
    @Override
    public void onInterstitialHidden() {
        if (callback != null) {
            callback.onDismissed();
            return;
        }
        // Prompt to remove ads shortly after the interstitial closes, for the matching variant
        if (ConfigManager.getInstance().isRemoveAdsDialogAfterInterstitialEnabled() &&
                AppState.getRemoveAdsVariant() == 2) {
            handler.postDelayed(() -> {
                if (activity != null) {
                    AchievementDialogs.showDialog(
                            ((FragmentActivity)activity).getSupportFragmentManager(),
                            "auto_prompt");
                }
            }, 2000L);
        }
    }

    /**
     * Reached through the controller's onAdDisplayed for the INTERSTITIAL format.
     * lastInterstitialDisplayed feeds the minimum-delay check in canShowInterstitial.
     */
    @Override
    public void onInterstitialDisplayed() {
        lastInterstitialDisplayed = AppUtils.currentUnixTime();
        interstitialCount++;
        AppState.recordInterstitialShown();
        if(activity instanceof AbTestListener.ActivityHost) {
            Analytics.logEvent(activity, "interstitial_view",
                    "source", adSource);
        }
    }

    /**
     * Controller-driven reloads after a hide, a display failure or a load failure pass force=true
     * and so bypass the 10-second throttle.
     */
    @Override
    public void requestRewardedVideoFromReload(String source) {
        requestRewardedVideoAd(true, source);
    }

    @Override
    public void requestInterstitialFromReload(String source) {
        requestInterstitialAd(true, source);
    }

    /**
     * Example: with the last request at 1000 and now 1005, 5 < 10 returns false and logs "Wait for
     * 5 seconds"; at 1010 it returns true.
     */
    public boolean canRequestInterstitial() {
        int now = AppUtils.currentUnixTime();
        if (now - lastRequestTime < 10) {
            Logger.error(TAG, "Can not request another Interstitial Ad: Wait for " + (10 - (now - lastRequestTime)) + " seconds!");
            return false;
        }
        return true;
    }

    /**
     * Also false while rewarded ads are disabled, so a non-forced request is stopped here as well.
     */
    public boolean canRequestRewardedVideo() {
        if(!ConfigManager.getInstance().isRewardedVideoAdEnabled()) {
            return false;
        }
        int now = AppUtils.currentUnixTime();
        if (now - lastRewardedRequest < 10) {
            Logger.error(TAG, "Can not request another video: Wait for " + (10 - (now - lastRewardedRequest)) + " seconds!");
            return false;
        }
        return true;
    }

    public String getMediationName() {
        return mediationName;
    }

    /**
     * Reached through the controller's onUserRewarded. Hints are awarded before the listener is
     * told.
     */
    @Override
    public void onRewardedVideoCompleted() {

        if (pendingHints > 0) {
            awardHints(pendingHints);
        }
        if(activity instanceof FragmentActivity) {
            Analytics.logEvent((FragmentActivity) activity, "rewarded_video_view",
                    "source", screenSource);
        }
        if (listener != null) {
            listener.onRewardedVideoCompleted();
        } else {
            Logger.error(TAG, "RewardedVideoListener is null: ScreenSource: " + screenSource);
        }
        // screenSource is set by showRewardedVideo and must be non-null here. Completions from
        // these three sources do not bump rewardedCount or lastRewardedCompleted, so they never
        // delay interstitials through the rewarded wait time.
        if (!screenSource.equals("periodic") && !screenSource.equals("watch_video_store")
                && !screenSource.equals("watch_video_logo_item")) {
            ++rewardedCount;
            lastRewardedCompleted = AppUtils.currentUnixTime();
        }
    }

    public MaxAdController getAdController() {
        return adController;
    }

    public int getInterstitialCount() {
        return interstitialCount;
    }

    public int getSecondsSinceInterstitial() {
        return AppUtils.currentUnixTime() - lastInterstitialTime;
    }

    /**
     * The wrapper runs in order: mediation setup, the caller's listener (which must be non-null),
     * then the delayed first loads.
     */
    public void initializeAds(InitListener listener) {
        InitListener initListener = configuration -> {
            mediationHelper.initializeIfMax(configuration, mediationName);
            listener.onInitialized(configuration);
            scheduleInitAds();
        };
        if(adController != null) {
            adController.initialize(initListener);
        }
    }

    public boolean isInterstitialReady() {
        if(!ConfigManager.getInstance().isInterstitialAdEnabled()) {
            return false;
        }
        return adController != null ? adController.isInterstitialReady() : false;
    }

    /**
     * Prunes pendingFragments as a side effect, including on every retry timer tick.
     */
    public boolean isRewardedVideoReady() {
        removeStaleFragments();
        if(!ConfigManager.getInstance().isRewardedVideoAdEnabled()) {
            return false;
        }

        return adController != null ? adController.isRewardedReady() : false;
    }

    /**
     * The callback is stored before showing so onInterstitialHidden routes to it. onNotReady fires
     * synchronously when ads are disabled, no ad is loaded, or pacing blocks the show.
     */
    public void showInterstitialWithCallback(String source, final InterstitialCallback callback) {
        if (!ConfigManager.getInstance().isInterstitialAdEnabled()) {
           if(callback != null) {
               callback.onNotReady();
           }
           return;
        }
        this.callback = callback;
        boolean showed = false;
        if (isInterstitialReady()) {
            if(canShowInterstitial()) {
                showed = adController != null ? adController.showInterstitialQueued() : false;
            }
        } else {
            requestInterstitialFromReload(source);
        }
        if (showed) {
            adSource = source;
            interstitialCount++;
            lastInterstitialTime = AppUtils.currentUnixTime();
        } else if(callback != null) {
            callback.onNotReady();
        }
    }

    /**
     * Destroying the controller releases its units and retry callbacks. Removing this handler's
     * messages drops pending init loads and the remove-ads prompt. Nulling activity makes the
     * lifecycle methods and posted work skip it.
     */
    public void onDestroy() {
        if(adController != null) {
            adController.destroy();
        }
        stopTimer();
        handler.removeCallbacksAndMessages(null);
        activity = null;
    }

    /**
     * Hints are granted through User even when the activity is gone. Only the dialog queueing
     * needs the activity, and it runs on the UI thread.
     */
    protected synchronized void awardHints(int hintType) {
        User.getInstance().awardHints(hintType);
        if(activity == null) {
            return;
        }
        // Will run on UI (runOnUiThread checks for you if the caller is on UI thread already.)
        activity.runOnUiThread(() -> queueFragment(hintType));
    }

    public void onPause() {
        if(activity != null) {
            if(adController != null) {
                adController.onPause();
            }
        }
    }

    
}
