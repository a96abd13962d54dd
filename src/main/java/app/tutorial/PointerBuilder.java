package app.tutorial;

import android.graphics.Rect;
import android.view.View;

/**
 * Where the tutorial's pointer sits, relative to its target view: an offset in pixels from the
 * target's top-left corner, an absolute position on the screen, or a fraction of the target's size
 * measured from its top-left corner or (fraction end) from its bottom-right corner.
 */
public class PointerBuilder {
    private static final int OFFSET = 0, ABSOLUTE = 1, FRACTION_END = 2, FRACTION = 3;

    private int mode = OFFSET;
    private float x, y;
    /**
     * The pointer oval's size is in pixels. With zero, the pointer has no area.
     */
    int width, height;
    View target;

    public PointerBuilder setOffset(int x, int y) {
        return set(OFFSET, x, y);
    }

    public PointerBuilder setAbsolute(int x, int y) {
        return set(ABSOLUTE, x, y);
    }

    public PointerBuilder setFraction(float x, float y) {
        return set(FRACTION, x, y);
    }

    public PointerBuilder setFractionEnd(float x, float y) {
        return set(FRACTION_END, x, y);
    }

    public PointerBuilder setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public PointerBuilder setTarget(View target) {
        this.target = target;
        return this;
    }

    private PointerBuilder set(int mode, float x, float y) {
        this.mode = mode;
        this.x = x;
        this.y = y;
        return this;
    }

    /** The pointer's centre, given the target's bounds on the screen. */
    float[] centre(Rect bounds) {
        // Example with bounds (100,200)-(300,260): offset (10,5) gives (110,205); fraction
        // (0.5,0.5) gives (200,230); fraction end (0.25,0) gives (250,260).
        switch (mode) {
            case ABSOLUTE:
                // Absolute values are used as-is in the overlay view's coordinates, and the bounds
                // are ignored.
                return new float[]{x, y};
            case FRACTION:
                return new float[]{bounds.left + bounds.width() * x, bounds.top + bounds.height() * y};
            case FRACTION_END:
                return new float[]{bounds.right - bounds.width() * x, bounds.bottom - bounds.height() * y};
            default:
                return new float[]{bounds.left + x, bounds.top + y};
        }
    }
}
