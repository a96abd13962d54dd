/*
 * Shows one pack's logos in a grid with a subheader that gives the pack name, the progress and a
 * sort toggle. onCreateView inflates the layout and subheader, builds the sorted list and its
 * animated grid adapter, and opens LogoPagerFragment when a cell is tapped. App events and the
 * toggle rebuild the grid. Refreshes triggered by events within 2500 ms of the first animated load
 * are delayed to that mark. A weakly held RefreshTask performs those delayed reloads, and
 * onDestroyView clears the handler.
 */
package app.ui;

import app.core.SoundManager;
import app.core.TutorialHelper;

import app.core2.AppEvent;
import app.core2.AppState;
import app.core2.AppUtils;
import app.core2.CrashReporter;
import app.core2.EventBus;
import app.core2.Logger;
import app.core2.Strings;

import app.context.AnalyticsEvents;
import app.context.AnimIds;
import app.context.ColorIds;
import app.context.DrawableIds;
import app.context.PrimaryResourceIds;
import app.context.ResourceIds;

import adapters.LogoAdapter;

import app.dialogs.AdapterDialog;

import app.analytics.AbTestListener.ActivityHost;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.LayoutConfig;
import com.telvevel.logocore.models.types.Logo;
import com.telvevel.logocore.models.types.Pack;
import com.telvevel.logocore.utils.HeaderGridView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LogosFragment extends BaseFragment {

    /**
     * Order matches the grid cells after the header offset; openLogo indexes into it.
     */
    private ArrayList logos;

    View rootView;
    LogoAdapter logoAdapter;
    com.nhaarman.listviewanimations.appearance.AnimationAdapter gridAdapter;

    HeaderGridView logoGrid;

    View headerView;
    ImageView soundToggle;
    TextView titleView;
    TextView progressView;
    /**
     * False until the first loadLogos, and reset by the sort toggle. It decides whether the next
     * load animates and whether refreshes are delayed.
     */
    private boolean loaded = false;
    Handler handler;
    private long loadStartTime = 0;
    private TutorialHelper tutorial;

    /**
     * Example: loaded is true and the first load was 1000 ms ago, so the task runs after a further
     * 1500 ms. Before any load, or after 2500 ms, it runs at once.
     */
    private void postAfterMinDelay(Runnable task) {
        long elapsed = System.currentTimeMillis() - loadStartTime;
        if (loaded && elapsed < 2500) {
            handler.postDelayed(task, 2500 - elapsed);
        } else {
            task.run();
        }
    }

    /**
     * Both events lead to the same reload, through the delayed path.
     */
    private void onAppEvent(AppEvent event) {
        if (event == AppEvent.LOGOS_UPDATED) {
            reloadGrid();
            Logger.debug(EventBus.LOG_TAG, "Event: " + event + " -- LogosFragment");
        }
        else if (event == AppEvent.ANSWERS_UPDATED)
        {
            reloadGrid();
            Logger.debug(EventBus.LOG_TAG, "Event: " + event + " -- LogosFragment");
        }
    }

    /**
     * The stub's layout is swapped for the logos subheader before inflating.
     */
    private void inflateSubheader() {
        ViewStub subheaderViewStub = (ViewStub) rootView.findViewById(ResourceIds.subheaderStub);
        subheaderViewStub.setLayoutResource(PrimaryResourceIds.logosSubheader);
        View subheader = subheaderViewStub.inflate();
        // A scrollable subheader is taken out of the stub's parent and re-added as a
        // non-selectable grid header, so it scrolls with the cells and shifts their positions.
        if (LayoutConfig.isSubheaderScrollable()) {
            ViewGroup parent = (ViewGroup) subheader.getParent();
            if (parent != null) {
                parent.removeView(subheader);
            }
            logoGrid.addHeaderView(subheader, null, false);
        }
        // Rebinds the header fields to the inflated subheader, replacing the lookups made in
        // onCreateView.
        progressView = (TextView) subheader.findViewById(ResourceIds.subheaderProgress);
        titleView = (TextView) subheader.findViewById(ResourceIds.subheaderTitle);
        soundToggle = (ImageView) subheader.findViewById(ResourceIds.subheaderToggle);
        headerView = subheader.findViewById(ResourceIds.subheaderContainer);
    }

    public static LogosFragment newInstance(int packId)
    {
        LogosFragment myFragment = new LogosFragment();
        Bundle args = new Bundle();
        args.putInt("packId", packId);
        myFragment.setArguments(args);
        return myFragment;
    }

    private void bindSoundToggle() 
    {
        if (soundToggle != null) {
            // Despite the sound naming, the state shown here is AppState's solved-last sort flag,
            // which picks both the icon and its tint color.
            final boolean soundOn = AppState.isSolvedLastSort();
            final int iconRes = soundOn ? DrawableIds.toggleOnIcon : DrawableIds.toggleOffIcon;
            final int colorRes = soundOn ? ColorIds.toggleOnColor : ColorIds.toggleOffColor;
            final int color = Strings.getColor(colorRes);

            soundToggle.setImageResource(iconRes);
            androidx.core.widget.ImageViewCompat.setImageTintMode(soundToggle, PorterDuff.Mode.SRC_IN);
            androidx.core.widget.ImageViewCompat.setImageTintList(soundToggle, ColorStateList.valueOf(color));

            soundToggle.setOnClickListener(v -> {
                AppState.toggleSolvedLastSort();
                if (soundToggle != null) {
                    soundToggle.setSelected(AppState.isSolvedLastSort());
                }
                // Resetting loaded makes the re-sorted grid animate again and restarts the 2500 ms
                // window.
                loaded = false;
                loadLogos();
            });
        }
    }


    private void reloadGrid() {
        // Goes through RefreshTask rather than calling loadLogos, so a delayed run is skipped if
        // the fragment has gone.
        postAfterMinDelay(new RefreshTask(this));
    }

    public void openLogo(int pos)
    {
        // pos must already exclude the header cells, or the wrong logo (or an out-of-range index)
        // is used.
        Logo logo = (Logo) logos.get(pos);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(AnimIds.pagerEnter,
                AnimIds.pagerExit,
                AnimIds.pagerPopEnter,
                AnimIds.pagerPopExit);
        // The pager gets the logo's pack and its index in this sorted list as the starting page.
        transaction.replace(ResourceIds.fragment_container, LogoPagerFragment.newInstanceForPack(logo.getPid(), pos), "LogoPagerFragment");
        // Added to the back stack so back returns to this grid. commitAllowingStateLoss avoids an
        // exception after the state has been saved.
        transaction.addToBackStack("LogoPagerFragment");
        transaction.commitAllowingStateLoss();
    }

    public void loadLogos()
    {
        int packId = getArguments().getInt("packId");

        // The toggle flag picks "solved_last" or "default" ordering.
        String sortQuery = AppState.isSolvedLastSort() ? "solved_last" : "default";
        logos = Game.logos.getSortedPackLogosArray(packId, sortQuery, true);

        bindPackHeader();
        logoAdapter = new LogoAdapter(getActivity(), logos);
        // Each load builds a fresh LogoAdapter and animation wrapper around the new list, bound to
        // the grid by setAbsListView.
        gridAdapter = new AdapterDialog(logoAdapter);
        gridAdapter.setAbsListView(logoGrid);

        if (gridAdapter.getViewAnimator() != null) {
            gridAdapter.getViewAnimator().setAnimationDelayMillis(40);
            gridAdapter.getViewAnimator().setAnimationDurationMillis(350);
        }

        // Only the first load after loaded was reset animates its cells; later reloads, such as
        // event refreshes, show at once.
        if (loaded)
        {
            if (gridAdapter.getViewAnimator() != null) {
                gridAdapter.getViewAnimator().disableAnimations();
            }
        }
        else
        {
            loaded = true;
            loadStartTime = System.currentTimeMillis();
        }
        logoGrid.setAdapter(gridAdapter);
        // Both false flags tell the image loader not to pause loading during scrolls or flings.
        logoGrid.setOnScrollListener(new PauseOnScrollListener(com.nostra13.universalimageloader.core.ImageLoader.getInstance(), false, false));

    }

    public void bindPackHeader() 
    {
        int packId = getArguments().getInt("packId");
        // Assumes the pack exists; getName is called on it without a null check.
        Pack pack = Game.packs.getPack(packId);
        if (headerView != null) {
            headerView.setVisibility(View.VISIBLE);
        }
        if (titleView != null) {
            titleView.setText(pack.getName());
        }
        if (progressView != null) {
            // Shows answered over total, for example "12/40".
            progressView.setText(pack.getAnswersCount() + "/" + pack.getLogosCount());
        }
        bindSoundToggle();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        CrashReporter.log2("LogosFragment", "OnCreateView");
        rootView = inflater.inflate(PrimaryResourceIds.fragmentLogos, container, false);
        logoGrid = (HeaderGridView) rootView.findViewById(ResourceIds.logosGrid);
        // These first lookups find the views only if the root layout itself contains them;
        // inflateSubheader overwrites them.
        headerView = rootView.findViewById(ResourceIds.subheaderContainer);
        soundToggle = (ImageView) rootView.findViewById(ResourceIds.subheaderToggle);
        progressView = (TextView) rootView.findViewById(ResourceIds.subheaderProgress);
        titleView = (TextView) rootView.findViewById(ResourceIds.subheaderTitle);


        // Created on the thread running onCreateView, so delayed refreshes run there too.
        handler = new Handler();
        
        EventBus.subscribe(this, AppEvent.class, event -> onAppEvent(event));

        inflateSubheader();
        // Must follow inflateSubheader, because bindPackHeader writes into the subheader views and
        // the header has to be in place.
        loadLogos();

        logoGrid.setOnItemClickListener((parent, view, position, id) -> {
            SoundManager.getInstance().play(AnalyticsEvents.logoOpened);
            // skip the header cells when the subheader scrolls with the grid
            int pos = LayoutConfig.isSubheaderScrollable() ? position - 3 : position;
            // With a scrollable subheader, cell position 5 opens logo index 2.
            openLogo(pos);
        });

        // The parent must be a PlayFragment or null, or this cast throws.
        PlayFragment parent = (PlayFragment) getParentFragment();
        if (parent != null && parent.getView() != null) {
            parent.scheduleStartHint();
        }

        // The tutorial's list index uses the same header offset of 3, so it targets the first logo
        // cell.
        tutorial = new TutorialHelper(this, "tutorial")
                .withListView(logoGrid)
                .withListIndex(LayoutConfig.isSubheaderScrollable() ? 3 : 0)
                .withTutorialStyle("logos")
                .show();
        if (getActivity() != null) {
            ((ActivityHost) getActivity()).getAbTestListener().onScreenShown("LogosFragment");
        }

        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CrashReporter.log2("LogosFragment", "OnDestroyView");
        AppUtils.emptyViewHook(logoGrid);
        if (tutorial != null) {
            tutorial.dismiss();
            tutorial.release();
        }
        if (logoGrid != null) {
            logoGrid.setAdapter(null);
            logoGrid = null;
        }
        if (gridAdapter != null) {
            gridAdapter = null;
        }
        if (logoAdapter != null) {
            logoAdapter = null;
        }
        // Drops pending delayed refreshes so none run after the view is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        EventBus.unsubscribe(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Holds the fragment weakly, so a pending delayed post doesn't keep it in memory.
     */
    private static class RefreshTask implements Runnable {
        private WeakReference<LogosFragment> fragmentRef;

        public RefreshTask(LogosFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            LogosFragment fragment = fragmentRef.get();
            // Skips the reload when the fragment is collected, detached or hidden by the time the
            // delay ends.
            if (fragment == null || !fragment.isAdded() || !fragment.isVisible()) {
                return;
            }
            fragment.loadLogos();
        }
    }

}
