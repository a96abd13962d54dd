/*
 * Draws a horizontal divider drawable under the visible children of a RecyclerView. Each divider
 * spans the parent's width inside its left and right padding.
 */
package app.core2;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class HorizontalDividerDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;
    private boolean drawLast;

    public HorizontalDividerDecoration(Drawable divider, boolean drawLast) {
        this.divider = divider;
        this.drawLast = drawLast;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        // Counts only the children currently attached, so dividers follow what is on screen rather
        // than the whole adapter.
        int childCount = parent.getChildCount();
        // when set, no divider is drawn below the last child
        if (drawLast) {
            childCount -= 1;
        }
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            if (child != null) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // The divider starts just below the child's bottom margin and is as tall as the
                // drawable's intrinsic height. No item offset is reserved, so it may overlap the
                // next item unless the margins leave room.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + divider.getIntrinsicHeight();

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }
}
