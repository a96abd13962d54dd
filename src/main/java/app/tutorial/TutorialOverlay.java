/*
 * Shows a coach mark: create() wraps an activity, setOverlay() and setPointer() take the builders,
 * and showOn() adds one full-screen OverlayView to the activity's content root until hide()
 * removes it. The dim colour is read from the overlay builder when showOn() builds the view, so
 * setOverlay() must come first for a custom colour. Hole and pointer geometry are read from both
 * builders on each draw.
 */
package app.tutorial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

/**
 * A coach mark drawn over the whole screen: the screen is dimmed except for a hole around the
 * overlay's target, and a round pointer marks where to tap. Touches pass through to the screen.
 */
public class TutorialOverlay {
    /**
     * Used when there is no overlay builder or its colour resource is 0.
     */
    private static final int DIM_COLOR = 0xB3000000;

    private final FragmentActivity activity;
    private OverlayBuilder overlay;
    private PointerBuilder pointer;
    private OverlayView view;

    private TutorialOverlay(FragmentActivity activity) {
        this.activity = activity;
    }

    public static TutorialOverlay create(FragmentActivity activity) {
        return new TutorialOverlay(activity);
    }

    public void setOverlay(OverlayBuilder overlay) {
        this.overlay = overlay;
    }

    public void setPointer(PointerBuilder pointer) {
        this.pointer = pointer;
    }

    /** Draws the overlay around the given view (or the overlay's own target, when it has one). */
    public void showOn(View target) {
        // Removing any earlier view first keeps a repeated showOn() from stacking two overlays.
        hide();
        ViewGroup root = activity.findViewById(android.R.id.content);
        // Without a content root nothing is shown and view stays null.
        if (root == null) {
            return;
        }
        view = new OverlayView(activity, target);
        root.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void hide() {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
    }

    /** The view's bounds in the coordinates of the overlay view. */
    private static Rect boundsIn(View target, View overlayView) {
        int[] t = new int[2];
        int[] o = new int[2];
        target.getLocationInWindow(t);
        overlayView.getLocationInWindow(o);
        // Both locations are window coordinates, so their difference places the target in the
        // overlay's space: target at (100, 300) and overlay at (0, 80) give left 100, top 220.
        int left = t[0] - o[0];
        int top = t[1] - o[1];
        return new Rect(left, top, left + target.getWidth(), top + target.getHeight());
    }

    private class OverlayView extends View {
        private final View target;
        private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        OverlayView(Context context, View target) {
            super(context);
            this.target = target;
            // Resolved once here, so a later colour change only applies after the next showOn().
            int dim = overlay != null && overlay.backgroundColorRes != 0
                    ? ContextCompat.getColor(context, overlay.backgroundColorRes) : DIM_COLOR;
            dimPaint.setColor(dim);
            pointerPaint.setColor(Color.WHITE);
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Path path = new Path();
            // With even-odd filling, the hole added inside the full-screen rectangle is left
            // undrawn and the target shows through.
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            // The overlay builder's own target takes precedence over the view passed to showOn().
            View holeTarget = overlay != null && overlay.target != null ? overlay.target : target;
            if (holeTarget != null) {
                Rect b = boundsIn(holeTarget, this);
                RectF hole = new RectF(b);
                if (overlay != null) {
                    // Padding grows the hole outwards: bounds (100, 220, 150, 270) with padding 10
                    // on every side become (90, 210, 160, 280).
                    hole.set(b.left - overlay.padLeft, b.top - overlay.padTop, b.right + overlay.padRight, b.bottom + overlay.padBottom);
                }
                if (overlay != null && overlay.type == OverlayBuilder.TYPE_CIRCLE) {
                    // The radius is half the larger side, so a 70 by 40 hole gets a radius of 35.
                    path.addCircle(hole.centerX(), hole.centerY(), Math.max(hole.width(), hole.height()) / 2, Path.Direction.CCW);
                } else {
                    // Without an overlay builder the hole is the target's exact bounds with square
                    // corners.
                    int radius = overlay != null ? overlay.radius : 0;
                    path.addRoundRect(hole, radius, radius, Path.Direction.CCW);
                }
            }
            canvas.drawPath(path, dimPaint);

            View pointerTarget = pointer != null && pointer.target != null ? pointer.target : target;
            if (pointer != null && pointerTarget != null) {
                float[] c = pointer.centre(boundsIn(pointerTarget, this));
                // Width and height come from setSize() and are 0 until it is called.
                canvas.drawOval(c[0] - pointer.width / 2f, c[1] - pointer.height / 2f,
                        c[0] + pointer.width / 2f, c[1] + pointer.height / 2f, pointerPaint);
            }
        }
    }
}
