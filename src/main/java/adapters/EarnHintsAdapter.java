/*
 * Builds a sectioned RecyclerView list that mixes store purchase items, earnable offers and
 * pending purchases, and uses a null entry for each section header. The constructor and setItems
 * fill one items list, then addSectionHeaders inserts the headers. getItemViewType maps each entry
 * to a header, pending or item type, and onCreateViewHolder and bindViewHolder use that type to
 * pick a layout and a binder. Countdown rows register their timer view by position in timerViews
 * and start a shared one-second CountDownTimer, whose finish calls updateTimers to refresh the
 * labels. Refreshes are posted to the UI thread and deferred while the RecyclerView is computing a
 * layout.
 */
package adapters;

import offers.WatchVideoOffer;
import offers.Offer;
import offers.FreeHintItem;
import offers.PendingPurchaseItem;
import offers.PurchaseItem;
import offers.CountdownItem;

import app.core2.AppUtils;
import app.core2.CrashReporter;
import app.core2.Logger;
import app.core2.Strings;

import app.context.AppContext;
import app.context.ButtonStyles;
import app.context.DrawableIds;
import app.context.PrimaryResourceIds;
import app.context.ResourceIds;
import app.context.SecondaryResourceIds;

import billing.IapManager;
import billing.PendingPurchase;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import androidx.recyclerview.widget.RecyclerView;

import com.telvevel.logocore.models.LayoutConfig;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.utils.views.LButton;
import com.telvevel.logocore.utils.views.LTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class EarnHintsAdapter extends RecyclerView.Adapter
{
    private static final String TAG = "b";
    /**
     * Flattened rows in display order: store items, then earn items, plus the null header entries
     * inserted by addHeader. getItemViewType and every binder index into this list by adapter
     * position.
     */
    ArrayList items = new ArrayList();
    protected RecyclerView recyclerView;
    private Context context;
    private ArrayList storeItems;
    private ArrayList earnItems;
    /**
     * Maps an adapter position to its header text. It is only created when headers are shown, so
     * addHeader must not run while hideHeaders is true.
     */
    private SparseArray headerLabels;
    /**
     * One timer shared by every countdown row, created lazily by startTimer.
     */
    private CountDownTimer countDownTimer;
    private boolean hideHeaders;
    /**
     * Maps an adapter position to the timer TextView bound there; updateTimers reads it on each
     * tick and setItems clears it.
     */
    private HashMap timerViews = new HashMap();

    public EarnHintsAdapter(Context context, ArrayList earnItems, boolean hideHeaders)
    {
        this.context = context;
        this.earnItems = earnItems;
        this.hideHeaders = hideHeaders;
        // The context must implement IapManager.PlayerListener, or this cast throws
        // ClassCastException. Store items are added first, so their section comes before the earn
        // section.
        this.storeItems = ((IapManager.PlayerListener) context).getIapManager().getStoreItems();
        this.items.addAll(storeItems);
        this.items.addAll(earnItems);
        if (!hideHeaders) {
            this.headerLabels = new SparseArray();
            addSectionHeaders();
        }
        CrashReporter.log("EarnHintsAdapter", "Constructor");
    }

    private void bindHeaderViewHolder(HeaderViewHolder holder, int position)
    {
        // The label is stored under the same position where addHeader inserted the null entry.
        holder.titleView.setText((CharSequence) headerLabels.get(position));
    }

    private void bindItemViewHolder(ItemViewHolder holder, int position)
    {
        CrashReporter.log("EarnHintsAdapter", "bindItemViewHolder");
        Offer  offer;
        Object object = items.get(position);
        // A recycled holder keeps the previous row's strike-through, alpha and badge visibility,
        // so these are reset before any branch below sets them again.
        holder.titleView.getPaint().setStrikeThruText(false);
        holder.titleView.setAlpha(1.0f);
        if (hideHeaders) {
            // With headers hidden, each row carries its own item background.
            holder.container.setBackground(Strings.getDrawable(DrawableIds.itemBackground));
        }
        if (holder.strikeText != null) {
            holder.strikeText.setVisibility(View.GONE);
        }
        if (holder.saleText != null) {
            holder.saleText.setVisibility(View.INVISIBLE);
        }
        if (object instanceof PurchaseItem) {
            holder.icon.setImageResource(((PurchaseItem) object).getProduct().getIconResId());
            holder.detailText.setVisibility(View.GONE);
        } else if (object instanceof Offer) {
            // For offers, the category value is used directly as the icon resource id, and the
            // offer title goes in the detail line.
            holder.icon.setImageResource(((Offer) object).getCategory());
            holder.detailText.setVisibility(View.VISIBLE);
            holder.detailText.setText(((Offer) object).getTitle());
        }
        if ((object instanceof Offer)) {
            // A hints amount of -100 hides the title line entirely.
            if (((Offer) object).getHintsAmount() == -100) {
                holder.titleView.setVisibility(View.GONE);
            } else {
                holder.titleView.setText(((Offer) object).getDescription());
                holder.titleView.setVisibility(View.VISIBLE);
            }
            if (((Offer) object).getId() == 1) {
                holder.actionButton.setVisibility(View.GONE);
            } else {
                holder.actionButton.setVisibility(View.VISIBLE);
            }
            if (((Offer) object).getId() == 40) {
                holder.titleView.setText("Rate us");
            }
        }
        // Only video and free-hint rows get the left icon on the action button. Every other row
        // clears it, because a recycled button may still carry one.
        if ((object instanceof WatchVideoOffer) || (object instanceof FreeHintItem)) {
            AppUtils.setButtonIcon(AppContext.getContext(), DrawableIds.actionButtonIcon, "left", holder.actionButton);
        } else {
            AppUtils.clearButtonDrawables(AppContext.getContext(), holder.actionButton);
        }
        if ((object instanceof CountdownItem)) {
            if (((CountdownItem) object).getTimerText().isEmpty()) {
                holder.priceText.setVisibility(View.GONE);
            } else {
                holder.priceText.setVisibility(View.VISIBLE);
                holder.priceText.setText(((CountdownItem) object).getTimerText());
                // The timer view is registered by position so the ticking timer can update it
                // without a rebind. startTimer then restarts the one-second countdown.
                this.timerViews.put(position, holder.priceText);
                startTimer();
            }
        } else {
            holder.priceText.setVisibility(View.GONE);
        }
        // Button style and click target follow the offer state. Completed but unclaimed offers
        // claim through getClickListener. Completed and claimed offers show the claimed overlay
        // and take no clicks. Pending purchases that are not ready only get the disabled style.
        // All other offers fire getActionListener. Id 40 keeps the rate style in every offer
        // state.
        if ((object instanceof Offer) && ((offer = (Offer) object).isCompleted()) && !offer.isClaimed()) {
            Logger.debug(TAG, "CLAIM ITEM: " + position);
            if (offer.getId() == 40) {
                holder.actionButton.applyTextAppearance(ButtonStyles.rate);
            } else {
                holder.actionButton.applyTextAppearance(ButtonStyles.claim);
            }
            holder.claimContainer.setVisibility(View.GONE);
            holder.container.setOnClickListener(offer.getClickListener());
        } else if (((object instanceof Offer)) && ((Offer) object).isCompleted() && ((Offer) object).isClaimed()) {
            if (((Offer) object).getId() == 40) {
                holder.actionButton.applyTextAppearance(ButtonStyles.rate);
            } else {
                holder.actionButton.applyTextAppearance(ButtonStyles.disabled);
            }
            holder.claimContainer.setVisibility(View.VISIBLE);
            holder.container.setOnClickListener(null);
        } else if ((object instanceof PendingPurchaseItem) && !((PendingPurchaseItem) object).isReady()) {
            holder.actionButton.applyTextAppearance(ButtonStyles.disabled);
        } else if ((object instanceof Offer)) {
            if (((Offer) object).getId() == 40) {
                holder.actionButton.applyTextAppearance(ButtonStyles.rate);
            } else {
                holder.actionButton.applyTextAppearance(ButtonStyles.normal);
            }
            holder.claimContainer.setVisibility(View.GONE);
            holder.container.setOnClickListener(((Offer) object).getActionListener());
        }
        // For id 100 rows the title comes from getTitle. The action button then shows the product
        // price in the purchase style, overriding any style chosen above.
        if (((object instanceof Offer)) && ((Offer) object).getId() == 100) {
            holder.titleView.setText(((Offer) object).getTitle());
            // During a sale, 50 hints at a 2.0 multiplier gives Math.round(100.0) = 100, shown as
            // "100Hints". If the layout has a strike view, the original title is dimmed to 0.3
            // alpha and struck through beside it. Without one, the boosted amount replaces the
            // title.
            if (ConfigManager.getInstance().isSalesEnabled() && !((Offer) object).getTitle().equals("Remove Ads")) {
                if (holder.strikeText != null) {
                    holder.titleView.setAlpha(0.3f);
                    holder.titleView.getPaint().setStrikeThruText(true);
                    holder.strikeText.setVisibility(View.VISIBLE);
                    holder.strikeText.setText((int) Math.round(((Offer) object).getHintsAmount() * ConfigManager.getInstance().getSalesMultiplier()) + ("Hints"));
                } else {
                    holder.titleView.setText((int) Math.round(((Offer) object).getHintsAmount() * ConfigManager.getInstance().getSalesMultiplier()) + ("Hints"));
                }
                if (holder.saleText != null) {
                    holder.saleText.setText(getSalesLabel());
                    holder.saleText.setAlpha(1.0f);
                    holder.saleText.setVisibility(View.VISIBLE);
                }
            }
            holder.detailText.setText("");
            PurchaseItem purchaseItem = (PurchaseItem) object;
            holder.actionButton.applyTextAppearance(ButtonStyles.purchase);
            holder.actionButton.setText(purchaseItem.getProduct().getPrice());
        }
    }

    private void bindPendingViewHolder(PendingViewHolder holder, int position)
    {
        CrashReporter.log("EarnHintsPendingAdapter", "bindItemViewHolder");
        PendingPurchase pendingItem = (PendingPurchase) items.get(position);
        holder.titleText.getPaint().setStrikeThruText(false);
        holder.titleText.setAlpha(1.0f);
        if (hideHeaders) {
            holder.container.setBackground(Strings.getDrawable(DrawableIds.itemBackground));
        }
        // The subtitle shows how long ago the purchase was made, computed from its purchase time.
        String timeText = AppUtils.getRelativeTime(pendingItem.getPurchaseTime());
        holder.titleText.setText(pendingItem.getProduct().getTitle());
        holder.icon.setImageResource(pendingItem.getProduct().getIconResId());
        holder.subtitleText.setText(timeText);
    }

    /**
     * Shared with EarnHintsPurchaseAdapter. Multipliers 1.5 and 2.0 get fixed labels. Any other
     * multiplier is shown as its truncated percentage above 100, so 1.25 gives (int)(125.0 -
     * 100.0) = 25 and the label "+25%".
     */
    public static String getSalesLabel()
    {
        if (ConfigManager.getInstance().getSalesMultiplier() == 1.5D) {
            return "+50%";
        }
        if (ConfigManager.getInstance().getSalesMultiplier() == 2.0D) {
            return "2X Bonus";
        }
        return "+" + (int)((ConfigManager.getInstance().getSalesMultiplier() * 100.0D) - 100.0D) + "%";
    }

    /**
     * Counts each kind of entry and inserts up to three headers; it returns early when the layout
     * config disables sub-headers. Each insert shifts later entries down by one, so each offset
     * adds the headers already inserted to the sizes of the earlier sections. The arithmetic
     * assumes the list is grouped as pending, then purchase, then offer. Example with 2 pending, 3
     * purchase and 4 offers: pending header at 0, purchase header at 1 + 2 = 3, earn header at 2 +
     * 2 + 3 = 7.
     */
    public void addSectionHeaders()
    {
        int totalPurchaseItem = 0;
        int totalEarnHintItems = 0;
        int totalPendingPurchases = 0;
        if (!LayoutConfig.isEarnHintsSubHeaderEnabled()) {
            return;
        }
        for (Object item : this.items) {
            if ((item instanceof PurchaseItem)) {
                totalPurchaseItem++;
            } else if ((item instanceof Offer)) {
                totalEarnHintItems++;
            } else if ((item instanceof PendingPurchase)) {
                totalPendingPurchases++;
            }
        }
        Logger.debug(TAG, "totalPurchaseItem: " + totalPurchaseItem);
        Logger.debug(TAG, "totalEarnHintItems: " + totalEarnHintItems);
        Logger.debug(TAG, "totalPendingPurchasesItems: " + totalPendingPurchases);
        int headerIndex = 0;
        String str;
        if (totalPendingPurchases > 0) {
            str = Strings.getString(SecondaryResourceIds.pendingPurchasesTitle);
            addHeader(headerIndex, str);
            headerIndex++;
        }
        if (totalPurchaseItem > 0) {
            str = Strings.getString(SecondaryResourceIds.purchaseHintsTitle);
            addHeader(headerIndex + totalPendingPurchases, str);
            headerIndex++;
        }
        if (totalEarnHintItems > 0) {
            addHeader(headerIndex + totalPendingPurchases + totalPurchaseItem, Strings.getString(SecondaryResourceIds.earnHintsTitle));
        }
    }

    // A null entry in the item list marks a section header.
    public void addHeader(int position, String label)
    {
        // The label is stored under the same position as the null row, so bindHeaderViewHolder
        // finds it there.
        this.headerLabels.put(position, label);
        this.items.add(position, null);
    }

    @Override
    public int getItemCount()
    {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // View types are 1 for a header (null entry), 2 for a pending purchase and 0 for every
        // other item. onCreateViewHolder and bindViewHolder depend on these values matching.
        if (this.items.get(position) == null) {
            return 1;
        }
        if ((this.items.get(position) instanceof PendingPurchase)) {
            return 2;
        }
        return 0;
    }

    protected void notifyItemsChanged()
    {
        ((FragmentActivity) this.context).runOnUiThread(() -> {
            if (EarnHintsAdapter.this.recyclerView != null) {
                // RecyclerView throws if it is notified while computing a layout, so in that case
                // the refresh is posted to run again afterwards. Nothing happens before the
                // adapter is attached.
                if (!recyclerView.isComputingLayout()) {
                    EarnHintsAdapter.this.notifyDataSetChanged();
                } else {
                    recyclerView.post(EarnHintsAdapter.this::notifyItemsChanged); // after the layout
                }
            }
        });
    }

    public void bindViewHolder(BaseViewHolder holder, int position)
    {
        Logger.debug(TAG, "onBindViewHolder called: Position: " + position);
        CrashReporter.log("EarnHintsAdapter", "OnBindViewHolder");
        // Dispatch uses the holder's own view type, which onCreateViewHolder received from
        // getItemViewType.
        switch (holder.getItemViewType()) {
            case 1:
                bindHeaderViewHolder((HeaderViewHolder)holder, position);
                break;
            case 2:
                bindPendingViewHolder((PendingViewHolder) holder, position);
                break;
            default:
                bindItemViewHolder((ItemViewHolder) holder, position);
                break;
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        CrashReporter.log("EarnHintsAdapter", "OnCreateViewHolder");

        switch (viewType) {
            case 1:
                View headerView = inflater.inflate(PrimaryResourceIds.earnHintsHeader, parent, false);
                return new HeaderViewHolder(headerView);
            case 2:
                View pendingView = inflater.inflate(PrimaryResourceIds.pendingPurchaseItem, parent, false);
                return new PendingViewHolder(pendingView);
            default:
                View itemView = inflater.inflate(PrimaryResourceIds.earnHintsItem, parent, false);
                return new ItemViewHolder(itemView);
        }
    }

    /**
     * Stops the shared timer. Countdown rows tick again once startTimer runs, for example when a
     * countdown row is bound again.
     */
    public void pauseTimers()
    {
        cancelTimer();
    }

    public void refreshItems()
    {
        notifyItemsChanged();
    }

    /**
     * Each entry's position is read back from the current items list; setItems clears the entries
     * so that no position outlives the list it was bound from.
     */
    public void updateTimers()
    {
        // Each tick rereads every registered countdown. A non-empty label is shown and the timer
        // restarted for another second. An empty label hides its view, stops the timer and rebinds
        // the whole list.
        for (Map.Entry set : (Set<Map.Entry>) this.timerViews.entrySet()) {
            TextView timerView = (TextView) set.getValue();
            Offer item = (Offer) this.items.get((Integer) set.getKey());
            if ((timerView != null) && (item != null)) {
                if ((item instanceof CountdownItem)) {
                    String label = ((CountdownItem) item).getTimerText();
                    if (!TextUtils.isEmpty(label)) {
                        timerView.setText(label);
                        startTimer();
                    } else {
                        timerView.setVisibility(View.GONE);
                        cancelTimer();
                        notifyDataSetChanged();
                    }
                }
            }
        }
    }

    public void startTimer()
    {
        if (this.countDownTimer == null) {
            // A one-second countdown that does nothing on tick; only onFinish does work. Because
            // updateTimers restarts it, it acts as a one-second repeating tick.
            this.countDownTimer = new CountDownTimer(1000, 1000) {
                @Override
                public void onFinish()
                {
                    EarnHintsAdapter.this.updateTimers();
                }

                @Override
                public void onTick(long l) {}
            };
        }
        // Cancelling first makes each call restart the countdown from a full second, so repeated
        // binds push the finish back and reuse the single instance.
        this.countDownTimer.cancel();
        this.countDownTimer.start();
    }

    public void cancelTimer()
    {
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so notifyItemsChanged can check the layout state and post to the view.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindViewHolder((BaseViewHolder) holder, position);
    }

    /**
     * Replaces the list contents in place and rebuilds headers; timerViews is cleared and refilled
     * as rows bind again.
     */
    public void setItems(ArrayList items)
    {
        // Old timer positions are dropped before the positions change.
        this.timerViews.clear();
        this.items.clear();
        this.items.addAll(items);
        if (!this.hideHeaders) {
            addSectionHeaders();
        }
        notifyItemsChanged();
    }

    /**
     * Every holder looks up its title view under the same resource id.
     */
    public static abstract class BaseViewHolder extends RecyclerView.ViewHolder
    {
        public TextView titleView;

        public BaseViewHolder(View itemView)
        {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(ResourceIds.title);
        }
    }

    public static class HeaderViewHolder extends BaseViewHolder
    {
        public HeaderViewHolder(View itemView)
        {
            super(itemView);
        }
    }

    public static class ItemViewHolder extends BaseViewHolder
    {
        public ImageView icon;
        public RelativeLayout container;
        public LButton actionButton;
        public LTextView detailText;
        public LTextView priceText;
        public LTextView strikeText;
        public LTextView saleText;
        public RelativeLayout claimContainer;

        public ItemViewHolder(View itemView)
        {
            super(itemView);
            // The inflated row root itself is the container that receives the background and the
            // click listeners.
            this.container = (RelativeLayout) itemView;
            this.claimContainer = (RelativeLayout) itemView.findViewById(ResourceIds.claimedContainer);
            this.icon = (ImageView) itemView.findViewById(ResourceIds.icon);
            // strikeText and saleText may be missing from the layout, so the binder checks both
            // for null.
            this.strikeText = (LTextView) itemView.findViewById(ResourceIds.saleAmount);
            this.saleText = (LTextView) itemView.findViewById(ResourceIds.saleBadge);
            this.detailText = (LTextView) itemView.findViewById(ResourceIds.detail);
            // Holds the countdown label for CountdownItem rows and is hidden for all other rows.
            this.priceText = (LTextView) itemView.findViewById(ResourceIds.timer);
            this.actionButton = (LButton) itemView.findViewById(ResourceIds.actionButton);
        }
    }

    public static class PendingViewHolder extends BaseViewHolder
    {
        public ImageView icon;
        public RelativeLayout container;
        public LTextView titleText;
        public LTextView subtitleText;

        public PendingViewHolder(View itemView)
        {
            super(itemView);
            this.container = (RelativeLayout) itemView;
            this.icon = (ImageView) itemView.findViewById(ResourceIds.icon);
            this.titleText = (LTextView) itemView.findViewById(ResourceIds.title);
            this.subtitleText = (LTextView) itemView.findViewById(ResourceIds.detail);
        }
    }
}
