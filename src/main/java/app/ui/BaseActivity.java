/*
 * Base for the app's fragment activities. onCreate builds the RateUsController, AbTestListener and
 * SessionTracker on the main thread, then queues initComponents on a single-thread RxJava
 * scheduler; initComponents builds the other helpers, loads the game and the remote config, and
 * sets up ads. The pause, resume, start, stop, activity-result and new-intent callbacks queue
 * their work on the same scheduler, so it runs after initComponents and in the order the framework
 * called them. After a failed Game.init, activityDestroyed makes most of that work skip.
 * Subclasses call initialize to run their own background set-up and then a UI-thread onReady, and
 * runWhenReady to hold UI tasks until that is done.
 */
package app.ui;

import app.analytics.AbTestListener;
import app.context.AppContext;
import app.context.SecondaryResourceIds;
import app.core.AbTestManager;
import app.core.CachingDownloader;
import app.core.GameResetHelper;
import app.core.GuestSessionManager;
import app.core.LoginPresenter;
import app.core.SessionTracker;
import app.core2.AppUtils;
import app.core2.DisposableProvider;
import app.core2.CrashReporter;
import app.core2.LogoImageFileNameGenerator;
import app.core2.Logger;
import app.core2.LowDiskSpaceException;
import app.core2.StatsSubscriber;
import app.matches.MPPlayFragment;
import app.multiplayer.MultiplayerFeaturesHelper;
import app.share.AccountManager;
import app.share.FacebookHelper;
import app.share.RemoteConfigLoader;
import app.share.ShareManager;

import ads.AdsManager;

import app.rating.RateUsController;

import app.platform.RemoteConfig;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.sync.GameData;
import com.telvevel.logocore.models.user.User;

import java.io.File;
import java.util.concurrent.Executors;

public abstract class BaseActivity extends FragmentActivity implements
        AccountManager.AccountHost,
        AbTestListener.ActivityHost,
        RateUsController.Host,
        AdsManager.AdsHost,
        DisposableProvider,
        FacebookHelper.HelperProvider,
        LoginPresenter.PresenterHolder,
        MultiplayerFeaturesHelper.HelperProvider,
        ShareManager.ShareManagerProvider,
        GuestSessionManager.SessionProvider,
        app.purchases.RestorePurchasesManager.RestorePurchasesListener,
        AbTestManager.AbTestListener {

    /**
     * Created in initComponents and returned by getFacebookHelper; like the other nullable helpers
     * here, it stays null until onCreate or initComponents reaches it.
     */
    @Nullable
    protected FacebookHelper gameEventHandler;
    /**
     * Built in onCreate on the main thread, so it exists before initComponents runs; the
     * AdsManager and the RateUsController both get it as their A/B test listener, and
     * initComponents gives it the user id.
     */
    @Nullable
    protected AbTestListener adsManager;
    /**
     * Built in onCreate; onRemoteConfigLoaded hands it the remote config, and showHints gives it
     * the feedback and hints actions.
     */
    @Nullable
    protected RateUsController remoteConfigManager;
    /**
     * Built in initComponents for the configured app market; it loads ads only after
     * onRemoteConfigLoaded, and onBackPressed closes its active ad.
     */
    @Nullable
    protected AdsManager billingManager;
    @Nullable
    protected RemoteConfigLoader loginManager;
    @Nullable
    protected SessionTracker notificationManager;
    @Nullable
    protected AccountManager viewStateController;
    @Nullable
    protected ShareManager rewardManager;
    /**
     * Only created when multiplayer mode is active, so callers of getHelper may get null.
     */
    @Nullable
    protected MultiplayerFeaturesHelper multiplayerFragment;
    @Nullable
    protected LoginPresenter navigationController;
    @Nullable
    protected GuestSessionManager subscriptionManager;
    /**
     * Created in onCreate; every runAsync subscription is added here, and onDestroy disposes them
     * together.
     */
    @Nullable
    protected io.reactivex.disposables.CompositeDisposable disposables;
    /**
     * Wraps one single-thread executor, so background operations run one at a time in the order
     * they were queued.
     */
    @Nullable
    protected io.reactivex.Scheduler ioScheduler;

    protected final AbTestManager abTestManager = new AbTestManager();
    /**
     * Set once the first remote config has been handled; later loads only re-apply the config
     * values.
     */
    protected boolean remoteConfigReady;
    /**
     * Set when Game.init fails for low disk space; the queued lifecycle work, initialize and
     * onDestroy then skip their steps.
     */
    protected boolean activityDestroyed;
    /** Set on the UI thread once the subclass's initialize work and its onReady have run. */
    private boolean ready;
    /**
     * Tasks held back by runWhenReady; it is only read and written on the UI thread, so it needs
     * no locking.
     */
    private final java.util.ArrayList<Runnable> readyTasks = new java.util.ArrayList<>();

    public static final String TAG = BaseActivity.class.getSimpleName();
    public static long lastBackPressTime = 0L;

    /**
     * Runs on the background scheduler, queued from onCreate. The helpers are constructed first,
     * so the provider getters return them even if a later check returns early; LoginPresenter
     * takes the FacebookHelper and the AccountManager, so those must exist before it.
     */
    private void initComponents(Bundle savedInstanceState) {
        // Initializing all Helper and Controller -
        this.gameEventHandler = new FacebookHelper(this );
        this.viewStateController = new AccountManager(this);
        this.subscriptionManager = new GuestSessionManager();
        this.navigationController = new LoginPresenter(this, gameEventHandler, viewStateController);
        this.billingManager = new AdsManager(this, ConfigManager.getInstance().getAppMarket());
        this.loginManager = new RemoteConfigLoader(this);
        this.rewardManager = new ShareManager(this);

        //Setting the fields.
        activityDestroyed = false;
        remoteConfigReady = false;

        // Without a configured server the app is restarted.
        if (TextUtils.isEmpty(ConfigManager.getInstance().getParseServer())) {
            // On this path activityDestroyed stays false, so the queued lifecycle work still runs
            // against the helpers built above.
            GameResetHelper.restartApp(this);
            return;
        }

        CrashReporter.log2("BaseActivity", "OnCrate");
        loginManager.init();

        // Filesystem/ disk.
        try {
            Game.init(this);
        } catch (LowDiskSpaceException ldse) {
            FirebaseCrashlytics.getInstance().recordException(ldse);
            // The dialog goes through runOnUiThread because this method runs off the main thread;
            // activityDestroyed then turns the queued lifecycle work into no-ops, and the dialog's
            // button finishes the activity.
            runOnUiThread(this::showErrorDialog);
            activityDestroyed = true;
            return;
        }

        initImageLoader();

        // Load remote config, then the multiplayer helper.
        loginManager.load(this::onRemoteConfigLoaded);
        final Intent intent = getIntent();
        if (ConfigManager.getInstance().isMultiplayerModeActive()) {
            multiplayerFragment = new MultiplayerFeaturesHelper();
            multiplayerFragment.init(this, savedInstanceState, intent);
        }


        gameEventHandler.onCreate(savedInstanceState);
        viewStateController.onCreate();
        subscriptionManager.attach(this);
        // adsManager was built in onCreate before this method was queued, so it is already set
        // here.
        adsManager.setUserId(User.getInstance().getId());

        // Delegating Call to Navigation Controller.
        navigationController.onCreate(savedInstanceState);

        // Ads and rating set-up come last; the ads themselves are loaded only in
        // onRemoteConfigLoaded.
        billingManager.init();
        remoteConfigManager.init();
    }

    /**
     * Queued from onPause on the background scheduler; it saves game data, then refreshes the user
     * sync and the guest session.
     */
    private void onPauseWork() {
        if (activityDestroyed) {
            return;
        }

        GameData.getInstance().onPause();

        viewStateController.onPause();
        gameEventHandler.refreshUserSync();
        subscriptionManager.refreshSession();
    }

    /**
     * Queued from onResume, so it runs after initComponents has built the helpers it calls; the
     * guard skips everything after a failed Game.init.
     */
    private void onResumeWork() {
        if (activityDestroyed) {
            return;
        }

        if (multiplayerFragment != null) {
            multiplayerFragment.resume();
        }

        billingManager.onResume();
        gameEventHandler.onResume();

        viewStateController.onResume();
        subscriptionManager.checkGuestStateChange();
    }

    /**
     * Counterpart of onStopWork; the same three helpers are started in the same order.
     */
    private void onStartWork() {
        if (activityDestroyed) { return; }

        viewStateController.onStart();
        remoteConfigManager.onStart();
        adsManager.onStart();
    }

    private void onStopWork() {
        if (activityDestroyed) {
            return;
        }

        viewStateController.onStop();
        remoteConfigManager.onStop();
        adsManager.onStop();
    }

    /**
     * This method is to find out whether Fragment with specific TAG is visible or not.
     *
     * @param fm  The FragmentManager object.
     * @param TAG TAG of Fragment to be searched.
     * @return returns the found fragment -- or null.
     */
    public Fragment findVisibleFragment(FragmentManager fm, String TAG) {
        Fragment fragment = fm.findFragmentByTag(TAG);
        // A fragment counts only if it has a view, is added and is visible, so a tag matching a
        // hidden or detached fragment yields null.
        if  (fragment != null && fragment.getView() != null && fragment.isAdded() && fragment.isVisible()) {
            return fragment;
        }

        return null;
    }

    /**
     * This returns the visible LogoPagerFragment inside the visible PlayFragment.
     *
     * @return LogoPagerFragment
     */
    @Nullable
    protected LogoPagerFragment getLogoPagerFragment() {
        Fragment fragment = getPlayFragment();
        // The pager is looked up in the PlayFragment's child manager, so both fragments must be
        // visible for a non-null result.
        if (fragment != null && (fragment = findVisibleFragment(
                fragment.getChildFragmentManager(), "LogoPagerFragment")) instanceof LogoPagerFragment) {
            return (LogoPagerFragment) fragment;
        }

        return null;
    }

    /**
     * This returns the PlayFragment from the support Manager which is the Visible one.
     * @return PlayFragment
     */
    @Nullable
    protected PlayFragment getPlayFragment() {
        Fragment fragment = findVisibleFragment(getSupportFragmentManager(), "PlayFragment");
        // For the PlayFragment.
        if (fragment instanceof PlayFragment) {
            return (PlayFragment) fragment;
        }

        return null;
    }

    @Override
    public void onBackPressed() {
        // Back first pops the deepest visible back stack; only when nothing was popped does it
        // close an open ad, and only with no ad does it finish the activity.
        if (!goBack()) {
            if (billingManager.getActiveAd() != null) {
                billingManager.closeActiveAd();
            } else {
                finish();
            }
        }
    }

    /**
     * Pops one entry from the back stack of the deepest visible fragment manager.
     */
    public boolean goBack() {
        return goBack(1);
    }

    /**
     * popBackStack only queues a pop, so the entry count does not change inside the loop and
     * min(levelCount, count) pops are requested: with levelCount 2 and three entries, two. The
     * result tells whether the last request was queued without an IllegalStateException; an empty
     * stack or levelCount 0 gives false.
     */
    public boolean goBack(int levelCount) {
        CrashReporter.log2("BaseActivity", "goBack Called");

        FragmentManager manager = AppUtils.findDeepestVisibleManager(getSupportFragmentManager());
        //Pop, if there are fragments left.
        if (manager.getBackStackEntryCount() > 0) {
            boolean popped = false;
            for (int i = 0; i < manager.getBackStackEntryCount(); ++i) {
                if (i < levelCount) {
                    try {
                        manager.popBackStack();
                        popped = true;
                    } catch (IllegalStateException ex) {
                        FirebaseCrashlytics.getInstance().recordException(ex);
                        popped = false;
                    }
                }
            }
            return popped;
        }
        return false;
    }

    /**
     * Pops the activity's own back stack and records an IllegalStateException, such as one raised
     * after state has been saved, instead of throwing it.
     */
    public void popBackStackSafely() {
        try {
            getSupportFragmentManager().popBackStack();
        } catch (IllegalStateException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    public void initImageLoader() {
        final com.nostra13.universalimageloader.core.DisplayImageOptions options = AppUtils.imageOptionsBuilder().build();
        // The memory cache gets a tenth of the heap limit in bytes: a 256 MB maximum gives
        // 26843545 bytes after the int cast.
        final int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() * 0.1);

        File cacheDir = AppContext.getAppContext().getCacheDir();
        // Images are cached on disk in the app cache directory with no size limit, under names
        // from LogoImageFileNameGenerator, and fetched through CachingDownloader.
        final com.nostra13.universalimageloader.core.ImageLoaderConfiguration configuration = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration
                .Builder(getApplicationContext())
                .defaultDisplayImageOptions(options)
                .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(memoryCacheSize))
                .diskCache(new com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache(cacheDir, null, new LogoImageFileNameGenerator()))
                .imageDownloader(new CachingDownloader(this))
                .build();
        // ImageLoader is a process-wide singleton, so this configuration applies to every later
        // image load in the app.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(configuration);
    }

    /**
     * Passed to RemoteConfigLoader.load in initComponents; subclasses that override it must call
     * super.
     */
    @CallSuper
    public void onRemoteConfigLoaded(RemoteConfig firebaseConfig) {
        // Config values are applied on every call, before the once-only guard, so later loads
        // still update ConfigManager.
        ConfigManager.getInstance().applyRemoteConfigs(firebaseConfig);

        if (remoteConfigReady) {
            return;
        }

        // Ads are set up only when both the AdsManager and the AbTestListener exist and Google
        // Mobile Services is enabled; the listener is attached before loadAds.
        if (billingManager != null && adsManager != null) {
            if (ConfigManager.getInstance().isGoogleMobileServicesEnabled()) {
                billingManager.applyRemoteConfig(firebaseConfig);
                billingManager.setAbTestListener(adsManager);
                billingManager.loadAds();
            }
        }

        // showHints uses remoteConfigManager, so it is called only inside this null check.
        if (remoteConfigManager != null) {
            remoteConfigManager.setRemoteConfig(firebaseConfig);
            showHints();
        }

        remoteConfigReady = true;
    }

    /**
     * Queues init on the background thread after this class's own set-up, then runs onReady on
     * the UI thread, and after it every task that {@link #runWhenReady} held back.
     */
    protected void initialize(Runnable init, Runnable onReady) {
        // Both lambdas go through runAsync, so init waits behind work already queued; its
        // completion arrives on the background thread, hence the runOnUiThread hop.
        runAsync(() -> {
            if (!activityDestroyed) {
                init.run();
            }
        }, () -> runOnUiThread(() -> {
            if (!activityDestroyed) {
                onReady.run();
            }
            // ready is set even after the activity is destroyed, so later runWhenReady calls run
            // at once instead of queuing.
            ready = true;
            if (!activityDestroyed) {
                // The held-back tasks (the remote config among them) find onReady's screen in place.
                getSupportFragmentManager().executePendingTransactions();
            }
            // Held-back tasks run in the order they were queued and are then dropped; they run
            // even when activityDestroyed is set.
            for (Runnable task : readyTasks) {
                task.run();
            }
            readyTasks.clear();
        }));
    }

    /** Runs the task on the UI thread once {@link #initialize} has finished; until then it waits. */
    protected void runWhenReady(Runnable task) {
        // The ready check and the add happen on the UI thread, the same thread that drains
        // readyTasks, so a task cannot slip in between the drain and the flag.
        runOnUiThread(() -> {
            if (ready) {
                task.run();
            } else {
                readyTasks.add(task);
            }
        });
    }

    protected void runInBackground(Runnable operation) {
        runAsync(operation, null);
    }

    /**
     * The operation runs on ioScheduler once subscribed; finishRunnable, if not null, runs on that
     * same background thread after the operation returns. An exception from the operation goes to
     * onError, where only its message is logged, and finishRunnable does not run. disposables and
     * ioScheduler must already exist, which onCreate ensures before its first call.
     */
    protected void runAsync(Runnable backgroundOperation, final Runnable finishRunnable) {
        io.reactivex.Observable<Object> observable = io.reactivex.Observable.create(emitter -> {
            backgroundOperation.run();

            emitter.onComplete();
        });

        StatsSubscriber observer = new StatsSubscriber() {
            @Override
            public void onComplete() {
                if (finishRunnable != null) {
                    finishRunnable.run();
                }
            }

            @Override
            public void onError(Throwable e) {
                Logger.error(TAG, e.getMessage());
            }
        };

        // Adding the subscription to disposables lets onDestroy end it along with all others.
        disposables.add(observable.subscribeOn(ioScheduler).subscribeWith(observer));
    }

    /**
     * Wires the RateUsController: the feedback action sends an email with the feedback text, the
     * hints action awards the given hints to the user, and the AbTestListener is attached.
     */
    protected void showHints() {
        remoteConfigManager.setFeedbackAction(() -> AppUtils.sendEmail(BaseActivity.this, getString(SecondaryResourceIds.feedbackEmailText)));
        remoteConfigManager.setHintsAction(hints -> User.getInstance().awardHints(hints));
        remoteConfigManager.setAbTestListener(adsManager);
    }

    /**
     * Shown when Game.init reports low disk space; its only button dismisses the dialog and
     * finishes the activity.
     */
    public void showErrorDialog() {
        new AlertDialog.Builder(this)
                .setTitle(SecondaryResourceIds.errorDialogTitle)
                .setMessage(SecondaryResourceIds.errorDialogMessage)
                .setNeutralButton(SecondaryResourceIds.errorDialogButton, (dialog, which) -> {
                    dialog.dismiss();
                    finish();
                }).show();
    }

    @Override
    public AbTestListener getAbTestListener() {
        return adsManager;
    }

    @Override
    public FacebookHelper getFacebookHelper() {
        return gameEventHandler;
    }

    @Override
    public AdsManager getAdsManager() {
        return billingManager;
    }

    @Override
    public MultiplayerFeaturesHelper getHelper() {
        return multiplayerFragment;
    }

    @Override
    public RateUsController getRateUsController() {
        return remoteConfigManager;
    }

    @Override
    public AccountManager getAccountManager() {
        return viewStateController;
    }

    @Override
    public app.purchases.RestorePurchasesManager getRestorePurchasesManager() {
        // Each call builds a new RestorePurchasesManager; no instance is kept.
        return new app.purchases.RestorePurchasesManager();
    }

    @Override
    public LoginPresenter getPresenter() {
        return navigationController;
    }

    @Override
    public GuestSessionManager getSession() {
        return subscriptionManager;
    }

    @Override
    public ShareManager getShareManager() {
        return rewardManager;
    }

    @Override
    public AbTestManager getAbTestManager() {
        return abTestManager;
    }

    @Override
    public io.reactivex.disposables.CompositeDisposable getDisposables() {
        return disposables;
    }

    /**
     * Activity Life-Cycle calls.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate is given null instead of savedInstanceState; only initComponents receives
        // the saved state.
        super.onCreate(null);
        // These are built on the main thread before any background work is queued, because
        // runAsync needs disposables and ioScheduler and initComponents uses adsManager.
        this.disposables = new io.reactivex.disposables.CompositeDisposable();
        this.ioScheduler = io.reactivex.schedulers.Schedulers.from(Executors.newSingleThreadExecutor());
        this.remoteConfigManager = new RateUsController(this);
        this.adsManager = new AbTestListener(this);
        this.notificationManager = new SessionTracker(adsManager);

        // The remaining initialization runs off the main thread.
        runInBackground(() -> BaseActivity.this.initComponents(savedInstanceState));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are forwarded on the background scheduler, after initComponents, to the
        // Facebook, account and share helpers in that order.
        runInBackground(() -> {
            if (activityDestroyed) {
                return;
            }

            gameEventHandler.onActivityResult(requestCode, resultCode, data);
            viewStateController.onActivityResult(requestCode, resultCode, data);
            rewardManager.onActivityResult(requestCode, resultCode, data);
        });
    }

    @Override
    public View onCreateView(View view, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(view, name, context, attrs);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The helpers are released only when Game.init did not fail; on that path
        // activityDestroyed is already true and this block is skipped.
        if (!activityDestroyed) {
            if (multiplayerFragment != null) {
                multiplayerFragment.release();
            }

            if (gameEventHandler != null) {
                gameEventHandler.onDestroy();
            }

            if (viewStateController != null) {
                this.viewStateController.onDestroy();
            }

            if (navigationController != null) {
                this.navigationController.onDestroy();
            }

            // Disposing ends every subscription made through runAsync; the size is logged first.
            if (disposables != null && !disposables.isDisposed()) {
                Logger.debug(TAG, "Total disposable instances: " + disposables.size());
                disposables.dispose();
            }
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        // Handled on the background scheduler, so it runs after initComponents has decided whether
        // the multiplayer helper exists.
        runInBackground(() -> {
            if (multiplayerFragment != null) {
                multiplayerFragment.handleNewIntent(intent);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Each lifecycle callback only queues its work; the single-thread scheduler keeps pause,
        // resume, start and stop work in the order the framework called them.
        runInBackground(BaseActivity.this::onPauseWork);
    }

    @Override
    protected void onResume() {
        super.onResume();

        runInBackground(BaseActivity.this::onResumeWork);
    }

    @Override
    public void onStart() {
        super.onStart();

        runInBackground(BaseActivity.this::onStartWork);
    }

    @Override
    protected void onStop() {
        super.onStop();

        runInBackground(BaseActivity.this::onStopWork);
    }
}
