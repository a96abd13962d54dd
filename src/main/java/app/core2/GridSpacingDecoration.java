/*
 * Adds equal gaps between the items of a RecyclerView laid out by a GridLayoutManager. Each gap is
 * split between the two neighbouring cells so that every column keeps the same width.
 */
package app.core2;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private boolean includeEdge;

    public GridSpacingDecoration(int spacing, boolean includeEdge) {
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        // The cast requires a GridLayoutManager; any other layout manager throws
        // ClassCastException here.
        int columns = ((GridLayoutManager)parent.getLayoutManager()).getSpanCount();
        int column = position % columns; // item column

        if (includeEdge) {
            // With edges, column c gets spacing*(columns-c)/columns on the left and
            // spacing*(c+1)/columns on the right. E.g. with spacing 12 and 3 columns, columns 0, 1
            // and 2 get 12/4, 8/8 and 4/12, so the outer edges and the inner gaps all come to 12.
            outRect.left = spacing - column * spacing / columns;
            outRect.right = (column + 1) * spacing / columns;

            if (position < columns) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
        }
        else {
            // Without edges the outer sides get 0. E.g. with spacing 12 and 3 columns, columns 0,
            // 1 and 2 get 0/8, 4/4 and 8/0, which still leaves 12 between neighbours.
            outRect.left = column * spacing / columns;
            outRect.right = spacing - (column + 1) * spacing / columns;

            // Only rows after the first get a top gap, so no space is added above the grid.
            if (position >= columns) {
                outRect.top = spacing; // item top
            }
        }
    }
}
