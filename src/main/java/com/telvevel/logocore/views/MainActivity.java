/*
 * Acts as the main game screen: it builds the sync, offers, player, deep-link, currency, ad,
 * purchase, event and achievement helpers, hands them out through the provider getters, and
 * forwards lifecycle callbacks to them. initComponents and showMainFragment are handed to
 * initialize from onCreate, and most lifecycle and result work is wrapped in runWhenReady. The
 * activityDestroyed flag is checked inside each session step and the deferred result handler, so
 * that work stops after teardown. Event-bus posts recheck achievements, while sync completion and
 * user changes reload user models through syncUserModels; a user change also rebuilds the play
 * screen.
 */
package com.telvevel.logocore.views;

import app.core.ActivityHost;
import app.core.SoundManager;
import app.core.AssetIndex;
import app.core.AchievementDetector;

import app.sync.EventsSynchronizer;
import app.sync.LogosSynchronizer;
import app.sync.SyncScheduler;

import billing.IapManager;
import app.share.TapjoyHelper;
import app.share.VirtualCurrencyHelper;

import app.ads.AdManager;

import app.analytics.AbTestListener;

import app.core2.AppEvent;
import app.core2.CrashReporter;
import app.core2.EventBus;
import app.core2.Logger;

import app.host.AchievementHost;
import app.ui.BaseActivity;
import app.ui.DrawerController;
import app.ui.MainFragment;
import app.ui.PacksFragment;
import app.ui.PlayFragment;
import app.ui.ScoreboardViewManager;

import app.dialogs.AchievementDialogs;

import app.context.PrimaryResourceIds;
import app.context.ResourceIds;

import app.player.PlayerManager;

import offers.OffersManager;

import app.config.AppConfig;

import app.platform.RemoteConfig;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.applovin.sdk.AppLovinSdkConfiguration;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.user.User;

import java.util.HashMap;

public class MainActivity extends BaseActivity
        implements EventsSynchronizer.EventsSynchronizerProvider, PlayerManager.PlayerListener, IapManager.PlayerListener, AdManager.AdManagerProvider, AbTestListener.ActivityHost, ActivityHost.DeepLinkListener, OffersManager.HasOffers, VirtualCurrencyHelper.VirtualCurrencyProvider, AdManager.InitListener, AchievementDetector.AchievementDetectorHolder, SyncScheduler.SyncListener, SyncScheduler.SchedulerProvider, User.UserDataListener, AchievementHost {
    /**
     * Holds the SyncScheduler; getScheduler returns it and onDestroy cancels it.
     */
    protected SyncScheduler navigationHelper;

    /**
     * Holds the OffersManager, which is also handed to drawerController in initComponents and
     * returned by getOffersManager.
     */
    protected OffersManager notificationsHelper;
    /**
     * Connected in initComponents, resumed in resumeSession, told about loaded remote config, and
     * destroyed in onDestroy.
     */
    protected PlayerManager playerManager;
    /**
     * Holds the ActivityHost built with Game.daily_puzzle; it gets the launch intent in
     * initComponents and later intents from onNewIntent.
     */
    protected ActivityHost deepLinkHandler;
    /**
     * Holds the VirtualCurrencyHelper. It stays null until initComponents runs, and the deferred
     * ad setup and onActivityResult check it before use.
     */
    protected VirtualCurrencyHelper gameFlowManager;
    protected TapjoyHelper adManager;
    protected IapManager iapManager;
    /**
     * Holds the EventsSynchronizer, started in startSession and stopped in stopSession, in step
     * with the activity's start and stop.
     */
    protected EventsSynchronizer timerManager;
    /**
     * Holds the AdManager, built in onCreate before initialize, so onResume can call it directly
     * and getQueue can bind its onPause.
     */
    protected AdManager fragmentNavigator;
    /**
     * Created with the instance, before onCreate runs, and disposed in onDestroy.
     */
    protected LogosSynchronizer activityHelper = new LogosSynchronizer(this);
    /**
     * Holds the AchievementDetector; it is null before initComponents, so every use below checks
     * it first.
     */
    protected AchievementDetector userSyncManager;
    protected DrawerController drawerController;

    /**
     * Builds the helpers not made in onCreate, loads the prepackaged assets and default sounds,
     * passes saved state and the launch intent to the deep-link handler, and starts the player and
     * ad connections.
     */
    private void initComponents(Bundle savedInstanceState) {
        navigationHelper = new SyncScheduler(this);
        notificationsHelper = new OffersManager(this);
        playerManager = new PlayerManager(this);
        deepLinkHandler = new ActivityHost(this, Game.daily_puzzle);
        gameFlowManager = new VirtualCurrencyHelper(this);
        adManager = new TapjoyHelper(this);
        iapManager = new IapManager(this);
        timerManager = new EventsSynchronizer();

        // drawerController is assigned in onCreate before initialize is called, so it is already
        // set when this line runs.
        drawerController.setOffersManager(notificationsHelper);
        userSyncManager = new AchievementDetector(this);

        Logger.debug("NotificationsHelper", "Main Activity init called " + this);


        // Measures the asset load in milliseconds for the debug log; the index is enabled only
        // after loading finishes.
        long start = System.currentTimeMillis();
        AssetIndex.getInstance().loadAssets("prepackaged");
        AssetIndex.getInstance().setEnabled(true);

        long total = System.currentTimeMillis() - start;
        Logger.debug("MainActivity", "Total assets loading time: " + total);

        // Ad setup and the currency helper start are deferred through runWhenReady rather than run
        // inline with the rest.
        runWhenReady(() -> {
            fragmentNavigator.initializeAds(MainActivity.this);
            if (gameFlowManager != null) {
                gameFlowManager.startFyberSdk();
            }
        });

        SoundManager.getInstance().loadDefaultSounds(this);
        // The saved state and launch intent go to the deep-link handler here; intents delivered to
        // an existing instance arrive through onNewIntent.
        deepLinkHandler.onAppStart(savedInstanceState, this.getIntent());
        playerManager.connect();
        adManager.initTapjoy();
    }

    /**
     * Runs from onPause via runWhenReady and pauses the AdManager unless the activity is already
     * destroyed.
     */
    private void pauseSession() {
        if (activityDestroyed) {
            return;
        }

        fragmentNavigator.onPause();
    }

    /**
     * Runs from onResume via runWhenReady; only the player manager resumes here, as the AdManager
     * was resumed directly in onResume.
     */
    private void resumeSession() {
        if (activityDestroyed) {
            return;
        }

        playerManager.onResume();
    }

    /**
     * The crash log comes before the destroyed check, so the start is recorded even after
     * teardown; then the AdManager starts, adManager is notified and timerManager starts.
     */
    private void startSession() {
        CrashReporter.log2("MainActivity", "onStart Called");

        if (activityDestroyed) {
            return;
        }

        fragmentNavigator.onStart();
        adManager.notifyActivityStart();
        timerManager.start();
    }

    /**
     * Mirrors startSession in the same order: AdManager stop, adManager notification, then
     * timerManager stop.
     */
    private void stopSession() {
        if (activityDestroyed) {
            return;
        }

        fragmentNavigator.onStop();

        adManager.notifyActivityStop();
        timerManager.stop();
    }

    /**
     * Reacts to app events posted on the event bus.
     *
     * @param event the posted event
     */
    private void handleEvent(final AppEvent event) {
        if (event == AppEvent.HINTS_EARNED) {
            final Object obj = event.getData();
            // Only Integer payloads are tracked; any other payload type is dropped without a log
            // line.
            if (obj instanceof Integer) {
                // Track Analytics
                if (getAbTestListener() != null) {
                    // The event is sent only while getAbTestListener is non-null, with the hint
                    // count as the numeric value; for example, 5 earned hints logs 5.0.
                    double value = ((Integer) obj).doubleValue();
                    // Double-brace initialisation creates an anonymous HashMap subclass holding
                    // the single hints entry.
                    app.analytics.Analytics.logEvent(this, "hints_earn", new HashMap() {{
                        put("hints", obj);
                    }}, value);
                }
                Logger.debug(EventBus.TAG, "Event: " + event + " -- MainActivity");
            }
        } else if (event == AppEvent.HINTS_DEDUCTED) {
            final Object obj = event.getData();
            // The map must hold an Integer under hints and a String under source. A missing hints
            // key makes the unboxing throw a NullPointerException, and other value types throw a
            // ClassCastException.
            if (obj instanceof HashMap) {
                final HashMap info = (HashMap) obj;
                final int hints = (Integer) info.get("hints");
                final String source = (String) info.get("source");

                // Track Analytics
                app.analytics.Analytics.logEvent(this, "hints_use", new HashMap() {{
                    put("hints", hints);
                    put("source", source);
                }}, hints);
                Logger.debug(EventBus.TAG, "Event: " + event + " -- MainActivity");
            }
        } else if (event == AppEvent.PACKS_UPDATED) {
            // Pack changes recheck only pack achievements, while USER_UPDATED reruns every check;
            // both are skipped until the detector exists.
            if (userSyncManager != null) {
                userSyncManager.checkPacksAchievements();
                Logger.debug(EventBus.TAG, "Event: " + event + " -- MainActivity");
            }
        } else if (event == AppEvent.USER_UPDATED) {
            if (userSyncManager != null) {
                userSyncManager.checkAll();
                Logger.debug(EventBus.TAG, "Event: " + event + " -- MainActivity");
            }
        }
    }

    /**
     * Reloads user models and reinitialises the detector while achievement dialogs are paused,
     * then reloads AppConfig. It is called after a sync completes and when the user changes.
     */
    private void syncUserModels() {
        AchievementDetector.pauseDialogs();

        // The finally block resumes dialogs even if the reload throws; the exception then
        // propagates, so the config reload below does not run.
        try {
            Logger.debug("MainActivity-Sync", "Reload User Models!");
            Game.reloadUserModels();
            if (userSyncManager != null) {
                userSyncManager.init();
            }
        } finally {
            AchievementDetector.resumeDialogs();
        }

        AppConfig.getInstance().reload(true);
    }

    /**
     * The fragment is created before the check, but it is added only when no fragment with its
     * simple-name tag exists, so a restored MainFragment is not stacked twice.
     */
    private void showMainFragment() {
        MainFragment fragment = MainFragment.newInstance();
        String fragTag = MainFragment.class.getSimpleName();

        FragmentManager fragManager = getSupportFragmentManager();
        if (fragManager.findFragmentByTag(fragTag) == null) {
            // commitAllowingStateLoss lets the commit go through after state has been saved, at
            // the cost of the change not being kept in that saved state.
            getSupportFragmentManager().beginTransaction().replace(ResourceIds.fragment_container, fragment,
                    fragTag).commitAllowingStateLoss();
        }
    }


    @Override
    public void onRemoteConfigLoaded(RemoteConfig remoteConfig) {
        // Both the base handling and the player manager hook wait for runWhenReady and run in that
        // order.
        runWhenReady(() -> {
            super.onRemoteConfigLoaded(remoteConfig);
            playerManager.onConfigLoaded();
        });
    }

    @Override
    public void onInitialized(AppLovinSdkConfiguration configuration) {
        // Runs once AppLovin finishes initialising; the banner is refreshed only if a play screen
        // is present.
        PlayFragment playFragment = this.getPlayFragment();
        if (playFragment != null) {
            playFragment.refreshBannerAdIfEnabled();
        }
    }

    @Override
    public AbTestListener getAbTestListener() {
        // The hints_earn tracking in handleEvent runs only while this returns non-null.
        return adsManager;
    }

    @Override
    public PlayerManager getPlayerManager() {
        return playerManager;
    }

    @Override
    public AchievementDetector getDetector() {
        return userSyncManager;
    }

    @Override
    public void onSyncCompleted() {
        // Sync completion runs the same reload as onUserChanged, but it does not rebuild the play
        // screen.
        Logger.debug("MainActivity-Sync", "User Sync Completed!");

        syncUserModels();
    }

    @Override
    public OffersManager getOffersManager() {
        return notificationsHelper;
    }

    @Override
    public EventsSynchronizer getEventsSynchronizer() {
        return timerManager;
    }

    @Override
    public VirtualCurrencyHelper getVirtualCurrencyHelper() {
        return gameFlowManager;
    }

    public IapManager getIapManager() {
        return iapManager;
    }

    @Override
    public ActivityHost getNotificationsHelper() {
        // Returns the ActivityHost deep-link handler, not the OffersManager held in
        // notificationsHelper.
        return deepLinkHandler;
    }

    public LogosSynchronizer getActivityHelper() {
        return activityHelper;
    }

    @Override
    public SyncScheduler getScheduler() {
        return navigationHelper;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result is forwarded to the currency helper first and then the purchase manager. The
        // destroyed check is made when the deferred block runs, not when the result arrives.
        runWhenReady(()-> {
            if (!activityDestroyed) {
                if (gameFlowManager != null) {
                    gameFlowManager.onActivityResult(requestCode, resultCode, data);
                }
                
                if (iapManager != null) {
                    iapManager.onActivityResult(requestCode, resultCode, data);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back is consumed in this order: the scoreboard drawer, then the packs drawer inside the
        // play screen, then goBack, then drawerController. The activity finishes only if none of
        // them handles it.
        CrashReporter.log2("MainActivity", "onBackPressed Called");

        // Banner ad views are restored first when the v2 banner flag is on, even if a drawer then
        // consumes the press.
        if (ConfigManager.getInstance().isBannerAdEnabledV2()) {
            // The cast assumes whatever carries the PlayFragment tag is a PlayFragment, which is
            // the tag setPlayMode uses.
            PlayFragment playFragment = (PlayFragment) getSupportFragmentManager().findFragmentByTag("PlayFragment");
            if (playFragment != null) {
                playFragment.restoreAdViews();
            }
        }

        Fragment playFragment = getSupportFragmentManager().findFragmentByTag("PlayFragment");

        // let open drawers consume the back press
        if (playFragment != null && playFragment.isAdded()) {
            ScoreboardViewManager scoreboard = ((PlayFragment) playFragment).getScoreboardViewManager();

            if (scoreboard != null && scoreboard.closeDrawerIfOpen()) {
                return;
            }

            // The packs screen is looked up in the play fragment's child manager, not the
            // activity's.
            Fragment packsFragment = playFragment.getChildFragmentManager().findFragmentByTag("PacksFragment");
            if (packsFragment != null) {
                boolean result = ((PacksFragment) packsFragment).closeDrawerIfOpen();

                if (result) return;
            }
        }

        if (!goBack()) {
            if (drawerController == null || !drawerController.closeIfOpen()) {
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Both are built before initialize because initComponents uses drawerController and the
        // deferred ad setup uses fragmentNavigator.
        fragmentNavigator = new AdManager(this, notificationManager);
        drawerController = new DrawerController(this);

        initialize(
          () -> initComponents(bundle),
          () -> showMainFragment()
        );

        setContentView(PrimaryResourceIds.activityMain);
        // Every AppEvent posted on the bus goes to handleEvent until onDestroy unregisters this
        // activity.
        EventBus.register(this, AppEvent.class, (event) -> handleEvent(event));
    }

    @Override
    public View onCreateView(View view, String name, Context context, AttributeSet attrs)
    {
        return super.onCreateView(view, name, context, attrs);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        CrashReporter.log2("MainActivity", "OnDestroyed Called");

        // If activityDestroyed is already set, nothing below runs.
        if (activityDestroyed) return;

        // Releases the shared SoundManager that initComponents loaded the default sounds into.
        SoundManager.getInstance().release();

        // Fields set only in initComponents stay null if it never ran, so each one is checked
        // before release.
        if (navigationHelper != null) {
            navigationHelper.cancel();
        }

        if (activityHelper != null) {
            activityHelper.dispose();
        }

        if (playerManager != null) {
            playerManager.onDestroy();
        }

        if (fragmentNavigator != null) {
            fragmentNavigator.onDestroy();
        }

        if (iapManager != null) {
            iapManager.dispose();
        }

        if (adsManager != null) {
            adsManager.dispose();
        }

        if (drawerController != null) {
            drawerController.release();
        }

        if (userSyncManager != null) {
            userSyncManager.clearActivity();
        }

        EventBus.unregister(this);// remove all EventSubscribers for this activity
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key opens the achievements dialog and consumes the event; every other key goes
        // to the base class.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            AchievementDialogs.show(this.getSupportFragmentManager());

            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Logger.debug("NotificationsHelper", "Main Activity onNewIntent called " + this);

        // SplashActivity starts this activity with clear-top and single-top, so a new launch can
        // arrive here; the intent goes to the deep-link handler once ready.
        runWhenReady(() -> deepLinkHandler.handleNotificationIntent(intent));
    }

    @Override
    protected void onPause() {
        super.onPause();
        runWhenReady(() -> pauseSession());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The AdManager resumes at once, outside runWhenReady, while pause, resume, start and stop
        // handling for the other helpers are all deferred.
        fragmentNavigator.onResume();
        runWhenReady(() -> resumeSession());
    }

    @Override
    public void onStart() {
        super.onStart();
        runWhenReady(() -> startSession());
    }

    @Override
    protected void onStop() {
        super.onStop();

        runWhenReady(() -> stopSession());
    }

    @Override
    public void onUserChanged() {
        Logger.debug("MainActivity-Sync", "User Changed!");
        syncUserModels();

        // After the reload, a shown play screen is rebuilt with mode 1 in multiple-choice mode and
        // mode 2 otherwise, but setPlayMode prefers the mode the shown screen already carries.
        if (getCurrentFragment() != null) {
            if (ConfigManager.getInstance().isMultipleChoiceMode()) {
                setPlayMode(1);
            } else {
                setPlayMode(2);
            }
        }
    }

    /** The ad manager pauses its ads while the daily puzzle is announced. */
    @Override
    public AchievementHost.Queue getQueue() {
        // Invoking the returned queue calls fragmentNavigator.onPause through the bound method
        // reference.
        return fragmentNavigator::onPause;
    }

    @Override
    public AdManager getAdManager() {
        return fragmentNavigator;
    }

    /** The play screen on show, or null on the home screen. */
    private Fragment getCurrentFragment() {
        return getPlayFragment();
    }

    /**
     * Opens the play screen again for the new user, in the play mode (see PlayFragment.newInstance)
     * it was opened in; the given mode only when none shows (mode 2 has no screen unless the
     * secondary play flags name one).
     */
    private void setPlayMode(int playMode) {
        // On the UI thread, this pops the top back-stack entry, then replaces the container with a
        // new PlayFragment tagged PlayFragment on the back stack. popBackStack is asynchronous, so
        // a screen found by getPlayFragment keeps its own playMode: one opened in 1 stays 1 even
        // if 2 is passed. A screen without the key, or no screen at all, uses the given value.
        runOnUiThread(() -> {
            FragmentManager fragManager = getSupportFragmentManager();
            fragManager.popBackStack();
            Fragment shown = getPlayFragment();
            fragManager.beginTransaction().replace(ResourceIds.fragment_container, PlayFragment.newInstance(shown != null
                    ? shown.getArguments().getInt("playMode", playMode) : playMode),
                    "PlayFragment").addToBackStack(null).commitAllowingStateLoss();
        });
    }

    /**
     * Goes back within the play screen; 2 is the pack list, so the logos screens above it are
     * popped.
     */
    public void navigateTo(int screen) {
        // Any screen other than 2, or no play screen, does nothing. Otherwise a PacksFragment
        // entry in the child back stack is popped back to and kept. Without one, every entry is
        // popped from the first inclusive, so three entries with no packs entry leave it empty.
        PlayFragment playFragment = getPlayFragment();
        if (screen != 2 || playFragment == null) {
            return;
        }
        FragmentManager fragManager = playFragment.getChildFragmentManager();
        for (int i = fragManager.getBackStackEntryCount() - 1; i >= 0; i--) {
            if ("PacksFragment".equals(fragManager.getBackStackEntryAt(i).getName())) {
                fragManager.popBackStack("PacksFragment", 0);
                return;
            }
        }
        if (fragManager.getBackStackEntryCount() > 0) {
            fragManager.popBackStack(fragManager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /** Opens the daily puzzle screen (from the daily reminder banner). */
    public void showDailyPuzzle() {
        // Uses the activity's own fragment manager, not the play screen's child manager.
        AchievementDialogs.showDailyPuzzle(getSupportFragmentManager());
    }
}
