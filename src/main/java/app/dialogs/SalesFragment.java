/*
 * Lists in-app products as sale items inside a ContentDialog. Each product except "remove_ads" is
 * wrapped in a PurchaseItem tied to the host activity's OffersManager and shown in a RecyclerView
 * through EarnHintsAdapter. The dialog listens on the event bus between onCreateView and
 * onDestroyView and rebuilds the list whenever the purchase items are updated. Its text gives the
 * sale bonus as a percentage derived from the configured multiplier.
 */
package app.dialogs;

import offers.OffersManager;
import offers.PurchaseItem;

import app.core2.EventBus;
import app.core2.AppEvent;
import app.core2.Logger;
import app.core2.Strings;

import adapters.EarnHintsAdapter;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvevel.logocore.models.LayoutConfig;
import com.telvevel.logocore.models.config.ConfigManager;

import java.util.ArrayList;

import app.context.PrimaryResourceIds;
import app.context.ResourceIds;
import app.context.DrawableIds;
import app.context.SecondaryResourceIds;

import billing.IapProduct;
import billing.IapProducts;

public class SalesFragment extends ContentDialog {
    private EarnHintsAdapter adapter;

    /**
     * Returns null when the host activity does not implement OffersManager.HasOffers, and also
     * when the fragment is detached, since instanceof on a null activity is false.
     */
    private OffersManager getOffersManager() {
        if (getActivity() instanceof OffersManager.HasOffers) {
            return ((OffersManager.HasOffers) getActivity()).getOffersManager();
        }
        return null;
    }

    /**
     * Returns an empty list when there is no OffersManager, because every product is then skipped.
     * Otherwise it holds one PurchaseItem per remaining product, in IapProducts order, carrying
     * that product's hint amount.
     */
    private ArrayList buildSalesItems() {
        OffersManager offersManager;
        offersManager = getOffersManager();
        ArrayList items = new ArrayList<>();

        ArrayList<IapProduct> saleItems = IapProducts.getProducts();
        for (int i = 0; i < saleItems.size(); i++) {
            if (saleItems.get(i).getSku().equals("remove_ads") ||
                offersManager == null) {
                continue;
            }
            IapProduct product = saleItems.get(i);
            PurchaseItem item = new PurchaseItem(offersManager, product, product.getHintsAmount());
            items.add(item);
        }

        return items;
    }

    private void handleEvent(AppEvent event) {
        if (event == AppEvent.IN_APP_PURCHASE_ITEMS_UPDATED) {
            Logger.debug(EventBus.TAG, "Event: " + event + " -- SalesDialog");
            ArrayList items = buildSalesItems();
            // The adapter is null if the event arrives before onCreateView has created it.
            if (adapter != null) {
                adapter.setItems(items);
            }
        }
    }

    public static SalesFragment newInstance() {
        SalesFragment fragment = new SalesFragment();
        return fragment;
    }

    @Override
    public int getStubLayoutResId() {
        return 0;
    }

    @Override
    public String getContentText() {
        String desc = Strings.getString(SecondaryResourceIds.salesDialogText);
        double multiplier = ConfigManager.getInstance().getSalesMultiplier();
        // Turns the multiplier into the extra percentage: 1.5 gives 150.0 - 100.0 = 50, which
        // fills "[multiplier]". The int cast drops any fraction.
        int percentValue = (int) ((multiplier * 100.0) - 100.0);
        desc = desc.replace("[multiplier]", percentValue + "");
        return desc;
    }

    @Override
    public int getLayoutResId() {
        return PrimaryResourceIds.salesDialogLayout;
    }

    @Override
    public String getTitleText() {
        return Strings.getString(SecondaryResourceIds.salesDialogTitle);
    }

    @Override
    public boolean showButton() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        //subscribe to update recyclerview on sale items update
        EventBus.subscribe(this, AppEvent.class, event -> handleEvent(event));

        RecyclerView recyclerView =  rootView.findViewById(ResourceIds.salesList);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        // The list is built once here; later changes arrive through handleEvent.
        adapter = new EarnHintsAdapter(getActivity(), buildSalesItems(), true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        // The divider is added only when the layout config enables it, and it is drawn with the
        // shop item divider drawable.
        if(LayoutConfig.shop_earn_item_divider_enabled) {
            DividerItemDecoration itemDecor = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
            Drawable drawable = Strings.getDrawable(DrawableIds.shopItemDivider);
            itemDecor.setDrawable(drawable);
            recyclerView.addItemDecoration(itemDecor);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the subscription made in onCreateView, so update events no longer reach this
        // fragment's adapter once its view is gone.
        EventBus.unsubscribe(this);
    }
}
