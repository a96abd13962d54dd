/*
 * Passes drawing, alpha, color filter, opacity and bounds to an inner Drawable, and does nothing
 * or returns zero when that drawable is null. Intrinsic width and height come from the inner
 * drawable's current bounds rather than its own intrinsic size, so both read 0 until setBounds has
 * been called.
 */
package app.core2;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

public class DrawableWrapper extends Drawable {
    private final Drawable drawable;

    public DrawableWrapper(Drawable drawable) {
        this.drawable = drawable;
    }

    protected Drawable getDrawable() {
        return this.drawable;
    }

    public void draw(Canvas canvas) {
        Drawable inner = getDrawable();
        if (inner != null) {
            inner.draw(canvas);
        }
    }

    public int getIntrinsicHeight() {
        Drawable inner = getDrawable();
        return inner != null ? inner.getBounds().height() : 0;
    }

    public int getIntrinsicWidth() {
        Drawable inner = getDrawable();
        return inner != null ? inner.getBounds().width() : 0;
    }

    public int getOpacity() {
        Drawable inner = getDrawable();
        if (inner != null) {
            return inner.getOpacity();
        }
        // With no inner drawable the result is 0, which is PixelFormat.UNKNOWN.
        return 0;
    }

    public void setAlpha(int alpha) {
        Drawable inner = getDrawable();
        if (inner != null) {
            inner.setAlpha(alpha);
        }
    }

    public void setBounds(int left, int top, int right, int bottom) {
        // The super call keeps the wrapper's own bounds in step, so getBounds on the wrapper
        // matches the inner drawable.
        super.setBounds(left, top, right, bottom);
        Drawable inner = getDrawable();
        if (inner != null) {
            inner.setBounds(left, top, right, bottom);
        }
    }

    public void setColorFilter(ColorFilter colorFilter) {
        Drawable inner = getDrawable();
        if (inner != null) {
            inner.setColorFilter(colorFilter);
        }
    }
}
