/*
 * apply reads text size, text colour and background from a style in one obtainStyledAttributes
 * call and sets what it finds; applyBackground reads only the background. The Button and TextView
 * variants just call apply. Every method recycles its TypedArray in a finally block.
 */
package text;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Applies a style resource to a view in code: its background and, on text views, its text colour
 * and size.
 */
public final class TextAppearanceHelper {
    /**
     * The index each value is read at in apply follows this order: 0 text size, 1 text colour, 2
     * background, so reordering this array changes which value each read gets.
     */
    private static final int[] ATTRS = {android.R.attr.textSize, android.R.attr.textColor, android.R.attr.background};

    private TextAppearanceHelper() {
    }

    public static void apply(View view, int styleRes) {
        TypedArray a = view.getContext().obtainStyledAttributes(styleRes, ATTRS);
        try {
            Drawable background = a.getDrawable(2);
            // An attribute the style leaves unset changes nothing on the view.
            if (background != null) {
                view.setBackground(background);
            }
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                if (a.hasValue(1)) {
                    textView.setTextColor(a.getColorStateList(1));
                }
                if (a.hasValue(0)) {
                    // getDimensionPixelSize has already turned sp or dp into pixels, so the size
                    // is set in pixels to avoid scaling it twice.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimensionPixelSize(0, 0));
                }
            }
        } finally {
            a.recycle();
        }
    }

    /** Only the style's background. */
    public static void applyBackground(View view, int styleRes) {
        TypedArray a = view.getContext().obtainStyledAttributes(styleRes, new int[]{android.R.attr.background});
        try {
            Drawable background = a.getDrawable(0);
            if (background != null) {
                view.setBackground(background);
            }
        } finally {
            a.recycle();
        }
    }

    public static void applyButtonAppearance(Button button, int styleRes) {
        apply(button, styleRes);
    }

    public static void applyTextViewAppearance(TextView textView, int styleRes) {
        apply(textView, styleRes);
    }
}
