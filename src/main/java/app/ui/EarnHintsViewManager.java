/*
 * Runs a shop screen that shows the user's hint count, a recycler list of earnable offers and,
 * depending on layout config, a grid of in-app purchase products. The constructor only looks up
 * the views and the offers manager. init must then run to subscribe to the event bus, register
 * this object with the offers manager and fill the views; release undoes those registrations and
 * drops the context. Event bus events and offers manager callbacks then lead to updateHintsText,
 * setEarnOptions, updateIapVisibility or a plain refresh of the list adapter.
 */
package app.ui;

import app.config.AppConfig;

import offers.Offer;
import offers.OffersManager;
import offers.PendingPurchaseItem;
import offers.PurchaseItem;

import billing.IapProducts;

import app.context.DrawableIds;
import app.context.ResourceIds;

import app.core2.AppEvent;
import app.core2.CrashReporter;
import app.core2.EventBus;
import app.core2.Logger;
import app.core2.Strings;

import adapters.EarnHintsAdapter;
import adapters.EarnHintsPurchaseAdapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvevel.logocore.models.LayoutConfig;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.user.User;

import java.util.ArrayList;
import java.util.Iterator;

public class EarnHintsViewManager implements OffersManager.ChangeListener,
                                             OffersManager.CompletionListener,
                                             OffersManager.ClaimListener, OffersManager.Marker {

    private Context context;
    private TextView hintsText;
    private GridView iapGrid;
    private RecyclerView earnRecycler;
    private TextView iapLabel;
    private EarnHintsAdapter recyclerAdapter;
    private EarnHintsPurchaseAdapter gridAdapter;
    private OffersManager earnManager;

    public EarnHintsViewManager(Context context, View view) {
        this.context = context;
        // The context must implement OffersManager.HasOffers, otherwise this cast throws
        // ClassCastException.
        this.earnManager = ((OffersManager.HasOffers)context).getOffersManager();
        hintsText = (TextView) view.findViewById(ResourceIds.hints_count);
        iapGrid = (GridView) view.findViewById(ResourceIds.iap_grid);
        earnRecycler = (RecyclerView) view.findViewById(ResourceIds.earn_options_list);
        iapLabel = (TextView) view.findViewById(ResourceIds.iap_label);
    }

    /**
     * Hint count changes only rewrite the text, and earn or daily updates rebuild the offer list.
     * Purchase item updates refresh the purchase grid when iap_view is 1 and otherwise rebuild the
     * offer list instead.
     */
    private void handleEvent(AppEvent event) {
        Logger.debug(EventBus.TAG, "Event: " + event + " -- EarnHintsViewManager");
        if (event == AppEvent.HINTS_DEDUCTED || event == AppEvent.HINTS_EARNED) {
            updateHintsText();
        } else if (event == AppEvent.EARN_HINTS_UPDATED || event == AppEvent.DAILY_UPDATED) {
            setEarnOptions();
        } else if (event == AppEvent.IN_APP_PURCHASE_ITEMS_UPDATED) {
            if (LayoutConfig.iap_view == 1) {
                updateIapVisibility();
            } else {
                setEarnOptions();
            }
        }
    }

    private void showIapItems() {
        ArrayList items = IapProducts.getProducts();
        // The product is removed from the list by equality, so this only takes effect if
        // getProduct returns an element equal to one in the list.
        if(AppConfig.getInstance().isAdsRemoved()){
            items.remove(IapProducts.getProduct("remove_ads"));
        }
        // After release has set the context to null, the filtered items are built but no adapter
        // is created or updated.
        if(context != null){
            if(gridAdapter == null){
                gridAdapter = new EarnHintsPurchaseAdapter(context, items);
                iapGrid.setAdapter(gridAdapter);
            } else {
                gridAdapter.setItems(items);
            }
        }
    }

    private void refreshEarnAdapter() {
        if (recyclerAdapter != null) {
            recyclerAdapter.refreshItems();
        }
    }

    /**
     * The three offer callbacks only refresh the existing list adapter; before setEarnOptions has
     * created it, they do nothing.
     */
    @Override
    public void onClaimed(Offer offer) {
        refreshEarnAdapter();
        Logger.debug(EarnHintsViewManager.class.getSimpleName(), "onComplete");
    }

    @Override
    public void onCompleted(Offer offer) {
        refreshEarnAdapter();
        Logger.debug(EarnHintsViewManager.class.getSimpleName(), "onPerform");
    }

    /**
     * Undoes init in reverse. The recycler's adapter is detached, but recyclerAdapter itself is
     * kept, so a later init can attach it again.
     */
    public void release() {
        earnManager.removeChangeListener(this);
        earnManager.removeCompletionListener(this);
        earnManager.removeClaimListener(this);
        earnManager.removeMarker(this);
        earnManager.clearShowListener();
        if (recyclerAdapter != null) {
            recyclerAdapter.pauseTimers();
        }
        EventBus.unsubscribe(this);
        earnRecycler.setAdapter(null);
        context = null;
    }

    public void init(OffersManager.ShowListener showListener) {
        CrashReporter.log2(EarnHintsViewManager.class.getSimpleName(), "Init view");
        EventBus.subscribe(this, AppEvent.class, event -> handleEvent(event));
        earnManager.addChangeListener(this);
        earnManager.addCompletionListener(this);
        earnManager.addClaimListener(this);
        earnManager.addMarker(this);
        earnManager.setShowListener(showListener);
        // Reattaches an adapter kept from an earlier init/release cycle, because release set the
        // recycler's adapter to null.
        if (recyclerAdapter != null) {
            earnRecycler.setAdapter(recyclerAdapter);
        }

        updateHintsText();
        setEarnOptions();

        // show pending marks
        ArrayList<Offer> offers = earnManager.getVisibleOffers();
        // Offers of type PendingPurchaseItem among the visible offers get their pending mark shown
        // again on each init.
        for (Offer offer: offers) {
            if (offer instanceof PendingPurchaseItem) {
                ((PendingPurchaseItem) offer).showPendingMark();
            }
        }

        updateIapVisibility();
    }

    /**
     * Removal goes through the iterator, so filtering out the remove_ads purchase item does not
     * throw ConcurrentModificationException.
     */
    public void setEarnOptions() {
        Logger.debug(EarnHintsViewManager.class.getSimpleName(), "setEarnOptionsView: ");
        if (earnManager != null) {
            ArrayList<Offer> offers = earnManager.getVisibleOffers();
            if(AppConfig.getInstance().isAdsRemoved()){
                Iterator<Offer> iterator = offers.iterator();
                while (iterator.hasNext()){
                    Offer offer = iterator.next();
                    if(offer instanceof PurchaseItem && ((PurchaseItem) offer).getProduct().getSku().equals("remove_ads")){
                        iterator.remove();
                    }
                }
            }
            // The first call made while a context is held builds the adapter, layout manager and
            // optional divider; every later call only swaps the items.
            if (recyclerAdapter == null && context != null) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                recyclerAdapter = new EarnHintsAdapter(context, offers, false);
                earnRecycler.setAdapter(recyclerAdapter);
                earnRecycler.setLayoutManager(layoutManager);

                if (LayoutConfig.shop_earn_item_divider_enabled) {
                    DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context,
                            LinearLayoutManager.VERTICAL) {
                        @Override
                        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                            // The last item gets an empty offset, so no divider is drawn after it.
                            // With 3 items, positions 0 and 1 get the normal divider offset and
                            // position 2 gets none.
                            int pos = parent.getChildAdapterPosition(view);
                            if (pos == parent.getAdapter().getItemCount()-1) {
                                outRect.setEmpty();
                            } else {
                                super.getItemOffsets(outRect, view, parent, state);
                            }
                        }
                    };
                    dividerItemDecoration.setDrawable(Strings.getDrawable(DrawableIds.earn_item_divider));
                    earnRecycler.addItemDecoration(dividerItemDecoration);
                }
            } else if (recyclerAdapter != null) {
                recyclerAdapter.setItems(offers);

            }
        }
    }

    public void updateHintsText() {
        // The int is turned into a String because TextView.setText(int) would treat the number as
        // a string resource id.
        hintsText.setText(""+User.getInstance().getHints());
    }

    /**
     * With IAP enabled and iap_view 1, only the grid items are refreshed and visibility is left as
     * it is. With IAP enabled and any other iap_view, the grid and label are hidden. With IAP
     * disabled, the grid is hidden, and the label is hidden only when iap_view is not 1.
     */
    public void updateIapVisibility() {
        if (ConfigManager.getInstance().isIapEnabled()) {
            if(LayoutConfig.iap_view == 1){
                showIapItems();
            } else {
                iapGrid.setVisibility(View.GONE);
                iapLabel.setVisibility(View.GONE);
            }
        } else {
            iapGrid.setVisibility(View.GONE);
            if(LayoutConfig.iap_view != 1){
                iapLabel.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onChanged(Offer offer) {
        refreshEarnAdapter();
        Logger.debug(EarnHintsViewManager.class.getSimpleName(), "onClaim");
    }
}
