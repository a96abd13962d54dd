package app.tutorial;

import android.view.View;

/**
 * What the tutorial overlay dims and where it leaves a hole: the target view, grown by the padding,
 * as a rounded rectangle (type 0) or a circle (type 1).
 */
public class OverlayBuilder {
    public static final int TYPE_RECTANGLE = 0;
    public static final int TYPE_CIRCLE = 1;

    /**
     * TutorialOverlay's view reads these package-private fields at draw time, so changes show at
     * the next redraw.
     */
    int type = TYPE_RECTANGLE;
    /**
     * The corner radius in pixels applies to the rectangle only; the circle ignores it.
     */
    int radius;
    int padLeft, padTop, padRight, padBottom;
    View target;
    /** A colour resource id; 0 keeps the default dim colour. */
    int backgroundColorRes;

    public OverlayBuilder setType(int type) {
        this.type = type;
        return this;
    }

    public OverlayBuilder setRadius(int radius) {
        this.radius = radius;
        return this;
    }

    /**
     * Padding grows the hole around the target, and negative values shrink it. Example: a 100x40
     * target with 8 on every side gives a 116x56 hole.
     */
    public OverlayBuilder setPadding(int left, int top, int right, int bottom) {
        padLeft = left;
        padTop = top;
        padRight = right;
        padBottom = bottom;
        return this;
    }

    public OverlayBuilder setTarget(View target) {
        this.target = target;
        return this;
    }

    /** The dim colour, given as a colour resource id. */
    public OverlayBuilder setBackgroundColor(int colorRes) {
        this.backgroundColorRes = colorRes;
        return this;
    }
}
