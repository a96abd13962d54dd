/*
 * Shows a pack's logos, or one logo passed in the arguments, in a horizontal RecyclerView that
 * snaps page by page. onCreateView reads the arguments, builds the logo list, reorders it by the
 * current attempt in multiple-choice mode, wires the adapter, snap helper and custom layout
 * manager, and then jumps to the requested position. App events rebuild the list while the
 * fragment is resumed. Scroll callbacks tell the visible LogoViewHolder to update. The parent
 * PlayFragment is asked to reset its dashboard on create and to refresh it on destroy, in certain
 * config modes.
 */
package app.ui;

import app.core2.AppEvent;
import app.core2.CrashReporter;
import app.core2.DebugToast;
import app.core2.EventBus;
import app.core2.Logger;
import app.context.PrimaryResourceIds;
import app.context.ResourceIds;
import adapters.LogoRecyclerAdapter;
import adapters.LogoViewHolder;
import app.analytics.AbTestListener.ActivityHost;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.sync.CurrentAttempt;
import com.telvevel.logocore.models.sync.MCGameData;
import com.telvevel.logocore.models.sync.MCPackData;
import com.telvevel.logocore.models.types.Logo;
import com.telvevel.logocore.views.LogoLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class LogoPagerFragment extends BaseFragment {

    public LogoRecyclerAdapter adapter;
    public LogoLayoutManager layoutManager;
    public RecyclerView recyclerView;
    public View overlayView;
    private int packId;
    private int logoPos;
    /**
     * Raw list of Logo objects in adapter order. loadLogos replaces it as a whole, and
     * initCurrentAttempt sorts it in place.
     */
    private ArrayList logos;
    /**
     * Actually a LinearSmoothScroller, reused by scrollToNext and scrollToPrevious through
     * setTargetPosition. It stays null if getContext() was null when the adapter was set up.
     */
    private RecyclerView.SmoothScroller snapHelper;
    public RecyclerView.OnScrollListener scrollListener;
    /**
     * Set only for a pack in multiple-choice mode whose pack data exists; otherwise it stays null
     * and getCurrentAttempt returns null.
     */
    private CurrentAttempt currentAttempt;
    private Logo logo;
    /**
     * True when the arguments carried a "logo", so the list holds just that logo and is never
     * reloaded from the pack.
     */
    boolean singleLogoMode;

    /**
     * Refuses a new programmatic scroll while one is still animating or while the layout manager
     * reports that horizontal scrolling is off, so next and previous calls don't stack.
     */
    private boolean canScrollLogos() {
        if (layoutManager.isSmoothScrolling() || !layoutManager.canScrollHorizontally()) {
            return false;
        }
        return true;
    }

    private LogoViewHolder getActiveViewHolder() {
        CrashReporter.log2("LogoPagerFragment", "getActiveLogoViewHolder called before");
        // The first visible position counts as the active page. It is -1 when nothing is laid out,
        // and in that case the method returns null.
        int pos = layoutManager.findFirstVisibleItemPosition();
        if (pos > -1 && recyclerView != null) {
            // Null if that position has no bound holder yet; the instanceof test also rejects
            // null.
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForLayoutPosition(pos);
            if (viewHolder instanceof LogoViewHolder) {
                return (LogoViewHolder) viewHolder;
            }
        }

        CrashReporter.log2("LogoPagerFragment", "getActiveLogoViewHolder called after");
        return null;
    }

    private void onAppEvent(AppEvent event) {
        if (event == AppEvent.LOGOS_UPDATED) {
            refreshLogos();
            Logger.debug(EventBus.LOG_TAG, "Event: " + event + " -- LogoPagerFragment");
        } else if (event == AppEvent.ANSWERS_UPDATED && !ConfigManager.getInstance().isMultipleChoiceMode()) {
            refreshLogos();
        }
    }

    private void refreshParent() {
        // Other parent types, or no parent, are ignored quietly.
        PlayFragment parent = (getParentFragment() instanceof PlayFragment ? (PlayFragment) getParentFragment() : null);
        if (parent == null || parent.getView() == null) {
            return;
        }
        parent.refreshDashboardView();
    }

    private void initCurrentAttempt() {
        if (!singleLogoMode && ConfigManager.getInstance().isMultipleChoiceMode()) {
            CrashReporter.log2("LogoPagerFragment", "initCurrentAttempt called! Pack Id: " + packId);
            MCPackData packData = MCGameData.getInstance().getPackData(packId);
            if (packData != null) {
                // The comparator returns whether logo2 is solved minus whether logo1 is solved.
                // With logo1 solved and logo2 unsolved it gives 0 - 1 = -1, so logo1 comes first.
                // Collections.sort is stable, so each group keeps its loadLogos order, including
                // any retake shuffle.
                currentAttempt = packData.getCurrentAttempt();
                // solved logos first
                Collections.sort(logos, (Logo logo1, Logo logo2) -> (currentAttempt.isLogoSolved(logo2.getLid()) ? 1 : 0) - (currentAttempt.isLogoSolved(logo1.getLid()) ? 1 : 0));
            }
        }
    }


    private void initLogoList() {
        CrashReporter.log2("LogoPagerFragment", "initLogoList called before");
        // Assumes arguments were set, as both factory methods do. Pack instances have no "logo"
        // key, so this is null and the pack list is loaded.
        logo = (Logo) getArguments().getSerializable("logo");
        singleLogoMode = false;
        if (logo == null) {
            loadLogos();
        } else {
            logos = new ArrayList();
            logos.add(logo);
            singleLogoMode = true;
        }

        CrashReporter.log2("LogoPagerFragment", "initLogoList called after");
    }


    private void initRecyclerAdapter() {
        CrashReporter.log2("LogoPagerFragment", "initRecyclerAdapter called before");
        // The adapter receives the same list object, so the sort in initCurrentAttempt, which runs
        // earlier, decides the page order.
        adapter = new LogoRecyclerAdapter(getActivity(), logos, this, singleLogoMode);

        // Makes flings and drags settle on a single item.
        new androidx.recyclerview.widget.PagerSnapHelper().attachToRecyclerView(recyclerView);

        scrollListener = new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Called on every scroll step, so the holder that ends up first visible is
                // refreshed as the user pages.
                updateLogoVisibility();
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        // Must be created before scrollToLogo and the scroll helpers, all of which read
        // layoutManager.
        layoutManager = new LogoLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);


        if (getContext() != null) {
            // The override only returns the default preference, so the target is snapped using
            // LinearSmoothScroller's default horizontal preference.
            snapHelper = new LinearSmoothScroller(getContext()) {

                @Override
                protected int getHorizontalSnapPreference() {
                    return super.getHorizontalSnapPreference();
                }
            };
        }
        CrashReporter.log2("LogoPagerFragment", "initRecyclerAdapter called after");
    }

    public static LogoPagerFragment newInstanceForPack(int packId, int logoPos)
    {
        LogoPagerFragment myFragment = new LogoPagerFragment();
        Bundle args = new Bundle();
        args.putInt("packId", packId);
        args.putInt("logoPos", logoPos);
        myFragment.setArguments(args);
        return myFragment;
    }

    public static LogoPagerFragment newInstanceForLogo(Logo logo)
    {
        LogoPagerFragment myFragment = new LogoPagerFragment();
        Bundle args = new Bundle();
        args.putSerializable("logo", logo);
        myFragment.setArguments(args);
        return myFragment;
    }

    private void scrollToLogo(int pos) {
        CrashReporter.log2("LogoPagerFragment", "setRecyclerCurrentPosition called before");
        // with infinite scroll the position is offset into the middle of the list
        if (ConfigManager.getInstance().isLogoPagerInfiniteScrollEnabled()) {
            // With infinite scroll, pos is shifted into the middle of the adapter's range. With
            // 1000 items and pos 3, it scrolls to 503.
            recyclerView.scrollToPosition(adapter.getItemCount() / 2 + pos);
        } else {
            recyclerView.scrollToPosition(pos);
        }
        CrashReporter.log2("LogoPagerFragment", "setRecyclerCurrentPosition called after");
    }


    private void updateParentMode() {
        PlayFragment parent = (getParentFragment() instanceof PlayFragment ? (PlayFragment) getParentFragment() : null);
        if (parent != null && parent.getView() != null && ConfigManager.getInstance().isMultipleChoiceMode()) {
            parent.resetDashboard();
        }
    }

    private void refreshLogos() {
        // Events that arrive while the fragment is not resumed are dropped.
        if (isResumed()) {
            if (!singleLogoMode) {
                loadLogos();
            }
            adapter.setLogos(logos);
            // Posted so it runs after the RecyclerView lays out the new items; called directly, it
            // could see stale holders or none.
            recyclerView.post(() -> updateLogoVisibility());
        }
    }

    private void updateLogoVisibility() {
        CrashReporter.log2("LogoPagerFragment", "updateLogoViewVisibility called before");
        LogoViewHolder holder = getActiveViewHolder();
        if (holder != null) {
            holder.onNextLogo();
        }

        CrashReporter.log2("LogoPagerFragment", "updateLogoViewVisibility called after");
    }

    public void setLogoClickable(boolean isEnabled) {
        if (overlayView != null) {
            overlayView.setClickable(isEnabled);
        }
    }

    public CurrentAttempt getCurrentAttempt()
    {
        return currentAttempt;
    }

    public boolean isSolvedAt(int i) {
        return adapter.hasNextItem(i);
    }

    public boolean isRevealedAt(int i) {
        return adapter.hasPrevItem(i);
    }

    public boolean isLastLogo() {
        // Compares the first visible position with the list size. With 10 logos, position 9 is the
        // last.
        return layoutManager.findFirstVisibleItemPosition() + 1 == logos.size();
    }

    public void scrollToNext()
    {
        // Does nothing when the last item is already visible. For example, with 10 items and the
        // last visible position at 9, it returns.
        if (!canScrollLogos() || layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
            return;
        }

        // The target is the page after the first visible one, scrolled with the shared smooth
        // scroller.
        snapHelper.setTargetPosition(layoutManager.findFirstVisibleItemPosition() + 1);
        layoutManager.startSmoothScroll(snapHelper);
    }

    public void scrollToPrevious()
    {
        // Position 0 has no previous page, and -1 means nothing is laid out.
        if (!canScrollLogos() || layoutManager.findFirstVisibleItemPosition() <= 0) {
            return;
        }

        snapHelper.setTargetPosition(layoutManager.findFirstVisibleItemPosition() - 1);
        layoutManager.startSmoothScroll(snapHelper);
    }

    public void loadLogos()
    {
        if (ConfigManager.getInstance().isMultipleChoiceMode()) {
            logos = Game.logos.getPackLogosArray(packId);
            int attempt = MCGameData.getPackRetakes(packId);
            if (attempt > 0) {
                // Seeded with the retake count, so every reload within the same retake gives the
                // same order. Retake 0 keeps the pack order.
                Collections.shuffle(logos, new Random(attempt));
            }
            DebugToast.showToast("Attempt: " + attempt);
        } else if (ConfigManager.getInstance().isKbSequenceFlow()) {
            logos = Game.logos.getSortedPackLogosArray(packId, "solved_first", false);
        } else {
            // Uses the buffered list when there is one, and falls back to the full pack array when
            // the buffer is null.
            logos = Game.logos.getLogoBuffer(packId);
            if (logos == null) {
                logos = Game.logos.getPackLogosArray(packId);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(PrimaryResourceIds.fragmentLogoPager, container, false);

        CrashReporter.log2("LogoPagerFragment", "onCreateView called before");

        // Paired with the unsubscribe at the end of onDestroyView, so events don't reach a
        // fragment whose views are gone.
        EventBus.subscribe(this, AppEvent.class, event -> onAppEvent(event));

        // packId must be read before initLogoList, because loadLogos uses it. Without arguments
        // both fields stay 0.
        if (getArguments() != null) {
            packId = getArguments().getInt("packId");
            logoPos = getArguments().getInt("logoPos");
        }

        initLogoList();
        // Must follow initLogoList, since it sorts the list just built.
        initCurrentAttempt();
        overlayView = view.findViewById(ResourceIds.logoPagerOverlay);
        recyclerView = view.findViewById(ResourceIds.logoPagerRecycler);
        // Needs recyclerView from the line above, and creates layoutManager and adapter, which
        // scrollToLogo then uses.
        initRecyclerAdapter();
        updateParentMode();
        scrollToLogo(logoPos);

        // The activity must implement ActivityHost, or this cast throws ClassCastException.
        if (getActivity() != null) {
            ((ActivityHost) getActivity()).getAbTestListener().onScreenShown("LogoPagerFragment");
        }

        CrashReporter.log2("LogoPagerFragment", "onCreateView called after");
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter.unbindAllHolders();
        // Only these two modes update the parent dashboard when the pager closes.
        if (ConfigManager.getInstance().isMultipleChoiceMode() || ConfigManager.getInstance().isKbSequenceFlow())
        {
            refreshParent();
        }
        if (recyclerView != null) {
            // Detaching the listener and the adapter drops the RecyclerView's references to this
            // fragment's objects before the view is released.
            recyclerView.removeOnScrollListener(scrollListener);
            scrollListener = null;
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        if (adapter != null) {
            adapter = null;
        }

        EventBus.unsubscribe(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    public void setScrollEnabled(boolean enabled) 
    {
        // Valid only after onCreateView, which creates layoutManager.
        layoutManager.setScrollingEnabled(enabled);
    }
}
