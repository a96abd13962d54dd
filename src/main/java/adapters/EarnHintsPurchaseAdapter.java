/*
 * Feeds a list of store products to an AdapterView through ArrayAdapter, one row per IapProduct.
 * getView inflates a row only when no recycled view is supplied and caches the child views in a
 * PurchaseViewHolder on the view's tag. bindView then fills the icon, title, sale badge and price.
 * It also wires a click that plays a sound, logs an analytics event and starts a purchase through
 * the context's IapManager.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.context.AnalyticsEvents;
import app.context.PrimaryResourceIds;
import app.context.ResourceIds;
import app.core.SoundManager;
import app.core2.CrashReporter;

import com.telvevel.logocore.models.config.ConfigManager;

import java.util.ArrayList;

import billing.IapManager;
import billing.IapProduct;

public class EarnHintsPurchaseAdapter extends ArrayAdapter
{
    private Context context;
    private ArrayList items;

    public EarnHintsPurchaseAdapter(Context context, ArrayList items)
    {
        // The base class gets the same list, but getCount and getItem are overridden to read the
        // items field instead.
        super(context, PrimaryResourceIds.storeItem, items);
        this.context = context;
        this.items = items;
        CrashReporter.log("EarnHintsPurchaseAdapter", "Constructor");
    }

    private void bindView(final IapProduct item, PurchaseViewHolder holder)
    {
        holder.icon.setImageResource(item.getIconResId());
        holder.titleText.setText(item.getTitle());
        if (holder.saleLabel != null) {
            // The sale badge reuses EarnHintsAdapter.getSalesLabel, and layouts without a badge
            // view skip it.
            if (ConfigManager.getInstance().isSalesEnabled()) {
                holder.saleLabel.setText(EarnHintsAdapter.getSalesLabel());
                holder.saleLabel.setVisibility(View.VISIBLE);
            } else {
                holder.saleLabel.setVisibility(View.GONE);
            }
        }
        if (ConfigManager.getInstance().isSalesEnabled()) {
            // Products other than "Remove Ads" show the boosted hint count: 30 hints at a 1.5
            // multiplier gives Math.round(45.0) = 45, shown as "45Hints".
            if (!(item.getTitle().equals("Remove Ads"))) {
                holder.titleText.setText((int) Math.round(item.getHintsAmount() * ConfigManager.getInstance().getSalesMultiplier()) + "Hints");
            } else {
                holder.titleText.setText(item.getTitle());
            }
        }
        holder.priceText.setText(item.getPrice());
        // The listener captures this row's product. The context must be a FragmentActivity that
        // implements IapManager.PlayerListener, or the casts throw when the row is clicked.
        holder.container.setOnClickListener(view -> {
            SoundManager.getInstance().play(AnalyticsEvents.storeItemClick);
            app.analytics.Analytics.logEvent((FragmentActivity) context, "store_item_click", "item", item.getSku());
            ((IapManager.PlayerListener) context).getIapManager().purchase(item, "store");
        });
    }

    /**
     * Only this field is swapped; getCount and getItem read it rather than the base class's list.
     */
    public void setItems(ArrayList items)
    {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        PurchaseViewHolder holder = null;
        // Only new rows are inflated and have their views looked up. Recycled rows take the holder
        // from the tag, and every row is rebound below.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
            convertView = inflater.inflate(PrimaryResourceIds.storeItem, parent, false);

            holder = new PurchaseViewHolder();
            holder.container = (ViewGroup) convertView;
            holder.icon = (ImageView) convertView.findViewById(ResourceIds.icon);
            holder.titleText = (TextView) convertView.findViewById(ResourceIds.title);
            holder.saleLabel = (TextView) convertView.findViewById(ResourceIds.saleBadge);
            holder.priceText = (TextView) convertView.findViewById(ResourceIds.price);

            convertView.setTag(holder);
        } else {
            holder = (PurchaseViewHolder) convertView.getTag();
        }
        bindView((IapProduct) items.get(position), holder);
        return convertView;
    }

    public static class PurchaseViewHolder
    {
        public ImageView icon;
        public ViewGroup container;
        public TextView titleText;
        public TextView saleLabel;
        public TextView priceText;
    }
}
