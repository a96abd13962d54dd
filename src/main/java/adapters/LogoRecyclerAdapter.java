/*
 * Supplies logo pages to a RecyclerView and can repeat the logo list so the pager seems to scroll
 * without end. getRealPosition reduces each adapter position to an index into logos before binding
 * or producing an item id. onCreateViewHolder picks the layout from the multiple-choice setting
 * and the holder class from useDetailHolder. It records every holder so unbindAllHolders can
 * release them all, while a recycled holder is unbound on its own.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.context.PrimaryResourceIds;
import app.core2.CrashReporter;
import app.core2.Logger;
import app.ui.DailyChallengeHost;
import app.ui.LogoPagerFragment;

import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.types.Logo;

import java.util.ArrayList;

public class LogoRecyclerAdapter extends RecyclerView.Adapter
{
    public FragmentActivity activity;
    public LogoPagerFragment listener;
    private ArrayList logos;
    /**
     * Grows with each holder created, so unbindAllHolders also reaches holders that are off
     * screen.
     */
    private ArrayList holders;
    private boolean useDetailHolder;

    public LogoRecyclerAdapter(FragmentActivity activity, ArrayList logos, LogoPagerFragment listener, boolean useDetailHolder)
    {
        this.activity = activity;
        this.logos = logos;
        this.listener = listener;
        this.holders = new ArrayList();
        this.useDetailHolder = useDetailHolder;
    }

    private int getRealPosition(int position)
    {
        // With infinite scrolling, positions wrap around: 12 logos and position 25 give 25 % 12 =
        // 1.
        if (ConfigManager.getInstance().isLogoPagerInfiniteScrollEnabled()) {
            return position % this.logos.size();
        }
        return position;
    }


    public boolean hasNextItem(int position)
    {
        CrashReporter.log("LogoRecyclerAdapter", "hasNextItem");
        // With infinite scrolling this reports a next page for any position.
        if ((this.logos.size() > position + 1) || ConfigManager.getInstance().isLogoPagerInfiniteScrollEnabled()) {
            return true;
        }
        return false;
    }

    public boolean hasPrevItem(int position)
    {
        CrashReporter.log("LogoRecyclerAdapter", "hasPrevItem");
        // With infinite scrolling this reports a previous page even at position 0.
        if (position - 1 >= 0 || ConfigManager.getInstance().isLogoPagerInfiniteScrollEnabled()) {
            return true;
        }
        return false;
    }

    public void bindLogoHolder(LogoViewHolder myViewHolder, int position)
    {
        CrashReporter.log("LogoRecyclerAdapter", "onBindViewHolder called");
        int realPosition = getRealPosition(position);
        Logger.debug("LogoRecyclerAdapter", "onBindViewHolder ----- " + ((Logo) this.logos.get(realPosition)).getName() + " -----");
        // The holder receives the wrapped index, not the adapter position.
        myViewHolder.bind((Logo) this.logos.get(realPosition), realPosition);
    }

    @Override
    public LogoViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        Logger.debug("LogoRecyclerAdapter", "onCreateViewHolder ---- ");
        CrashReporter.log("LogoRecyclerAdapter", "onCreateViewHolder called before");
        View view;
        if (ConfigManager.getInstance().isMultipleChoiceMode()) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(PrimaryResourceIds.logoPagerItemMultipleChoice, viewGroup, false);
        } else {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(PrimaryResourceIds.logoPagerItem, viewGroup, false);
        }
        LogoViewHolder logoViewHolder;
        if (this.useDetailHolder) {
            // useDetailHolder selects the DailyChallengeHost class; both holder classes get the
            // same activity, view and listener.
            logoViewHolder = new DailyChallengeHost(this.activity, view, this.listener);
        } else {
            logoViewHolder = new LogoViewHolder(this.activity, view, this.listener);
        }
        this.holders.add(logoViewHolder);
        CrashReporter.log("LogoRecyclerAdapter", "onCreateViewHolder called after");
        return logoViewHolder;
    }

    public void recycleHolder(LogoViewHolder viewHolder)
    {
        // Calls the base recycle hook, then releases the holder's bound state through unbind.
        super.onViewRecycled(viewHolder);
        viewHolder.unbind();
    }

    @Override
    public int getItemCount()
    {
        // Infinite scrolling repeats the logo list many times over.
        if (ConfigManager.getInstance().isLogoPagerInfiniteScrollEnabled()) {
            // Each logo appears 1000 times, so 12 logos give 12000 positions, and getRealPosition
            // maps each one back to its logo.
            return this.logos.size() * 1000;
        }
        return this.logos.size();
    }

    @Override
    public long getItemId(int position)
    {
        // All copies of one logo share the same id, which is the wrapped index.
        return getRealPosition(position);
    }

    public void unbindAllHolders()
    {
        CrashReporter.log("LogoRecyclerAdapter", "unbindAllViewHolders called before");
        for (Object holder : this.holders) {
           LogoViewHolder logoViewHolder = (LogoViewHolder) holder;
            if (logoViewHolder != null) {
                logoViewHolder.unbind();
            }
        }
        CrashReporter.log("LogoRecyclerAdapter", "unbindAllViewHolders called after");
    }

    public void setLogos(ArrayList logos)
    {
        CrashReporter.log("LogoRecyclerAdapter", "updateData");
        // The list reference is replaced and the whole dataset rebound; holders already created
        // stay in holders.
        this.logos = logos;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindLogoHolder((LogoViewHolder) holder, position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder)
    {
        recycleHolder((LogoViewHolder) holder);
    }
}
