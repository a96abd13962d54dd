/*
 * Shows the packs of the globally selected pack type (Game.getTypeId()) in a list, with a side
 * drawer of pack types to switch between, and opens a clicked pack in the logos or pager screen
 * depending on game mode. onCreateView wires the views and subscribes to EventBus and the download
 * manager, then builds the header, drawer and list; onDestroyView undoes those subscriptions and
 * clears pending callbacks. Drawer type changes, EventBus events and download callbacks all lead
 * back into refreshHeader, refreshPacks (throttled through runThrottled and a weakly held task) or
 * per-row download updates. In multiple-choice mode a click goes through handlePackSelection,
 * which picks a perfect-score dialog, a retake dialog or startNewAttempt, and startNewAttempt
 * saves attempt data before opening the pager.
 */
package app.ui;

import app.core.AchievementDetector;
import app.core.SoundManager;
import app.core.LocaleHelper;
import app.core.TutorialHelper;
import app.core.Toaster;

import app.config.AppConfig;

import app.ads.AdManager;

import app.download.PackDownloadBgHelper;
import app.download.PackDownloadManager;
import app.download.PackDownloader;
import app.download.PackLoader;

import app.analytics.AbTestListener;

import app.core2.AppEvent;
import app.core2.AppState;
import app.core2.AppUtils;
import app.core2.CrashReporter;
import app.core2.EventBus;
import app.core2.Logger;
import app.core2.Strings;

import io.reactivex.disposables.CompositeDisposable;

import adapters.PackListAdapter;
import adapters.PackTypesAdapter;

import app.dialogs.AchievementDialogs;
import app.dialogs.AdapterDialog;
import app.dialogs.OfflineModeDialog;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.LayoutConfig;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.sync.CurrentAttempt;
import com.telvevel.logocore.models.sync.GameData;
import com.telvevel.logocore.models.sync.MCGameData;
import com.telvevel.logocore.models.sync.MCPackData;
import com.telvevel.logocore.models.types.Pack;
import com.telvevel.logocore.models.types.PackType;
import com.telvevel.logocore.models.user.User;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;

import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipView;

import app.rating.RateUsController;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import app.context.AnalyticsEvents;
import app.context.AnimIds;
import app.context.ColorIds;
import app.context.DrawableIds;
import app.context.PrimaryResourceIds;
import app.context.ResId;
import app.context.SecondaryResourceIds;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Fragment showing the list of packs for the current pack type.
 */
public class PacksFragment extends BaseFragment implements OfflineModeDialog.OfflineModeListener {

	/**
	 * Delay before the menu hint tooltip appears: 2 * 1000 = 2000 ms, used by scheduleHint.
	 */
	private static final int HINT_DELAY_MS = 2 * 1000;
    /**
     * Raw list of PackType filled by setupTypesList; the drawer click handler indexes it by row
     * position, so it must stay the same list that was handed to the types adapter.
     */
    private ArrayList types;
    View rootView;
    ListView packsList;
    ListView typesList;
    DrawerLayout drawer;
    ImageView menuButton;
    /**
     * Set by handlePackSelection and read by startNewAttempt and retryPack, so it must be assigned
     * before either runs; retryPack returns early on null, while startNewAttempt reads it without
     * a check.
     */
    private Pack selectedPack;
    private ToolTipView tooltip;
    private Handler hintHandler;
    private Handler dismissHandler;
    private Runnable hintRunnable;
    private Runnable dismissRunnable;
    private PackListAdapter packsAdapter;
    /**
     * Static, so it is shared by every instance: when true, the next setPacksList scrolls to the
     * saved position for the current type and then resets the flag to false.
     */
    public static boolean restoreSelection = false;
    private CompositeDisposable disposables;
    private TutorialHelper tutorial;
    private Handler uiHandler;
    /**
     * Stays false until the first setPacksList; after that, row animations are disabled and
     * runThrottled may delay refreshes.
     */
    private boolean loadedOnce = false;
    /**
     * Set only on the first load, so runThrottled measures its 2500 ms window from that load
     * alone.
     */
    private long lastLoadTime = 0;

    // Download listener for pack downloads
    private PackDownloadManager.PackDownloadListener downloadListener = new PackDownloadManager.PackDownloadListener() {
        @Override
        public void onDownloadStarted(Pack pack) {
            updateDownloadView(pack, PackListAdapter.DownloadState.DOWNLOADING, 0);
        }

        @Override
        public void onDownloadCompleted(Pack pack) {
            updateDownloadView(pack, PackListAdapter.DownloadState.DOWNLOADED, 100);
        }

        @Override
        public void onDownloadProgress(Pack pack, int progress) {
            updateDownloadView(pack, PackListAdapter.DownloadState.DOWNLOADING, progress);
        }

        @Override
        public void onDownloadCancelled(Pack pack, boolean cancelled) {
            updateDownloadView(pack, PackListAdapter.DownloadState.NOT_DOWNLOADED, 0);
        }

        @Override
        public void onDownloadFailed(Pack pack, int errorCode) {
            updateDownloadView(pack, PackListAdapter.DownloadState.ERROR, 0);
            // The error toast needs an attached activity; after detach getActivity() is null and
            // only the row state is updated.
            if (getActivity() != null) {
                Toaster.showError(getActivity(), PackDownloader.getErrorMessage(errorCode));
            }
        }
    };


    public PacksFragment() {
    }

    /**
     * When user clicks on menu button to show drawers with options
     */
    protected void onMenuToggled() {
        // Opening or closing the menu once marks the hint as seen and removes any shown tooltip or
        // pending hint.
        AppState.markMenuHintSeen();
        cancelHints();
    }

    /**
     * Setup the packs list drawer with the pack types
     */
    private void setupDrawer() {
        // A layout without a drawer gets no types list, no menu button handler and no hint.
        if (drawer == null) {
            return;
        }

        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        drawer.setDrawerShadow(DrawableIds.drawer_shadow, GravityCompat.START);

        setupTypesList();

        if (menuButton != null) {
            // The same button opens the start drawer when it is closed and closes it when it is
            // open; both paths end the hint through onMenuToggled.
            menuButton.setOnClickListener(view -> {
                if (!drawer.isDrawerOpen(GravityCompat.START))
                    drawer.openDrawer(GravityCompat.START);
                else
                    drawer.closeDrawer(GravityCompat.START);
                onMenuToggled();
            });
        }

        // Called on every drawer setup; scheduleHint checks on its own whether a hint is still
        // wanted.
        scheduleHint();

        CrashReporter.log2("PacksFragment", "setDrawerLayout");
    }

    /**
     * Refreshes packs list data and updates the adapter.
     */
    private void refreshPacks() {
        // Goes through runThrottled, so a refresh soon after the first load is posted later
        // instead of run at once.
        runThrottled(new PacksRefreshTask(this));
    }

    // Static task that holds a WeakReference to the Fragment
    private static class PacksRefreshTask implements Runnable {
        /**
         * Weak, so a delayed post in uiHandler does not keep a destroyed fragment reachable.
         */
        private WeakReference fragmentRef;

        public PacksRefreshTask(PacksFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            PacksFragment fragment = (PacksFragment) fragmentRef.get();
            // The refresh is skipped if the fragment is gone, detached or not visible, and it is
            // not retried later.
            if (fragment != null && fragment.isAdded() && fragment.isVisible()) {
                fragment.setPacksList();
            }
        }
    }

    /**
     * Set packs list data in adapter
     */
    private void setPacksList() {
        CrashReporter.log2("PacksFragment", "setPacksList");

        // The list layout is: an optional subheader pseudo-pack at position 0, then the packs of
        // the current type, then an optional coming-soon pseudo-pack at the end. With the
        // scrollable subheader, list positions are one higher than indexes in the type's pack
        // list.
        int currentTypeId = Game.getTypeId();
        ArrayList<Pack> packs = new ArrayList<Pack>();

        if (LayoutConfig.isSubheaderScrollable())
            packs.add(PackListAdapter.subHeaderPack());

        packs.addAll(Game.packs.getPacksListByType(currentTypeId));

        if (ConfigManager.getInstance().isPacksMoreSoonMessageEnabled())
            packs.add(PackListAdapter.comingSoonPack());

        //save current type in the state
        AppState.setLastTypeId(currentTypeId);

        // A new adapter is built on every call, wrapped in AdapterDialog, which drives the row
        // animations for the list.
        packsAdapter = new PackListAdapter(this, packs, currentTypeId);
        AdapterDialog dialog = new AdapterDialog(packsAdapter);
        dialog.setAbsListView(packsList);

        dialog.getViewAnimator().setAnimationDelayMillis(250);
        dialog.getViewAnimator().setAnimationDurationMillis(300);

        // Only the first load animates rows (250 ms delay, 300 ms duration); later refreshes show
        // the rows at once.
        if (loadedOnce)
            dialog.getViewAnimator().disableAnimations();
        else {
            loadedOnce = true;
            lastLoadTime = System.currentTimeMillis();
        }

        packsList.setAdapter(dialog);

        // Row clicks are wired here only when the configured pack list adapter value is 102;
        // otherwise this fragment sets no item click listener.
        if (ConfigManager.getInstance().getPackListAdapter() == 102)
            packsList.setOnItemClickListener((parent, view, position, id) -> {
                SoundManager.getInstance().play(AnalyticsEvents.pack_click);
                int type = packsAdapter.getItemViewType(position);
                // View types 0, 4 and 5 load and open the pack at that position; type 2 only shows
                // the locked message; any other type does nothing.
                if (type == 0
                        || type == 4
                        || type == 5) {
                    Pack pack = packs.get(position);
                    loadPack(pack, position);
                } else if (type == 2) {
                    Pack lockedPack = (Pack) packsAdapter.getItem(position);
                    // The remaining answer count is formatted in with Locale.US, then the two
                    // placeholders are replaced; for example a count of 5 yields the template text
                    // with 5 in it and the object names filled in.
                    String message = String.format(Locale.US, Strings.getString(SecondaryResourceIds.pack_locked_message),
                                   lockedPack.getUnlockRemainingAnswersCount());
                    message = message.replace("[pack_object]", Strings.getString(SecondaryResourceIds.pack_object))
                                  .replace("[object_plural]", Strings.getString(SecondaryResourceIds.object_plural));
                    Toaster.show(getContext(), message);
                }
            });

        // With remember-last-open on and no restore pending, the list jumps to the position last
        // saved for this type.
        if (ConfigManager.getInstance().isPackListRememberLastOpen() && !restoreSelection) {
            int selectedIndex = AppState.getLastOpenPosition(currentTypeId);
            // Posted, so the selection is applied after the list has taken the new adapter.
            packsList.post(() -> PacksFragment.this.packsList.setSelection(selectedIndex));
        }

        if (restoreSelection) {
            restoreSelection = false;
            int selectedIndex = AppState.getLastOpenPosition(currentTypeId);
            // Bounded against this type's list, the one the position indexes.
            if (selectedIndex < packs.size()) {
                packsList.post(() -> PacksFragment.this.packsList.setSelection(selectedIndex));
            }
        }

        // With both flags false, the image loader is paused neither while scrolling nor while
        // flinging.
        PauseOnScrollListener scrollListener = new PauseOnScrollListener(ImageLoader.getInstance(), false, false);
        packsList.setOnScrollListener(scrollListener);

    }

    /**
     * Set subheader for packs list
     */
    private void setSubheader() {
        //init subheader
        ViewStub subheaderView = rootView.findViewById(ResId.subheader_stub);
        // The stub exists only until it is inflated once; on later calls findViewById returns null
        // and the already inflated subheader views are reused.
        if (subheaderView != null) {
            subheaderView.setLayoutResource(PrimaryResourceIds.subheader);
            subheaderView.inflate();
        }

        TextView subheaderText = rootView.findViewById(ResId.subheader_text);
        ImageView iconPackType = rootView.findViewById(ResId.subheader_icon);
        TextView scoreText = rootView.findViewById(ResId.subheader_score);
        ImageView badge = rootView.findViewById(ResId.subheader_badge);
        int packTypeId = Game.getTypeId();
        PackType currentType = Game.packTypesViewModel.getTypeList().get(packTypeId);

        if (iconPackType != null) {
            // The icon is loaded only when the layout config asks for it; otherwise it is GONE and
            // takes no space.
            if (LayoutConfig.hasPackSubheaderIcon()) {
                ImageLoader.getInstance().displayImage(currentType.getImageUrl(), iconPackType);
                iconPackType.setVisibility(View.VISIBLE);
            } else
                iconPackType.setVisibility(View.GONE);
        }
        if (subheaderText != null) {
            String subHeaderRenderedText = typeTitle(packTypeId);
            subheaderText.setText(subHeaderRenderedText);
        }
        if (scoreText != null) {
            // Shows "solved/total" for the current type, as built by packsCountText.
            scoreText.setText(packsCountText(packTypeId));
            if (LayoutConfig.hasBadgeSupport()) {
                scoreText.setOnClickListener(v ->
                                                     AchievementDialogs.showBadgesDialog(getChildFragmentManager()));
            }
        }
        // Both the score text and the badge open the badges dialog, and only when badges are
        // supported.
        if(badge != null && LayoutConfig.hasBadgeSupport()){
            badge.setOnClickListener(v ->
                                             AchievementDialogs.showBadgesDialog(getChildFragmentManager()));
        }
    }

    /**
     * Counts all packs of the type and the completed ones; for example 3 completed out of 10 gives
     * "3/10". Locale.US keeps the digits ASCII.
     */
    public static String packsCountText(int packTypeId) {
        int totalPacks = Game.packs.getPacksListByType(packTypeId).size();
        int solvedPacks = Game.packs.getCompletedPacksCountByType(packTypeId);

        return String.format(Locale.US, "%d/%d", solvedPacks, totalPacks);
    }

    public static String typeTitle(int packTypeId) {
        String subHeaderRenderedText;
        // With several types, the subheader shows the type's own name; with one type, it shows the
        // generic title with the plural pack word filled in.
        if (Game.packTypesViewModel.hasMultiple())
            subHeaderRenderedText = Game.packTypesViewModel.getNameById(packTypeId);
        else
            subHeaderRenderedText = Strings.getString(SecondaryResourceIds.subheader_title).replace("[pack_object_plural]",
                    Strings.getString(SecondaryResourceIds.pack_object_plural));

        return subHeaderRenderedText;
    }

    /**
     * Refreshes dynamic header content, sets subheader, updates parent title, and types list.
     */
    private void refreshHeader() {
        // The parent title comes first, the subheader is rebuilt only when it is a fixed view and
        // not a list row, and then the drawer list is rebuilt so the checked row follows the
        // current type.
        updateParentTitle();
        if (!LayoutConfig.isSubheaderScrollable())
            setSubheader();
        setupTypesList();
    }

    /**
     * This method will fetch the parent fragment and update the title text for it
     */
    private void updateParentTitle() {
        int currentType = Game.getTypeId();
        PlayFragment parentFragment = (PlayFragment) getParentFragment();

        // Acts on the parent only once its view exists; the dashboard title is set only in
        // multiple-choice mode.
        if (parentFragment != null && parentFragment.getView() != null) {
            parentFragment.scheduleStartHint();
            if (ConfigManager.getInstance().isMultipleChoiceMode()) {
                parentFragment.setDashboardMode(currentType);
                parentFragment.showDashboardTitle(Game.packTypesViewModel.hasMultiple() ?
                                                  Strings.getString(SecondaryResourceIds.types_dashboard_title).replace("[object_plural]",
                                                          Strings.getString(SecondaryResourceIds.object_plural)).replace(
                                                          "[type_name]", Game.packTypesViewModel.getNameById(currentType)) :
                                                  Strings.getString(SecondaryResourceIds.dashboard_title).replace(
                                                          "[object_plural_lower]",
                                                          Strings.getString(SecondaryResourceIds.object_plural_lower)));

            }
        }

        // Track screen change.
        if (getActivity() != null)
            ((AbTestListener.ActivityHost) getActivity()).getAbTestListener().onScreenShown("PacksFragment");
    }

    /**
     * Apply types adapter on the drawer packs list
     */
    private void setupTypesList() {
        if (typesList != null) {
            // Rebuilt on each call from the cached language, so the drawer order follows that
            // language's priorities.
            types = Game.packTypesViewModel.getPrioritizedTypesList(LocaleHelper.getCachedLanguage());

            typesList.setAdapter(new PackTypesAdapter(getActivity(),
                                                      PrimaryResourceIds.pack_type_row, types));

            typesList.setOnItemClickListener((parent, view, position, id) -> {
                // Closes the drawer, makes the tapped type current in Game, rebuilds the header
                // and then the list, and finally marks the tapped row checked.
                drawer.closeDrawer(GravityCompat.START);
                PackType type = (PackType) types.get(position);
                Game.setTypeId(type.getTid());
                refreshHeader(); // setTypeId posts nothing: the list is refreshed here
                refreshPacks();
                typesList.setItemChecked(position, true);
            });

            //Select proper type
            int currentType = Game.getTypeId();
            // A row is checked only when a type matches.
            int cnt = -1;
            boolean found = false;
            for (Object type1 : types) {
                PackType type = (PackType) type1;
                // cnt ends at the index of the match; for example with types of tid 3 and 5 and
                // current type 5, the loop stops with cnt 1, and row 1 is checked.
                cnt++;
                if (type.getTid() == currentType) {
                    found = true;
                    break;
                }
            }

            if (found) {
                typesList.setItemChecked(cnt, true);
            }

        }
    }

    /**
     * Used to open offline mode dialog
     */
    private void showOfflineDialog(boolean forced) {
        // The flag and the analytics event are recorded only when the dialog call returns true.
        if (AchievementDialogs.showOfflineModeDialog(getChildFragmentManager(), forced)) {
            AppState.setOfflineDialogShown(true);
            app.analytics.Analytics.logEvent(getActivity(), "offline_mode_dialog_show", "source", "packs_screen");
        }
    }

    @Override
    public void onOfflineModeChanged() {
        // Refresh packs list when offline mode is changed
        refreshList();
    }

    /**
     * Show hint at the appropriate UI place which will ask user to click on hamburger menu to see
     * available options.
     */
    protected void showHint() {
        PlayFragment parent = (PlayFragment) getParentFragment();
        // True when a parent exists and has a view; the tooltip layout is looked up in that view.
        boolean isHidden = parent != null && parent.getView() != null;

        // The hint is shown only with a menu button to point at and no other tooltip already
        // showing in the parent.
        if (isHidden && menuButton != null && !parent.isTooltipShowing()) {
            String hintMessage = Strings.getString(SecondaryResourceIds.menu_hint).replace("[object_plural]",
                    Strings.getString(SecondaryResourceIds.object_plural))
                                         .replace("[pack_type_object_plural_lower]",
                                                  Strings.getString(SecondaryResourceIds.pack_type_object_plural_lower));

            int padding = (int) AppUtils.dpToPx(-14, getActivity());

            ToolTip toolTipBuilder =
                    new ToolTip().withText(hintMessage).withTextColor(Strings.getColor(ColorIds.tooltip_text)).withColor(
                            Strings.getColor(ColorIds.tooltip_background)).withAnimationType(ToolTip.AnimationType.FROM_TOP);

            // The tooltip is drawn in the parent's tooltip layout and anchored to the menu button,
            // animating from the top.
            tooltip = ((ToolTipRelativeLayout) parent.getView().findViewById(ResId.tooltip_layout)).showToolTipForView(toolTipBuilder,
                                                                           menuButton);
            tooltip.setOnToolTipViewClickedListener(new ToolTipView.OnToolTipViewClickedListener() {
                @Override
                public void onToolTipViewClicked(ToolTipView tooltip) {
                    // Tapping the tooltip acts like tapping the menu button, which toggles the
                    // drawer and ends the hint through onMenuToggled.
                    menuButton.performClick();
                }
            });

            // Removes the tooltip on its own after 30000 ms unless cancelHints has already removed
            // it.
            dismissRunnable = () -> {
                if (tooltip != null) {
                    tooltip.remove();
                }
            };

            dismissHandler = new Handler();
            dismissHandler.postDelayed(dismissRunnable, 30000);
        }
    }

    // Shows the menu hint after a short delay, if it is still wanted.
    public void scheduleHint() {
        // Checked once now and again when the runnable fires, since the menu may have been toggled
        // during the 2000 ms wait.
        if (AppState.shouldShowMenuHint()) {
            hintRunnable = () -> {
                if (AppState.shouldShowMenuHint()) {
                    showHint();
                }
            };

            hintHandler = new Handler();
            hintHandler.postDelayed(hintRunnable, HINT_DELAY_MS);
        }
    }

    private void cancelHints() {
        // The pending auto-dismiss is removed only when a tooltip exists, because it is only
        // posted together with one.
        if (tooltip != null) {
            tooltip.remove();
            if (dismissHandler != null) {
                dismissHandler.removeCallbacks(dismissRunnable);
            }
        }
        // Drops a hint that has been scheduled but not yet shown.
        if (hintHandler != null) {
            hintHandler.removeCallbacks(hintRunnable);
        }
    }

    /**
     * Returns true only when it actually closed the drawer, so a caller can tell whether anything
     * was done.
     */
    public boolean closeDrawerIfOpen() {
        // Close the navigation drawer if it is open.
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            return true;
        }
        return false;
    }

    /**
     * Listen for events published with EventBus. If some of the types we are interested in happen
     * then handle them and update packsAdapter collection and views.
     *
     * @param event - the broadcasted event
     */
    private void handleEvent(AppEvent event) {
        // Type changes rebuild only the header, pack changes only the list, and answer changes
        // both, since they move the solved counts and the pack rows.
        if (event == AppEvent.PACK_TYPES_UPDATED) {
            refreshHeader();
            Logger.debug(EventBus.TAG, "Event: " + event + " -- PacksFragment");
        } else if (event == AppEvent.PACKS_UPDATED) {
            refreshPacks();
            Logger.debug(EventBus.TAG, "Event: " + event + " -- PacksFragment");
        } else if (event == AppEvent.ANSWERS_UPDATED) {
            refreshHeader();
            refreshPacks();
            Logger.debug(EventBus.TAG, "Event: " + event + " -- PacksFragment");
        }
    }

    public static PacksFragment newInstance() {
        PacksFragment fragment = new PacksFragment();
        return fragment;
    }

    public static PacksFragment newInstanceForType(int pTid) {
        // Sets the global type before the fragment exists; onCreateView reads Game.getTypeId() to
        // build the header and list.
        Game.setTypeId(pTid);
        PacksFragment fragment = new PacksFragment();
        return fragment;
    }

    /**
     * Open a pack with correct fragment depending on game mode
     */
    private void openPack(Pack pack, int position) {
        // The saved value is the list position, which includes the subheader row when it is part
        // of the list.
        if (ConfigManager.getInstance().isPackListRememberLastOpen()) {
            AppState.setLastOpenPosition(position);
        }

        // Multiple-choice mode goes through the attempt and retake logic; otherwise sequence flow
        // opens the pager and the default opens the logos screen.
        if (ConfigManager.getInstance().isMultipleChoiceMode()) {
            onPackClicked(pack);
        } else {
            if (ConfigManager.getInstance().isKbSequenceFlow()) {
                openPagerForPack(pack);
            } else {
                openLogosFragment(pack.getPid());
            }
        }
    }

    /**
     * Open logos fragment
     */
    private void openLogosFragment(int pid) {
        // Without a fragment manager nothing opens and no interstitial is requested.
        if (getFragmentManager() == null) {
            return;
        }

        FragmentTransaction transaction =
                getFragmentManager().beginTransaction().setCustomAnimations(AnimIds.enter,
                                           AnimIds.exit,
                                           AnimIds.pop_enter,
                                           AnimIds.pop_exit);

        // Replaces the shared container and adds to the back stack so Back returns here;
        // commitAllowingStateLoss lets the commit go through even if state has already been saved.
        transaction.replace(ResId.fragment_container, LogosFragment.newInstance(pid), "LogosFragment").addToBackStack(
                "LogosFragment").commitAllowingStateLoss();

        notifyHostFragment();
    }

    /**
     * Open pager fragment for sequence mode
     */
    private void openPagerForPack(Pack pack) {
        // A completed pack starts the pager at 0; an open pack starts at its answer count, for
        // example 7 of 12 answered starts at 7.
        int completedLogos = pack.isCompleted() ? 0 : pack.getAnswersCount();
        if (getFragmentManager() == null) {
            return;
        }

        FragmentTransaction transaction =
                getFragmentManager().beginTransaction().setCustomAnimations(AnimIds.enter,
                                           AnimIds.exit,
                                           AnimIds.pop_enter,
                                           AnimIds.pop_exit);

        transaction.replace(ResId.fragment_container, LogoPagerFragment.newInstanceForPack(pack.getPid(), completedLogos), "LogoPagerFragment").addToBackStack("LogoPagerFragment").commitAllowingStateLoss();
        notifyHostFragment();
        notifyParentTitle();
    }

    /**
     * Creates or resumes the current attempt for the selected pack and opens it in the pager.
     */
    private void startNewAttempt() {
        // Needs selectedPack set; the pager starts at 0 for a new pack or at the current attempt's
        // progress for a known one.
        int packId = selectedPack.getPid();
        int completedLogos = 0;
        GameData gd = GameData.getInstance();
        MCGameData mcData = gd.getMCGameData();

        MCPackData packData = mcData.getPackData(packId);
        // First open of this pack: its data is created, added to the list and saved to
        // preferences, and progress stays 0.
        if (packData == null) {
            packData = MCPackData.create(packId);
            mcData.getPackDataList().add(packData);
            mcData.saveGameDataInPref(true);
            CrashReporter.log2("PacksFragment", "PackData created and saved in preference for PackId: " + packId);
        } else {
            CurrentAttempt attempt = packData.getCurrentAttempt();
            // A finished attempt counts as one more attempt and is reset before reading progress,
            // so a replay starts at 0.
            if (attempt.isComplete()) {
                packData.incrementAttempts();
                attempt.reset();
            }
            completedLogos = attempt.getProgress();
            CrashReporter.log2("PacksFragment", "PackData already present! PackId: " + packId);
        }


        // Any pack data created above is already saved even when this early return skips opening
        // the pager.
        if (getFragmentManager() == null) {
            return;
        }

        FragmentTransaction transaction =
                getFragmentManager().beginTransaction().setCustomAnimations(AnimIds.enter,
                                           AnimIds.exit,
                                           AnimIds.pop_enter,
                                           AnimIds.pop_exit);
        transaction.replace(ResId.fragment_container, LogoPagerFragment.newInstanceForPack(packId, completedLogos), "LogoPagerFragment").addToBackStack("LogoPagerFragment").commitAllowingStateLoss();
        notifyHostFragment();
        notifyParentTitle();
    }

    /**
     * Shows the pack-open interstitial unless the tutorial is running.
     */
    private void notifyHostFragment() {
        // No interstitial while the tutorial is running.
        if (tutorial != null && tutorial.isEnabled())
            return;

        if (getActivity() instanceof AdManager.AdManagerProvider) {
            AdManager adManager = ((AdManager.AdManagerProvider) getActivity()).getAdManager();

            if (adManager != null)
                adManager.showPackOpenInterstitial();
        }
    }

    private void notifyParentTitle() {
        Fragment parentFragment = getParentFragment();
        // Clears the parent's dashboard message when a pack opens, but only when the parent is a
        // PlayFragment.
        if (parentFragment instanceof PlayFragment)
            ((PlayFragment) parentFragment).showDashboardMessage("");
    }

    /**
     * Update the solved logos count
     */
    private void updateSolvedCount() {
        // Passes the total solved logos to the activity's rate-us controller; it requires the
        // activity to be a RateUsController.Host.
        if (getActivity() != null)
            ((RateUsController.Host) getActivity()).getRateUsController().setSolvedCount(
                    User.getInstance().getSpStats().getLogosSolved());
    }

    /**
     * If adapter is available, refresh list with the current state.
     */
    private void refreshList() {
        // Rebinds the existing rows only; the pack list itself is not rebuilt here.
        if (packsAdapter != null)
            packsAdapter.notifyDataSetChanged();
    }

    /**
     * Update pack row views for previously started download.
     *
     * @param pack     - pack that is currently downloading
     * @param state    - new download state
     * @param progress - download progress
     */
    private void updateDownloadView(Pack pack, PackListAdapter.DownloadState state, int progress) {
        // Callbacks for packs of another type are ignored, since those rows are not in the current
        // list.
        if (pack.getTid() != Game.getTypeId()) {
            Logger.debug("PacksFragment", "UpdatePackDownloadView: Download listener is not for current type");
            return;
        }

        if (getActivity() != null) {
            // The view work goes through runOnUiThread, so it runs on the main thread whatever
            // thread the callback came from.
            getActivity().runOnUiThread(() -> {
                int first = packsList.getFirstVisiblePosition();
                PackListAdapter.PackHolder matchingHolder = null;
                for (int i = first; i <= packsList.getLastVisiblePosition(); i++) {
                    Pack item = (Pack) packsList.getItemAtPosition(i);
                    if (item != null && item.getPid() == pack.getPid()) {
                        // Child views are indexed from the first visible row; for example with
                        // first visible 10 and a match at 12, the row is child 2. Only visible
                        // rows are updated; off-screen rows get their state when they are bound
                        // again.
                        matchingHolder = (PackListAdapter.PackHolder) packsList.getChildAt(i - first).getTag();
                        break;
                    }
                }
                if (matchingHolder != null) {
                    packsAdapter.applyDownloadState(matchingHolder, state, progress);
                }
            });
        }
    }

    /**
     * Runs the action now, or delays it if the list was loaded less than 2500ms ago.
     */
    private void runThrottled(Runnable action) {
        // Within 2500 ms of the first load the action is delayed for the rest of the window; for
        // example a request 1000 ms after loading is posted 1500 ms later. After that, or before
        // any load, it runs at once.
        long now = System.currentTimeMillis();
        long elapsed = now - lastLoadTime;

        if (loadedOnce && elapsed < 2500) {
            uiHandler.postDelayed(action, 2500 - elapsed);
        } else {
            action.run();
        }
    }

    /**
     * Use this method to start a download
     */
    public void startDownload(Pack pack) {
        // Progress and results come back through downloadListener.
        PackDownloadManager.getInstance().startDownload(getActivity(), pack);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CrashReporter.log2("PacksFragment", "OnCreateView");
        // Views and uiHandler are set up before setPacksList, which needs packsList, and
        // runThrottled can post to uiHandler.
        rootView = inflater.inflate(PrimaryResourceIds.fragment_packs, container, false);
        packsList = rootView.findViewById(ResId.packs_list);
        typesList = rootView.findViewById(ResId.types_list);
        drawer = rootView.findViewById(ResId.drawer_layout);
        menuButton = rootView.findViewById(ResId.menu_button);
        uiHandler = new Handler();

        // Subscribed here and unsubscribed in onDestroyView, so events only arrive while the view
        // exists.
        EventBus.subscribe(this, AppEvent.class, event -> handleEvent(event));
        disposables = new CompositeDisposable();

        PackDownloadManager.getInstance().setListener(downloadListener);

        // The saved type is restored into Game before the header, drawer and list read
        // Game.getTypeId().
        if (savedInstanceState != null) {
            Game.setTypeId(savedInstanceState.getInt("typeId"));
        }

        updateParentTitle();
        if (!LayoutConfig.isSubheaderScrollable())
            setSubheader();
        setupDrawer();
        setPacksList();

        // The tutorial targets list row 1 when the scrollable subheader takes row 0, and row 0
        // otherwise.
        tutorial = new TutorialHelper(this, "tutorial")
                .disableScreenInteractions()
                .withListView(packsList)
                .withListIndex(LayoutConfig.isSubheaderScrollable() ? 1 : 0)
                .withTutorialStyle("packs")
                .show();


        // The solved count is sent to the rate-us controller only in multiple-choice mode and only
        // when the tutorial is not running.
        if (!tutorial.isEnabled() && ConfigManager.getInstance().isMultipleChoiceMode())
            updateSolvedCount();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelHints();
        // packsAdapter is always set by the time this runs, because onCreateView calls
        // setPacksList before it returns.
        packsAdapter.release();
        PackDownloadManager.getInstance().clearListener();
        if (disposables != null) {
            Logger.debug("MainActivity", "PacksFragment Total disposable instances: "
                    + disposables.size());
            disposables.dispose();
        }
        if (tutorial != null) {
            tutorial.dismiss();
            tutorial.release();
            tutorial = null;
        }
        if (uiHandler != null) {
            // Drops any throttled refresh still waiting in uiHandler, so none run after the view
            // is gone.
            uiHandler.removeCallbacksAndMessages(null);
        }
        EventBus.unsubscribe(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the activity provides an ad manager, clear out stale fragments
        if (getActivity() instanceof AdManager.AdManagerProvider) {
            AdManager adManager = ((AdManager.AdManagerProvider) getActivity()).getAdManager();
            if (adManager != null)
                adManager.removeStaleFragments();
        }

        if (ConfigManager.getInstance().isMultipleChoiceMode()) {
            AchievementDetector.flushPending(getActivity());
        }

        // Check if offline mode dialog needs to be shown
        boolean scheduledForTutorial = tutorial != null && tutorial.isEnabled();
        // The offline dialog needs server support, must not have been shown before and must not
        // collide with the tutorial. Default-on mode shows the non-forced dialog; otherwise it is
        // forced only when offline mode is not active and the network is down.
        if (ConfigManager.getInstance().isOfflineModeEnabledByServer() && !AppState.isOfflineDialogShown() && !scheduledForTutorial) {
            if (ConfigManager.getInstance().isOfflineModeEnabledByDefault()) {
                showOfflineDialog(false);
            } else if (!AppConfig.getInstance().isOfflineModeActive()) {
                if (!AppUtils.isNetworkAvailable()) {
                    showOfflineDialog(true);
                }
            }
        }

        // Each resume asks the background helper to continue with the next pack download.
        PackDownloadBgHelper.downloadNextInBackground();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The current type is saved here so onCreateView can restore it after the fragment is
        // recreated.
        outState.putInt("typeId", Game.getTypeId());
        super.onSaveInstanceState(outState);
    }

    /**
     * When user clicks on pack, load it and then open it
     *
     * @param pack     the pack to load
     * @param position the pack position in the list
     */
    public void loadPack(Pack pack, int position) {
        CrashReporter.log2("PacksFragment", "loadPack");
        // openPack runs only in the loader's callback, after the pack is loaded.
        PackLoader.loadPack(getActivity(), pack, () -> openPack(pack, position));
    }

    /**
     * Called when a pack is clicked in the list
     */
    public void onPackClicked(Pack pack) {
        handlePackSelection(pack, "list");
    }

    /**
     * This section handles Multiple mode functionality. Handles pack selection
     */
    public void handlePackSelection(Pack pack, String source) {
        // A completed pack leads to the perfect-score dialog, the retake dialog while a wait
        // remains, or a direct retry; an unfinished pack starts or resumes an attempt.
        selectedPack = pack;

        if (selectedPack.isCompleted()) {
            if (MCGameData.isPackPerfectScore(selectedPack.getPid())) {
                AchievementDialogs.showPerfectScoreDialog(PacksFragment.this);
            } else if (MCGameData.calcRetakeAvailableIn(selectedPack.getPid()) > 0) {
                AchievementDialogs.showRetakeDialog(PacksFragment.this, selectedPack);
                if (getActivity() != null) {
                    app.analytics.Analytics.logEvent(getActivity(), "pack_retry_dialog_open", new HashMap<String, Object>() {{
                        put("pack", pack.getNameEnglish());
                        put("source", "dialog");
                        // The score is the percentage of answered logos cut to an int; for example
                        // 7 of 10 gives 70.
                        put("score", (int) ((float) pack.getAnswersCount() / pack.getLogosCount() * 100));
                    }});
                }
            } else {
                retryPack(source);
            }
        } else {
            startNewAttempt();
        }
    }

    /**
     * Retry a pack and open it again.
     *
     * @param source - the source that triggered the retry operation
     */
    public void retryPack(String source) {
        if (selectedPack == null) {
            return;
        }

        // Resets the pack's retry time counter to 0 before the new attempt starts.
        Game.packs.setPackRetryTimeCounter(selectedPack.getPid(), 0);

        if (getActivity() != null) {
            // For example 8 answered out of 10 logs 80.0; startNewAttempt then resets the finished
            // attempt so the pager starts at 0.
            final double score = (float) selectedPack.getAnswersCount() / selectedPack.getLogosCount() * 100;
            app.analytics.Analytics.logEvent(getActivity(), "pack_retry", new HashMap<String, Object>() {{
                put("pack", selectedPack.getNameEnglish());
                put("source", source);
                put("score", score);
                put("elapsed_time", (int) AppState.getPackElapsedTime(selectedPack.getPid()));
            }});
        }

        startNewAttempt();
    }

}
