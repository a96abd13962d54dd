/*
 * Lists pack types and binds each to a row with its name, a completed-over-total pack count and a
 * badge image. The list is sorted once at construction, and the sort reorders the caller's list in
 * place because the same list object is kept and sorted. Counts come from Game.packs on every
 * comparison and every bind.
 */
package adapters;

import app.context.PrimaryResourceIds;
import app.context.ResourceIds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.types.Pack;
import com.telvevel.logocore.models.types.PackType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PackTypeAdapter extends RecyclerView.Adapter {

    private ArrayList<PackType> packTypes;
    private Context context;

    public PackTypeAdapter(Context context, ArrayList<PackType> packTypes) {
        this.context = context;
        this.packTypes = packTypes;

        sortPackTypes();
    }

    /**
     * Complete types come first; within the same completion state, more completed packs come
     * first; e.g. incomplete types with 5 and 2 completed packs sort 5 then 2.
     */
    private void sortPackTypes() {
        Collections.sort(packTypes, new Comparator<PackType>() {
            public int compare(PackType x, PackType y) {
                boolean xComplete = x.isComplete();
                boolean yComplete = y.isComplete();

                if (xComplete && !yComplete) {
                    return -1;
                } else if (!xComplete && yComplete) {
                    return 1;
                } else {
                    Integer xCount = Game.packs.getCompletedPacksCountByType(x.getTid());
                    Integer yCount = Game.packs.getCompletedPacksCountByType(y.getTid());
                    // Reversed operands give descending order.
                    return yCount.compareTo(xCount);
                }
            }
        });
    }

    public class PackTypeViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView countView;
        public ImageView badgeView;

        public PackTypeViewHolder(View view) {
            super(view);
            titleView = (TextView)view.findViewById(ResourceIds.PACK_TYPE_TITLE);
            countView = (TextView)view.findViewById(ResourceIds.PACK_TYPE_COUNT);
            badgeView = (ImageView)view.findViewById(ResourceIds.PACK_TYPE_BADGE);
        }
    }

    public void bindPackType(PackTypeViewHolder holder, int position) {
        PackType packType = packTypes.get(position);

        holder.titleView.setText(packType.getName());

        java.util.List<Pack> ptPacksCat = Game.packs.getPacksListByType( packType.getTid() );

        // Holds the size of the type's whole pack list, so the text reads e.g. 3/10 for three of
        // ten packs completed.
        int countUnsolved = ptPacksCat.size();
        int countSolved = Game.packs.getCompletedPacksCountByType( packType.getTid() );


        // With no packs the count text is not written.
        if(countUnsolved > 0) {
            holder.countView.setText(countSolved + "/"  + countUnsolved);
        }
        String imageUrl = packType.getBadgeImageUrlByCompletion();

        // Loads the badge image asynchronously into the row.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imageUrl, holder.badgeView);

    }

    @Override
    public PackTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(PrimaryResourceIds.PACK_TYPE_ITEM, parent, false);
        return new PackTypeViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return packTypes.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPackType((PackTypeViewHolder)holder, position);
    }



}
