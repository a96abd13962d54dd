/*
 * Shows the available pack types as a list, a grid, a horizontal row or a single featured item,
 * chosen by LayoutConfig and bits of the ConfigManager types flags. Tapping a type saves it as the
 * last selected one, plays a sound and replaces the fragment container with a PacksFragment for
 * that type. onCreateView inflates the layout, subscribes to app events, loads the types, updates
 * the parent PlayFragment's dashboard, and may start a tutorial aimed at whichever view loading
 * marked as scrollable. Pack-type and answer events reload the types through a weakly referenced
 * task, delayed while the first animated show is under 2.5 seconds old. onDestroyView releases the
 * adapters, cancels pending reloads and unsubscribes.
 */
package app.ui;

import app.core.SoundManager;
import app.core.LocaleHelper;
import app.core.TutorialHelper;

import app.core2.AppEvent;
import app.core2.AppState;
import app.core2.AppUtils;
import app.core2.EventBus;
import app.core2.Logger;
import app.core2.Strings;

import app.context.AnalyticsEvents;
import app.context.AnimIds;
import app.context.LayoutIds;
import app.context.ResourceIds;
import app.context.SecondaryResourceIds;

import app.analytics.AbTestListener;

import adapters.PackTypesAdapter;

import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.LayoutConfig;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.types.PackType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PackTypesFragment extends BaseFragment {

    /**
     * Holds PackType objects. removePackTypeById rebuilds it on every load, and click handlers
     * index into it.
     */
    private ArrayList packTypes;

    private AnimationAdapter animatedAdapter;

    ListView listView;
    GridView gridView;
    LinearLayout linearContainer;
    View singleTypeView;

    PackTypesAdapter packTypesAdapter;
    private TutorialHelper tutorialHelper;
    private PlayFragment parentFragment;

    View rootView;

    /**
     * Set to listView when present and otherwise to gridView; it stays null when the layout has
     * neither.
     */
    private AbsListView activeListView;  // either a list or a grid

    /**
     * The view the tutorial points at. Loading sets it to the active list, the single type view or
     * the horizontal container, depending on which path rendered.
     */
    private View scrollableView = null;

    // flag for if the user has loaded the page before,
    // used to distinguish between first load and reload.
    private boolean hasAnimated = false;
    /**
     * Recorded only on the first list/grid load, so the reload delay is always measured from that
     * first show.
     */
    private long lastShowTime = 0;
    final Handler handler = new Handler();

    /**
     * A reload 1000 ms after the first show is posted with a 1500 ms delay, while one at 3000 ms
     * runs at once. hasAnimated is set only on the list/grid path, so after horizontal-row loads
     * every reload runs at once.
     */
    private void runAfterMinimumDelay(Runnable runnable){
        // run immediately for the first time.  Only delay on every reload.
        long timeSinceLastShow = System.currentTimeMillis() - lastShowTime;
        if (hasAnimated && (timeSinceLastShow < 2500)){
            handler.postDelayed(runnable, 2500-timeSinceLastShow);
        } else {
            runnable.run();
        }
    }

    /**
     * Returns the type id to hide. In play mode 1 with primary flag 128 set, it is the secondary
     * play type. In play mode 2 with secondary flag 64 set, it is the primary play type. Otherwise
     * it is 0, and removePackTypeById then looks for a type with id 0.
     */
    private int getTypeIdForPlayMode() {
        int typeId = 0;

        if(getArguments() != null){
            int playMode = getArguments().getInt("playMode");
            if(playMode == 1 && AppUtils.hasFlag(ConfigManager.getInstance().getPrimaryPlayFlags(), 128)){
                typeId = ConfigManager.getInstance().getSecondaryPlayTypeId();
            } else if(playMode == 2 && AppUtils.hasFlag(ConfigManager.getInstance().getSecondaryPlayFlags(), 64)){
                typeId = ConfigManager.getInstance().getPrimaryPlayTypeId();
            }
        }

        return typeId;
    }

    /**
     * Events other than pack-type and answer updates are ignored.
     */
    private void onEvent(AppEvent event) {

        if (event == AppEvent.PACK_TYPES_UPDATED || event == AppEvent.ANSWERS_UPDATED) {
            refreshPackTypes();
            Logger.debug(EventBus.TAG, "Event: " + event + " -- PackTypesFragment");
        }
    }

    /**
     * getTypeIdForPlayMode and startTutorial read the play mode stored here.
     */
    public static PackTypesFragment newInstance(int playModeVal) {
        PackTypesFragment fragment = new PackTypesFragment();
        Bundle args = new Bundle();
        args.putInt("playMode", playModeVal);
        fragment.setArguments(args);
        return fragment;
    }

    private void openPacks(int typeId) {
        // A detached fragment has no fragment manager, so the tap is ignored.
        if (getFragmentManager() == null) {
            return;
        }

        // commitAllowingStateLoss does not throw when this runs after state is saved, and the back
        // stack entry lets back navigation return to this list.
        getFragmentManager().beginTransaction()
                .setCustomAnimations(AnimIds.fragment_enter, AnimIds.fragment_exit, AnimIds.fragment_pop_enter, AnimIds.fragment_pop_exit)
                .replace(ResourceIds.fragment_container, PacksFragment.newInstanceForType(typeId), "PacksFragment")
                .addToBackStack("PacksFragment")
                .commitAllowingStateLoss();
    }

    private void selectActiveListView() {
        if (listView != null) {
            activeListView = listView;
        } else {
            activeListView = gridView;
        }
    }

    /**
     * parentFragment is assigned in onCreateView before this runs.
     */
    private void setupMultipleChoiceText() {
        if (ConfigManager.getInstance().isMultipleChoiceMode()) {
            parentFragment.pauseDashboard();

            String text = Strings.get(SecondaryResourceIds.multiple_choice_title).replace("[object_plural_lower]", Strings.get(SecondaryResourceIds.object_plural_lower));

            parentFragment.showDashboardTitle(text);
        }
    }

    private void setupPackTypeHeader(){
        // inflate replaces the stub in the hierarchy, so on later loads the stub is not found and
        // only the text is set again.
        ViewStub viewStub = (ViewStub) rootView.findViewById(ResourceIds.pack_types_header_stub);
        if (viewStub != null) {
            viewStub.setLayoutResource(LayoutIds.pack_types_header);
            viewStub.inflate();
        }

        TextView textView = (TextView) rootView.findViewById(ResourceIds.pack_types_header_text);
        if (textView != null) {
            String text = Strings.get(SecondaryResourceIds.pack_types_header_title).replace("[pack_type_object]", Strings.get(SecondaryResourceIds.pack_type_object));
            textView.setText(text);
        }
    }

    private void startTutorial() {
        // Runs whenever play mode is not 2, or when secondary play has not disabled its tutorial;
        // without arguments it never runs.
        if(getArguments() != null &&
                (getArguments().getInt("playMode") != 2
                        || !ConfigManager.getInstance().isSecondaryPlayDisableTutorial())) {

            tutorialHelper = new TutorialHelper(this, "tutorial");
            tutorialHelper.disableScreenInteractions();

            // Index 1 skips a subheader row that scrolls with the items.
            int index = LayoutConfig.isSubheaderScrollable() ? 1 : 0;

            if (scrollableView != null) {
                if (scrollableView instanceof AbsListView) {
                    tutorialHelper.withListView((AbsListView) scrollableView);
                    tutorialHelper.withListIndex(index);
                } else if (scrollableView instanceof LinearLayout) {
                    // A horizontal row is targeted through its child at the same index, with a 500
                    // ms delay before the tutorial shows.
                    tutorialHelper.withTargetView(((LinearLayout) scrollableView).getChildAt(index));
                    tutorialHelper.withDelay(500);
                } else {
                    tutorialHelper.withTargetView(scrollableView);
                }
            }

            tutorialHelper.withTutorialStyle("pack_types");
            tutorialHelper.show();
        }
    }

    private void setScrollableView(View v){
        scrollableView = v;
    }

    private void refreshPackTypes() {
        runAfterMinimumDelay(new PackTypesRefreshTask(this));
    }

    /**
     * Static with a weak reference, so a delayed post does not keep a destroyed fragment alive. It
     * loads only while the fragment is added and visible.
     */
    private static class PackTypesRefreshTask implements Runnable {
        private WeakReference fragmentRef;

        public PackTypesRefreshTask(PackTypesFragment fragment){
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            PackTypesFragment fragment = (PackTypesFragment) fragmentRef.get();
            if(fragment != null && fragment.isAdded() && fragment.isVisible()){
                fragment.loadPackTypes(Game.getTypeId());
            }
        }
    }

    /**
     * Each pass rebuilds packTypes. Bits of the types flags then steer the result: 8 prefers the
     * last selected type for the single view, 1 falls back to the first type, 2 drops that type
     * from the main list, and 16 renders a horizontal row instead of the list or grid.
     */
    private void loadPackTypes(int typeId) {
        selectActiveListView();

        setScrollableView(activeListView);

        // This must run first, because every later step reads the rebuilt packTypes field.
        removePackTypeById(getTypeIdForPlayMode());

        // show a single pack type on its own when the types flags ask for it
        if (AppUtils.hasFlag(ConfigManager.getInstance().getTypesFlags(), 1)
             || AppUtils.hasFlag(ConfigManager.getInstance().getTypesFlags(), 8)) {

            PackType packType = null;

            // get the last selected packType
            if (AppUtils.hasFlag(ConfigManager.getInstance().getTypesFlags(), 8)) {
                int tid = AppState.getLastPackTypeId();
                if (Game.packTypesViewModel.has(tid)) {
                    packType = Game.packTypesViewModel.getByTid(tid);
                }
            }

            // if no last selected packType, fall back to the first packType
            if (packType == null && AppUtils.hasFlag(ConfigManager.getInstance().getTypesFlags(), 1)) {

                packType = (PackType) packTypes.get(0);
            }

            if (packType != null) {

                // remove packType from packTypes list when the types flags ask for it
                if(AppUtils.hasFlag(ConfigManager.getInstance().getTypesFlags(), 2)){
                    // With flag 2 set, the featured type is taken out of the main list so it does
                    // not appear twice.
                    packTypes.remove(packType);
                }

                // This local list shadows the field and holds only the featured type, for binding
                // the single view.
                ArrayList packTypes = new ArrayList();
                packTypes.add(packType);

                // set this view as scrollableView in case we need it for tutorial later
                setScrollableView(singleTypeView);

                // This adapter only binds the single view; packTypesAdapter is replaced below by
                // the adapter for the full list.
                packTypesAdapter = new PackTypesAdapter(getActivity(), 0, packTypes);
                packTypesAdapter.setHorizontalStyle(false);
                packTypesAdapter.bindItemView(0, singleTypeView);
                if (singleTypeView != null) {
                    // bind single item
                    final PackType packType1 = packType;
                    singleTypeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppState.setLastPackTypeId(packType1.getTid());
                            SoundManager.getInstance().play(AnalyticsEvents.pack_type_selected);
                            openPacks(packType1.getTid());
                        }
                    });
                }
            }
        }

        // inflate grid / list
        int resourceId = LayoutConfig.isPackTypesViewList() ? LayoutIds.pack_type_list_item : LayoutIds.pack_type_grid_item;
        packTypesAdapter = new PackTypesAdapter(getActivity(), resourceId, packTypes);

        if (activeListView instanceof GridView) {
            packTypesAdapter.setHorizontalStyle(false);
        }

        // weightSum equals the item count and each item gets weight 1, so items share the width
        // equally. With 4 types, each item gets a quarter.
        if(linearContainer != null && AppUtils.hasFlag(ConfigManager.getInstance().getTypesFlags(), 16)){
            setScrollableView(linearContainer);
            if (activeListView != null){
                activeListView.setVisibility(View.GONE);
            }
            linearContainer.setVisibility(View.VISIBLE);

            linearContainer.setWeightSum(packTypes.size());
            final LinearLayout ll = linearContainer;
            // Clears the items from an earlier load before adding the new ones.
            ll.removeAllViewsInLayout();

            if(packTypesAdapter != null){
                for(int i=0; i<packTypesAdapter.getCount(); i++){
                    // manually add items to the linear layout
                    final View item = packTypesAdapter.getView(i, null, ll);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) item.getLayoutParams();
                    lp.weight = 1;
                    item.setLayoutParams(lp);
                    // The tag holds the adapter position that the click handler reads back.
                    item.setTag(i);
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int position = (int) v.getTag();
                            // account for subsheader
                            if(packTypesAdapter != null && LayoutConfig.isSubheaderScrollable()){
                                position--;
                            }
                            if(position < 0){
                                return;
                            }
                            AppState.setLastPackTypeId(((PackType) packTypes.get(position)).getTid());
                            SoundManager.getInstance().play(AnalyticsEvents.pack_type_selected);
                            openPacks(((PackType) packTypes.get(position)).getTid());
                        }
                    });

                    // Runs once after the first layout and then removes itself. The image is made
                    // square at the text height, capped at 45% of the item width. With width 200
                    // the cap is 90, so text 120 high gives a 90x90 image and text 60 high gives
                    // 60x60.
                    item.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            int width = item.getWidth();
                            int height = item.getHeight();
                            View imageView = item.findViewById(ResourceIds.pack_type_image);
                            View textView = item.findViewById(ResourceIds.pack_type_name);
                            if(imageView != null && textView != null){
                                // fit image to text height.  Keep it in 1:1 ratio though
                                int textHeight = textView.getHeight();
                                int maxHeight = (int) (width * .45f); // take up no more than 45% of the item's width
                                if(textHeight > maxHeight){
                                    textHeight = maxHeight;
                                }

                                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                                params.width = textHeight;
                                params.height = textHeight;
                                imageView.setLayoutParams(params);
                            }
                            item.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
                    ll.addView(item);
                }
            }
        } else {
            //grid or list
            if(activeListView == null){
                return;
            }
            // hide horizontally aligned container if it exists
            if(linearContainer != null){
                linearContainer.setVisibility(View.GONE);
            }
            activeListView.setVisibility(View.VISIBLE);
            if (packTypesAdapter != null) {
                // A new swing-in animation wrapper is built on each load around the new adapter.
                animatedAdapter = new SwingBottomInAnimationAdapter(packTypesAdapter);
            }

            if (animatedAdapter != null) {
                animatedAdapter.setAbsListView(activeListView);
                if (animatedAdapter.getViewAnimator() != null) {
                    animatedAdapter.getViewAnimator().setAnimationDurationMillis(250);
                }
            }

            // A negative configured delay keeps the animator's default delay.
            if(ConfigManager.getInstance().getTypesAnimationDelay() > -1) {
                if (animatedAdapter != null && animatedAdapter.getViewAnimator() != null) {
                    animatedAdapter.getViewAnimator().setAnimationDelayMillis(ConfigManager.getInstance().getTypesAnimationDelay());
                }
            }
            // Only the first load animates and starts the reload delay window; later loads turn
            // the animations off.
            if(hasAnimated){
                if (animatedAdapter != null && animatedAdapter.getViewAnimator() != null) {
                    animatedAdapter.getViewAnimator().disableAnimations();
                }
            } else {
                hasAnimated = true;
                lastShowTime = System.currentTimeMillis();
            }
            activeListView.setAdapter(animatedAdapter);

            activeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent,
                                        View view, int index, long id) {

                    if (packTypesAdapter == null) {
                        return;
                    }

                    //1. figure out actual index of selected item (account for header view if present)
                    int actualIndex = index;
                    if(LayoutConfig.isSubheaderScrollable()){
                        actualIndex--;
                    }
                    //2. check if the item is actually a header view, if so it wasn't actually clicked on athis point, so return
                    int viewType = packTypesAdapter.getItemViewType(index);
                    if(viewType == 2 || viewType == 1){
                        return;
                    }
                    //3. launch packs using actual index
                    AppState.setLastPackTypeId(
                            ((PackType) packTypes.get(actualIndex)).getTid());
                    SoundManager.getInstance().play(AnalyticsEvents.pack_type_selected);
                    openPacks(((PackType) packTypes.get(actualIndex)).getTid());
                }
            });
        }
        // A header stub is used only when the subheader is not part of the scrolling list.
        if(packTypesAdapter != null && !LayoutConfig.isSubheaderScrollable()){
            // set up pack type header
            setupPackTypeHeader();
        }
    }

    /**
     * Rebuilds the list in prioritized order for the cached language, with flag 4 passed as the
     * sanitize option. Only the first type with a matching id is removed, and the break stops the
     * loop right after removal.
     */
    private void removePackTypeById(int typeId) {

        boolean sanitizePackType = AppUtils.hasFlag(ConfigManager.getInstance()
                .getTypesFlags(), 4);
        packTypes = Game.packTypesViewModel.getPrioritizedTypesList(LocaleHelper.getCachedLanguage(), sanitizePackType);

        // remove specified pack id
        PackType packType;
        for (int i=0; i < packTypes.size(); i++) {
            packType = (PackType) packTypes.get(i);
            if (packType.getTid() == typeId) {
                packTypes.remove(i);
                break;
            }
        }
    }

    /**
     * Ask parent to update dashboard
     */
    private void refreshParent() {
        if (parentFragment == null) {
            return;
        }
        parentFragment.refreshDashboardView();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
                             Bundle savedInstanceState) {
        View view;

        // The grid layout also inflates an expanded-item stub, in a variant with a horizontal
        // progress bar when config asks for one.
        if(LayoutConfig.isPackTypesViewList()) {

            rootView = layoutInflater.inflate(LayoutIds.fragment_pack_types_list, viewGroup,
                    false);
        } else {
            // inflate content layout
            view = layoutInflater.inflate(LayoutIds.fragment_pack_types_grid, viewGroup,
                    false);

            rootView = view;

            // inflate view stub
            ViewStub viewStub = (ViewStub) rootView.findViewById(ResourceIds.pack_types_item_stub);
            if (viewStub != null) {
                if (LayoutConfig.isPackTypesExpandedItemWithHorizontalProgressbar()) {
                    viewStub.setLayoutResource(LayoutIds.pack_type_expanded_item_horizontal_progress);
                } else {
                    viewStub.setLayoutResource(LayoutIds.pack_type_expanded_item);
                }
                viewStub.inflate();
            }
        }

        // Any of these may be null depending on the inflated layout, and which ones exist decides
        // how loadPackTypes renders.
        listView = (ListView) rootView.findViewById(ResourceIds.pack_types_list);
        gridView = (GridView) rootView.findViewById(ResourceIds.pack_types_grid);
        linearContainer = (LinearLayout) rootView.findViewById(ResourceIds.pack_types_horizontal);
        singleTypeView = rootView.findViewById(ResourceIds.pack_type_single);

        // listen to answer events, so we can refresh UI
        EventBus.subscribe(this, AppEvent.class,
                appEvent -> {
                    PackTypesFragment.this.onEvent(appEvent);
                });

        // The parent must be a PlayFragment, or this cast throws; with no parent it is null, and
        // refreshParent skips the update.
        parentFragment = (PlayFragment) getParentFragment();
        if(savedInstanceState != null){
            // Restores the type id saved in onSaveInstanceState before loading.
            Game.setTypeId(savedInstanceState.getInt("typeId"));
        }

        // Loading comes before startTutorial because loading sets scrollableView, which the
        // tutorial targets.
        loadPackTypes(Game.getTypeId());

        refreshParent();

        setupMultipleChoiceText();

        startTutorial();

        // The host activity must implement AbTestListener.ActivityHost.
        if (getActivity() != null) {
            ((AbTestListener.ActivityHost) getActivity()).getAbTestListener().onScreenShown("PackTypesFragment");
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (tutorialHelper != null) {
            tutorialHelper.dismiss();
            tutorialHelper.release();
        }

        if (packTypesAdapter != null) {
            packTypesAdapter.release();
            packTypesAdapter = null;
        }
        if (animatedAdapter != null) {
            animatedAdapter = null;
        }

        if (activeListView != null) {
            activeListView.setAdapter(null);
            activeListView = null;
        }

        scrollableView = null;

        // Cancels delayed reload tasks that runAfterMinimumDelay posted but that have not run yet.
        handler.removeCallbacksAndMessages(null);

        EventBus.unsubscribe(PackTypesFragment.this);
    }

    // Saving into Bundle
   @Override
    public void onSaveInstanceState(Bundle outState) {
       // Saved so onCreateView can restore it after recreation.
       outState.putInt("typeId", Game.getTypeId());
       super.onSaveInstanceState(outState);
    }
}
