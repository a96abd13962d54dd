/*
 * Headers live in a list; addHeaderView wraps each view in a FullWidthLayout container, and
 * setAdapter keeps the caller's adapter in original while giving the grid a HeaderAdapter around
 * it whenever headers exist. Headers added before setAdapter are picked up at that call, and any
 * added later make it wrap the adapter again. HeaderAdapter shifts positions: the first
 * headers.size() times column-count positions are header cells, whose first column shows the
 * header container and whose other columns show Filler views, and the rest go to the wrapped
 * adapter.
 */
package com.telvevel.logocore.utils;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A GridView with full-width header rows above its items. Each header takes one whole row, so it
 * counts as as many positions as the grid has columns (item click positions include them).
 */
public class HeaderGridView extends GridView {

    /** A header and what it stands for. */
    private static class Header {
        View view;
        Object data;
        boolean selectable;
        FrameLayout container;
    }

    private final ArrayList<Header> headers = new ArrayList<>();
    private ListAdapter original;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View v, Object data, boolean isSelectable) {
        Header header = new Header();
        header.view = v;
        header.data = data;
        header.selectable = isSelectable;
        header.container = new FullWidthLayout(getContext());
        header.container.addView(v);
        headers.add(header);
        // Setting the kept adapter again builds a new HeaderAdapter, so the grid relays out with
        // the extra header row.
        if (original != null) {
            setAdapter(original);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        original = adapter;
        // With no headers the caller's adapter goes to the grid unwrapped, and a null adapter also
        // passes through as null.
        super.setAdapter(adapter == null || headers.isEmpty() ? adapter : new HeaderAdapter(adapter));
    }

    private int columns() {
        int n = getNumColumns();
        // Falls back to one column when the grid reports zero or fewer, so the divisions and
        // modulos on positions never divide by zero.
        return n > 0 ? n : 1;
    }

    /** Measured across the whole grid, so the header spans every column. */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Uses the grid's own width less its padding, not the cell's measure spec, which is
            // only one column wide; the max keeps the spec at zero before the grid has been
            // measured.
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /** Fills the rest of a header's row, as tall as the header. */
    private static class Filler extends View {
        private final View header;

        Filler(Context context, View header) {
            super(context);
            this.header = header;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Takes its height from the header container, so the filler cells of a header row
            // match the header's height.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
        }
    }

    /** Puts the header rows before the wrapped adapter's items. */
    private class HeaderAdapter extends BaseAdapter {
        private final ListAdapter inner;

        HeaderAdapter(ListAdapter inner) {
            this.inner = inner;
        }

        private int headerCells() {
            // With 2 headers in a 3-column grid this is 6, so the wrapped adapter's item 0 sits at
            // position 6.
            return headers.size() * columns();
        }

        @Override
        public int getCount() {
            return headerCells() + inner.getCount();
        }

        @Override
        public Object getItem(int position) {
            if (position < headerCells()) {
                // Only the first cell of a header row gives the header's data; the filler cells
                // give null.
                return position % columns() == 0 ? headers.get(position / columns()).data : null;
            }
            return inner.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCells() ? -1 : inner.getItemId(position - headerCells());
        }

        @Override
        public boolean hasStableIds() {
            return inner.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return inner.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headerCells()) {
                // Headers and fillers are never recycled.
                return IGNORE_ITEM_VIEW_TYPE;
            }
            return inner.getItemViewType(position - headerCells());
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Filler cells are never enabled, so this can never be true while headers are shown.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            if (position < headerCells()) {
                // A filler is never clickable, and a header only when it was added as selectable.
                return position % columns() == 0 && headers.get(position / columns()).selectable;
            }
            return inner.isEnabled(position - headerCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < headerCells()) {
                Header header = headers.get(position / columns());
                if (position % columns() == 0) {
                    // The same container instance is returned on every call, and convertView is
                    // ignored for header cells.
                    return header.container;
                }
                // A new filler is made on each call, because header cells are never recycled.
                return new Filler(parent.getContext(), header.container);
            }
            return inner.getView(position - headerCells(), convertView, parent);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers are handed to the wrapped adapter, so its data-change notifications
            // refresh the grid directly.
            inner.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            inner.unregisterDataSetObserver(observer);
        }
    }
}
