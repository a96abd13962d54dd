/*
 * Hosts the play screen. It reads a play mode from its arguments to choose the content fragment
 * shown beside a dashboard child. It also shows or hides a banner ad and remove-ads controls
 * according to remote config, and shows timed tooltips that advertise hints. onCreateView sets
 * these up in order: it creates the scoreboard manager and hint handler, reads the mode, registers
 * with the activity's OffersManager, inflates views, commits the child fragments, loads the
 * banner, attaches the scoreboard drawer and schedules a timed hint. Tooltips are throttled by the
 * static lastHintTime, and each delayed hint callback rechecks isHintDue when it runs.
 * onDestroyView unregisters listeners and clears pending handler callbacks, while onStart and
 * onStop bracket the event bus subscription.
 */
package app.ui;

import offers.CountdownItem;
import offers.FreeHintItem;
import offers.Offer;
import offers.OffersManager;

import app.ads.AdManager;
import app.ads.MaxAdController;
import app.analytics.Analytics;

import app.context.ColorIds;
import app.context.DimenRes;
import app.context.PrimaryResourceIds;
import app.context.ResourceIds;
import app.context.SecondaryResourceIds;

import app.core2.AppEvent;
import app.core2.AppState;
import app.core2.AppUtils;
import app.core2.CrashReporter;
import app.core2.EventBus;
import app.core2.Logger;
import app.core2.Strings;

import app.dialogs.AchievementDialogs;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.applovin.mediation.ads.MaxAdView;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.config.ConfigManager;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;

import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipView;

import java.util.Calendar;

/**
 * Registers itself as an OffersManager change listener, so that a change to the free-hint offer
 * reschedules the countdown hint.
 */
public class PlayFragment extends Fragment implements OffersManager.ChangeListener {
    /**
     * Wall-clock time of the last hint tooltip. It is static, so the throttle outlives a single
     * fragment instance. It starts at 0, so the first isHintDue time check passes (now minus 0 is
     * far over 60000).
     */
    static long lastHintTime;
    /**
     * Minimum gap between tooltips: 60 * 1000 = 60000 ms, one minute.
     */
    public final int hintIntervalMs = 60 * 1000;
    ToolTipRelativeLayout tooltipLayout;
    protected ScoreboardViewManager scoreboardViewManager;
    MaxAdView bannerAdView;
    ViewGroup removeAdsContainer;
    ViewGroup removeAdsCloseButton;
    View testingButton;
    View bannerContainer;
    /**
     * Guards loadBannerAd so the MAX banner view loads once per view lifetime.
     */
    private boolean bannerLoaded;
    /**
     * Tag and kind of the content fragment, set by readPlayMode or configurePlayFlags; it stays
     * null when the mode or flags match no case.
     */
    private String childFragmentTag = null;
    private View.OnClickListener removeAdsClickListener;
    /**
     * Separate handlers let each kind of delayed hint (countdown, play start, offer-driven) be
     * cancelled on its own in onDestroyView.
     */
    private Handler timedHintHandler;
    private Handler startHintHandler;
    private Handler hintHandler;
    private ToolTipView tooltip;
    private Handler tooltipHandler;
    /**
     * The activity's OffersManager, set in onCreateView only when an activity is attached and
     * nulled in onDestroyView; the hint schedulers check it for null before use.
     */
    private OffersManager session;

    // ==============================================================================
    // AdManager-related code
    // ==============================================================================

    private void refreshBannerAd() {
        // Either loads the banner or hides the banner, its container and, when config enables
        // them, the remove-ads controls.
        if (!ConfigManager.getInstance().isBannerAdEnabledV2()) {
            hideBannerAd();
        } else {
            loadBannerAd();
        }
    }

    private void setupRemoveAdsButtons() {
        if (removeAdsContainer != null && removeAdsCloseButton != null) {
            // When config disables the close button, both remove-ads views are hidden, but the
            // click listeners below are still installed on them.
            if (!ConfigManager.getInstance().isRemoveAdsCloseButtonEnabled()) {
                removeAdsContainer.setVisibility(View.GONE);
                removeAdsCloseButton.setVisibility(View.GONE);
            }
            // One listener serves both views; it opens the remove-ads dialog and logs close_button
            // as the source.
            removeAdsClickListener = v -> {
                AchievementDialogs.showRemoveAdsDialog(getFragmentManager(), "close_button");
                Analytics.logEvent(getActivity(), "remove_ads_dialog_open", "source", "close_button");
            };
            removeAdsCloseButton.setOnClickListener(removeAdsClickListener);
            removeAdsContainer.setOnClickListener(removeAdsClickListener);
        }

        // Shown only in testing mode; tapping it forces an interstitial through the activity's
        // AdManager when one is provided.
        if (AppState.isTestingMode() && testingButton != null) {
            testingButton.setVisibility(View.VISIBLE);
            testingButton.setOnClickListener(v -> {
                if (getActivity() != null && getActivity() instanceof AdManager.AdManagerProvider) {
                    final AdManager adManager = ((AdManager.AdManagerProvider) getActivity()).getAdManager();
                    if (adManager != null) {
                        adManager.showInterstitial("testing");
                    }
                }
            });
        }
    }

    /**
     * Returns null when the host activity does not provide an AdManager, including when the
     * fragment is detached, because instanceof is false for a null activity.
     */
    private AdManager getAdManagerOrNull() {
        if (getActivity() instanceof AdManager.AdManagerProvider) {
            return ((AdManager.AdManagerProvider) getActivity()).getAdManager();
        }
        return null;
    }

    // ==============================================================================
    // Facebook friends related
    // ==============================================================================

    private void onFriendsDataUpdated(final AppEvent event) {
        // Only the friends-data event triggers a refetch; other AppEvent values from the bus are
        // ignored, as is any event after onDestroyView clears scoreboardViewManager.
        if (event == AppEvent.FACEBOOK_FRIENDS_DATA_UPDATED && scoreboardViewManager != null) {
            scoreboardViewManager.fetchFriendsScores();
        }
    }

    private void loadBannerAd() {
        // Only the first successful call per view loads an ad; later calls just make the container
        // visible again.
        if (!bannerLoaded) {
            AdManager adManager = getAdManagerOrNull();
            // The MAX view is used only when the mediation name is applovin_max; for any other
            // mediation, only the container is shown below.
            if (adManager != null && adManager.getMediationName().equals("applovin_max")) {
                Logger.debug(AdManager.TAG, "AppLovinMax Banner Ad Loading!");
                if (bannerAdView != null) {
                    MaxAdController adController = adManager.getAdController();
                    if (adController != null) {
                        // When the AdManager has a controller, it is set as the banner's listener
                        // before the load starts.
                        bannerAdView.setListener(adController);
                    }
                    bannerAdView.loadAd();
                    bannerAdView.setVisibility(View.VISIBLE);
                    // Set only when a view existed to load, so if bannerAdView was null a later
                    // call tries again.
                    bannerLoaded = true;
                }
            }
        }
        if (bannerContainer != null) {
            bannerContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The mode is stored in the arguments so it survives fragment recreation; readPlayMode reads
     * it back, defaulting to 1.
     */
    public static PlayFragment newInstance(final int playMode) {
        final PlayFragment fragment = new PlayFragment();

        final Bundle args = new Bundle();
        args.putInt("playMode", playMode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Commits the dashboard and the content fragment together in one transaction and runs it at
     * once.
     */
    private void showDashboardFragment(final int playMode) {
        // Only show the dashboard fragment if its not already there
        if (getChildFragmentManager().findFragmentByTag("DashboardFragment") == null || getChildFragmentManager().findFragmentByTag(childFragmentTag) == null) {
            BaseFragment displayFrag = null;
            // Both children are recreated when either tag is missing. The switch picks the content
            // fragment from childFragmentTag; for example, mode 5 yields LogosFragment opened with
            // the config's promo pid.
            switch (childFragmentTag) {
                case "PacksFragment":
                    displayFrag = PacksFragment.newInstance();
                    break;
                case "PackTypesFragment":
                    displayFrag = PackTypesFragment.newInstance(playMode);
                    break;
                case "LogosFragment":
                    displayFrag = LogosFragment.newInstance(ConfigManager.getInstance().getPromoPid());
                    break;
            }

            getChildFragmentManager()
                    .beginTransaction()
                    .replace(ResourceIds.dashboardContainer, DashboardFragment.newInstance(), "DashboardFragment")
                    .replace(ResourceIds.fragment_container, displayFrag, childFragmentTag)
                    .commit();
            // Runs the commit synchronously so later lookups by tag, such as those in isHintDue
            // and showHintTooltip, find the children right after onCreateView.
            getChildFragmentManager().executePendingTransactions();
        }
    }

    /**
     * Get our play mode from arguments passed in.
     *
     * @return an int representing the mode, as follows:
     * 1: primary play flags
     * 2: secondary play flags
     * 5: promo logos
     */
    private int readPlayMode() {
        Bundle args = getArguments();
        // A missing argument gives mode 1. Modes 1 and 2 derive the tag from config play flags,
        // mode 5 sets LogosFragment directly, and any other value leaves childFragmentTag
        // unchanged.
        int playMode = args.getInt("playMode", 1);
        switch (playMode) {
            case 2:
                configurePlayFlags(ConfigManager.getInstance().getSecondaryPlayFlags(), ConfigManager.getInstance().getSecondaryPlayTypeId());
                break;
            case 1:
                configurePlayFlags(ConfigManager.getInstance().getPrimaryPlayFlags(), ConfigManager.getInstance().getPrimaryPlayTypeId());
                break;
            case 5:
                childFragmentTag = "LogosFragment";
                break;
            default:
                break;
        }

        return playMode;
    }

    /**
     * Posts a delayed check on the shared hintHandler. When it runs, the first offer must still
     * apply and the throttle must pass; firstOfferSeen is then set before the periodic tooltip
     * shows.
     */
    private void scheduleHintAfter(final int delayMs) {
        hintHandler.postDelayed(() -> {
            if (session != null && session.shouldShowFirstOffer()) {
                if (isHintDue()) {
                    OffersManager.firstOfferSeen = true;
                    showPeriodicHint();
                }
            }
        }, delayMs);
    }

    /**
     * Anchors a tooltip to the dashboard's hint anchor view and makes a tap open the hints dialog.
     * It restarts the throttle clock and removes the tooltip after 15000 ms.
     */
    private void showHintTooltip(final String msg) {
        final int offsetPx = (int) Strings.getDimension(DimenRes.tooltipOffset);
        final ToolTip b = new ToolTip()
                .withText(msg)
                .withTextColor(Strings.getColor(ColorIds.tooltipText))
                .withColor(Strings.getColor(ColorIds.tooltipBackground))
                .withAnimationType(ToolTip.AnimationType.FROM_TOP);

        // Assumes the DashboardFragment and its view exist; the schedulers in this class call in
        // only after isHintDue has confirmed both.
        View anchor = getChildFragmentManager().findFragmentByTag("DashboardFragment").getView().findViewById(ResourceIds.hintAnchor);
        tooltip = tooltipLayout.showToolTipForView(b, anchor);
        tooltip.setOnToolTipViewClickedListener(toolTipView -> AchievementDialogs.showHintsDialog(getFragmentManager()));
        // The one-minute throttle counts from the moment of display, not from when the hint was
        // scheduled.
        lastHintTime = System.currentTimeMillis();
        // onDestroyView cancels the pending removal posted on this handler.
        tooltipHandler = new Handler();
        tooltipHandler.postDelayed(() -> {
            if (tooltip != null) {
                tooltip.remove();
            }
        }, 15000);
    }

    /**
     * Schedules a periodic hint 10000 ms out when the second offer applies and the throttle
     * allows; when the delayed callback runs, it checks the first-offer condition instead.
     */
    public void resumeHintCheck() {
        if (session != null) {
            session.shouldShowSecondOffer();
            if (session.shouldShowSecondOffer() && isHintDue()) {
                scheduleHintAfter(10 * 1000);
            }
        }
    }

    /**
     * True when more than 60000 ms have passed since the last tooltip and the dashboard child and
     * its view exist. The order matters: && stops at the first false, so isAdded guards the child
     * manager lookups after it.
     */
    public boolean isHintDue() {
        return ((System.currentTimeMillis() - lastHintTime > hintIntervalMs) &&
                isAdded() &&
                getChildFragmentManager().findFragmentByTag("DashboardFragment") != null &&
                getChildFragmentManager().findFragmentByTag("DashboardFragment").getView() != null);
    }

    /**
     * Flag 2 is checked first, so when both flags 2 and 4 are reported, the packs list wins and
     * the game type is set to playTypeId. With neither flag, the tag is left as it was.
     */
    public void configurePlayFlags(final int playFlags, final int playTypeId) {
        if (AppUtils.hasFlag(playFlags, 2)) {
            childFragmentTag = "PacksFragment";
            Game.setTypeId(playTypeId);
        } else if (AppUtils.hasFlag(playFlags, 4)) {
            childFragmentTag = "PackTypesFragment";
        }
    }

    /**
     * Returns the dashboard only while this fragment is attached and the child has a view, so
     * callers skip their work by checking for null.
     */
    public DashboardFragment getDashboardFragment() {
        if (!isAdded()) {
            return null;
        }
        Fragment frag = getChildFragmentManager().findFragmentByTag("DashboardFragment");
        if ((frag != null) && frag.getView() != null && frag instanceof DashboardFragment) {
            return (DashboardFragment) frag;
        }
        return null;
    }

    public ScoreboardViewManager getScoreboardViewManager() {
        return scoreboardViewManager;
    }

    public void hideBannerAd() {
        if (bannerAdView != null) {
            bannerAdView.setVisibility(View.GONE);
        }

        // The remove-ads controls are touched only when config enables them; otherwise
        // setupRemoveAdsButtons has already hidden them.
        if (ConfigManager.getInstance().isRemoveAdsCloseButtonEnabled()) {
            if (removeAdsContainer != null) {
                removeAdsContainer.setVisibility(View.GONE);
            }

            if (removeAdsCloseButton != null) {
                removeAdsCloseButton.setVisibility(View.GONE);
            }
        }

        if (bannerContainer != null) {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    public void refreshDashboardView() {
        final DashboardFragment fragment = getDashboardFragment();
        if (fragment != null) {
            fragment.hideMessage();
        }
    }

    public boolean isTooltipShowing() {
        // False once onDestroyView clears the tooltip reference.
        return tooltip != null && tooltip.isShown();
    }

    /**
     * Unlike refreshBannerAd, this does nothing when banners are disabled, so views that were
     * hidden stay hidden.
     */
    public void refreshBannerAdIfEnabled() {
        if (ConfigManager.getInstance().isBannerAdEnabledV2()) {
            loadBannerAd();
        }
    }

    @Override
    public void onChanged(Offer which) {
        // Only a change to a FreeHintItem restarts the countdown hint; other offers are ignored.
        if (which instanceof FreeHintItem) {
            scheduleTimedHint();
        }
    }

    public void scheduleTimedHint() {
        if (session != null) {
            // Offer id 25 is cast to CountdownItem, and its remaining time becomes the delay; a
            // zero or negative remainder schedules nothing.
            CountdownItem item = (CountdownItem) session.getOffer(25);
            long delayMs = item.getRemainingMillis();
            if (delayMs > 0) {
                timedHintHandler = new Handler();
                // The callback rechecks the session, the first-offer condition and the throttle,
                // because state may change during the countdown.
                timedHintHandler.postDelayed(() -> {
                    if (session != null && session.shouldShowFirstOffer()) {
                        if (isHintDue()) {
                            OffersManager.firstOfferSeen = true;
                            showPeriodicHint();
                        }
                    }
                }, delayMs);
            }
        }
    }

    protected void recordPlayTime() {
        // Stores the current time in ms, which isDailyHintDue compares against.
        AppState.setLastPlayTime(Calendar.getInstance().getTimeInMillis());
    }

    public void showDashboardMessage(final String msg) {
        DashboardFragment dashboardFragment = getDashboardFragment();
        if (dashboardFragment != null) {
            dashboardFragment.showMessage(msg);
        }
    }

    public void showDashboardTitle(final String title) {
        DashboardFragment dashboardFragment = getDashboardFragment();
        if (dashboardFragment != null) {
            dashboardFragment.showMessage(title);
        }
    }

    public void pauseDashboard() {
        DashboardFragment dashboardFragment = getDashboardFragment();
        if (dashboardFragment != null) {
            dashboardFragment.resetTypeIndex();
        }
    }

    public void setDashboardMode(final int mode) {
        DashboardFragment dashboardFragment = getDashboardFragment();
        if (dashboardFragment != null) {
            dashboardFragment.setTypeIndex(mode);
        }
    }

    /**
     * A daily hint is due when the session has available items and either 24 hours have passed
     * since the last play or the day of year differs.
     */
    protected boolean isDailyHintDue() {
        if (session == null) {
            return false;
        }
        if (session.getAvailableCount() <= 0) {
            return false;
        }

        final Calendar cal = Calendar.getInstance();
        final long now = cal.getTimeInMillis();
        // These values are read before cal is reused for the last play time below.
        final int dayNow = cal.get(Calendar.DAY_OF_YEAR);

        // See if sufficient time has passed
        final long lastPlayTime = AppState.getLastPlayTime();
        cal.setTimeInMillis(lastPlayTime);
        final int dayLast = cal.get(Calendar.DAY_OF_YEAR);
        // 24 * 60 * 60 = 86400 seconds. The day check alone would miss a gap of a whole year on
        // the same day number, and this check covers it.
        final boolean sufficientTimeHasPassed = ((now - lastPlayTime) / 1000) >= (24 * 60 * 60);

        // Example: last play at 23:00 and now 01:00 the next day gives only 7200 s, but the day
        // numbers differ, so a hint is due.
        return sufficientTimeHasPassed || (dayLast != dayNow);
    }

    /**
     * Reverses hideBannerAd. The MAX view is shown again only under applovin_max mediation, and
     * the ad is not reloaded.
     */
    public void restoreAdViews() {
        AdManager adManager = getAdManagerOrNull();
        if (adManager != null && adManager.getMediationName().equals("applovin_max")) {
            if (bannerAdView != null) {
                bannerAdView.setVisibility(View.VISIBLE);
            }
        }

        if (bannerContainer != null) {
            bannerContainer.setVisibility(View.VISIBLE);
        }

        if (ConfigManager.getInstance().isRemoveAdsCloseButtonEnabled()) {
            if (removeAdsContainer != null) {
                removeAdsContainer.setVisibility(View.VISIBLE);
            }
            if (removeAdsCloseButton != null) {
                removeAdsCloseButton.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void showPlayHint() {
        // Fills [amount] with the session's available hint count. Recording the play time here
        // makes isDailyHintDue false until a day passes.
        showHintTooltip(Strings.getString(SecondaryResourceIds.dailyHintsTooltip).replace("[amount]", session.getAvailableHints() + ""));
        recordPlayTime();
    }

    public void resetDashboard() {
        final DashboardFragment fragment = getDashboardFragment();
        if (fragment != null) {
            fragment.resetTypeIndex();
        }
    }

    protected void showPeriodicHint() {
        showHintTooltip(Strings.getString(SecondaryResourceIds.periodicHintsTooltip).replace("[amount]", ConfigManager.getInstance().getPeriodicHintsAmount() + ""));
    }

    public void cancelTimedHint() {
        if (timedHintHandler != null) {
            timedHintHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * On play start, a daily hint takes precedence and is rechecked after 5000 ms before it shows.
     * Otherwise, if the first offer applies and the throttle allows, a periodic hint is scheduled
     * 5000 ms out.
     */
    public void scheduleStartHint() {
        if (session != null) {
            session.shouldShowFirstOffer();
            if (isDailyHintDue() && isHintDue()) {
                startHintHandler = new Handler();
                startHintHandler.postDelayed(() -> {
                    if (isDailyHintDue() && isHintDue()) {
                        showPlayHint();
                    }
                }, 5000);
            } else if (session.shouldShowFirstOffer()) {
                if (isHintDue()) {
                    scheduleHintAfter(5 * 1000);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Scoreboard stuff
        scoreboardViewManager = new ScoreboardViewManager(this);

        CrashReporter.log2("PlayFragment", "onCreateView before");
        // used to delay showing hint tooltips
        hintHandler = new Handler();
        // readPlayMode runs before showDashboardFragment because it sets the childFragmentTag that
        // the transaction uses.
        final int playMode = readPlayMode();

        // Listen for changes of hints and offers
        if (getActivity() != null) {
            // Assumes the activity implements OffersManager.HasOffers, or the cast throws.
            // Registering here lets onChanged reschedule the timed hint.
            session = ((OffersManager.HasOffers) getActivity()).getOffersManager();
            session.addChangeListener(this);
        }

        // Inflate the view
        final View view = inflater.inflate(PrimaryResourceIds.fragmentPlay, container, false);

        // Tooltip layout
        tooltipLayout = (ToolTipRelativeLayout) view.findViewById(ResourceIds.tooltipLayout);

        // Banner ad and remove ads views
        bannerAdView = (MaxAdView) view.findViewById(ResourceIds.bannerAdView);
        removeAdsContainer = view.findViewById(ResourceIds.removeAdsContainer);
        removeAdsCloseButton = view.findViewById(ResourceIds.removeAdsCloseButton);
        testingButton = view.findViewById(ResourceIds.testingButton);
        bannerContainer = view.findViewById(ResourceIds.bannerContainer);

        // Create and show the dashboard then show the other fragment
        showDashboardFragment(playMode);

        // Request ads
        refreshBannerAd();

        // Scoreboard stuff
        if (scoreboardViewManager != null) {
            // The drawer is attached after the children are committed; attachDrawer may build the
            // scoreboard views right away.
            final DrawerLayout drawer = view.findViewById(ResourceIds.scoreboardDrawer);
            scoreboardViewManager.attachDrawer(drawer);
        }

        // Fire off a timer for displaying a hint when they receive the free hint
        scheduleTimedHint();

        // Setup the remove ads buttons
        setupRemoveAdsButtons();

        CrashReporter.log2("PlayFragment", "onCreateView after");

        return view;
    }

    @Override
    public void onDestroyView() {
        // Undoes what onCreateView set up: it destroys the banner, detaches the drawer,
        // unregisters from offers and clears pending callbacks on the held hint and tooltip
        // handlers, so none run against a destroyed view.
        super.onDestroyView();

        if (bannerAdView != null) {
            // After destroy the view is not reloaded. bannerLoaded is cleared so a recreated view
            // loads its ad in loadBannerAd.
            bannerAdView.destroy();
        }
        bannerLoaded = false;

        removeAdsClickListener = null;

        if (scoreboardViewManager != null) {
            scoreboardViewManager.detachDrawer();
            scoreboardViewManager = null;
        }

        if (session != null) {
            session.removeChangeListener(this);
            session = null;
        }
        cancelTimedHint();

        if (startHintHandler != null) {
            startHintHandler.removeCallbacksAndMessages(null);
        }
        if (hintHandler != null) {
            hintHandler.removeCallbacksAndMessages(null);
        }
        if (tooltipHandler != null) {
            tooltipHandler.removeCallbacksAndMessages(null);
        }
        tooltip = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribed only between onStart and onStop, so friends updates trigger a refetch only
        // while the fragment is started.
        EventBus.subscribe(this, AppEvent.class, this::onFriendsDataUpdated);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.unsubscribe(this);
    }
}
