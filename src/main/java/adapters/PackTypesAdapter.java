package adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.LayoutConfig;
import com.telvevel.logocore.models.types.PackType;

import java.util.ArrayList;

import app.context.LayoutIds;
import app.context.R;
import app.context.ResourceIds;
import app.context.SecondaryResourceIds;
import app.core2.Strings;

/**
 * Rows of pack types for the type chooser (list, grid or weighted row) and the packs drawer: icon,
 * name, solved/total count and, in the horizontal style, a progress bar. Locked types are dimmed.
 * When the subheader scrolls with the chooser's list or grid, row 0 is the header (view type 1),
 * which cannot be clicked.
 */
public class PackTypesAdapter extends ArrayAdapter {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;

    private final Activity activity;
    private final int layoutRes;
    private final ArrayList types;
    private final ArrayList<ImageView> imageViews = new ArrayList<>();
    private boolean horizontalStyle = true;

    public PackTypesAdapter(Activity activity, int layoutRes, ArrayList types) {
        super(activity, layoutRes, types);
        this.activity = activity;
        this.layoutRes = layoutRes;
        this.types = types;
    }

    /** Whether the type's progress is also shown as a bar (where the row has one). */
    public void setHorizontalStyle(boolean horizontalStyle) {
        this.horizontalStyle = horizontalStyle;
    }

    /** Only the type chooser's list and grid carry the scrolling subheader, not the drawer. */
    private boolean hasHeader() {
        return LayoutConfig.isSubheaderScrollable()
                && (layoutRes == LayoutIds.pack_type_list_item || layoutRes == LayoutIds.pack_type_grid_item);
    }

    @Override
    public int getCount() {
        // One extra row for the header, so adapter positions run one ahead of the types list while
        // it shows.
        return types.size() + (hasHeader() ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        // Only item positions are valid. With the header, position 0 maps to index -1, which
        // ArrayList rejects.
        return types.get(hasHeader() ? position - 1 : position);
    }

    @Override
    public int getViewTypeCount() {
        // Always two view types, even without a header, so header and row views are recycled
        // separately.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return hasHeader() && position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (getItemViewType(position) == TYPE_HEADER) {
            // A convertView here is always a header, because view types keep the two apart.
            View header = convertView != null ? convertView : inflater.inflate(LayoutIds.pack_types_header, parent, false);
            TextView text = header.findViewById(ResourceIds.pack_types_header_text);
            text.setText(Strings.get(SecondaryResourceIds.pack_types_header_title)
                    .replace("[pack_type_object]", Strings.get(SecondaryResourceIds.pack_type_object)));
            return header;
        }
        View view = convertView != null ? convertView : inflater.inflate(layoutRes, parent, false);
        // bindItemView takes an index into the types list, not an adapter position.
        bindItemView(hasHeader() ? position - 1 : position, view);
        return view;
    }

    /** Binds the type at this position of the types list into a row view. */
    public void bindItemView(int position, View view) {
        if (view == null) {
            return;
        }
        PackType type = (PackType) types.get(position);
        int solved = Game.answers.getTypeAnswersCount(type.getTid());
        int total = Game.packs.getTypeLogoCount(type.getTid());

        TextView name = view.findViewById(ResourceIds.pack_type_name);
        if (name != null) {
            name.setText(type.getName());
        }
        TextView progress = view.findViewById(R.id.pack_type_progress);
        if (progress != null) {
            // E.g. 12 of 40 logos solved shows "12/40", and the bar is 30% full.
            progress.setText(solved + "/" + total);
        }
        ProgressBar bar = view.findViewById(R.id.pack_type_progress_bar);
        if (bar != null) {
            bar.setVisibility(horizontalStyle ? View.VISIBLE : View.GONE);
            bar.setMax(total);
            bar.setProgress(solved);
        }
        ImageView image = view.findViewById(ResourceIds.pack_type_image);
        if (image != null) {
            ImageLoader.getInstance().displayImage(type.getImageUrl(), image);
            // Every bind adds the view again, so the list grows until release empties it.
            imageViews.add(image);
        }
        // Set on every bind because rows are recycled; locked types are half transparent.
        view.setAlpha(type.isLocked() ? 0.5f : 1f);
    }

    /** Stops the image loads still running for this adapter's rows. */
    public void release() {
        for (ImageView image : imageViews) {
            ImageLoader.getInstance().cancelDisplayTask(image);
        }
        imageViews.clear();
    }
}
