package com.telvevel.logocore.utils;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A grid whose column count is as many columns of the given width as fit across it (at least one),
 * worked out again when its width changes.
 */
public class GridAutoFitLayoutManager extends GridLayoutManager {
    private final int columnWidth;
    private int lastWidth = -1;

    public GridAutoFitLayoutManager(Context context, int columnWidthPx) {
        super(context, 1);
        // At least 1, so the span division below never divides by zero.
        this.columnWidth = Math.max(1, columnWidthPx);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int width = getWidth();
        // The width is 0 before the first layout, so that pass is skipped. The count is only
        // recomputed when the width changes.
        if (width > 0 && width != lastWidth) {
            lastWidth = width;
            int space = width - getPaddingLeft() - getPaddingRight();
            // Example: width 1080, no padding, column 300 gives 3 columns; a column wider than the
            // space still gives 1.
            setSpanCount(Math.max(1, space / columnWidth));
        }
        super.onLayoutChildren(recycler, state);
    }
}
