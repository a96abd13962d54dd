package styling;

import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import text.TextAppearanceHelper;

/**
 * Applies the text appearance a layout gives one of the L* views (android:textAppearance) as a
 * whole style: background, text colour and size.
 */
public class ViewStyler {
    private final View view;

    private ViewStyler(View view) {
        this.view = view;
    }

    public static ViewStyler of(View view) {
        return new ViewStyler(view);
    }

    public void apply(AttributeSet attrs) {
        // With no attribute set, as for a view built in code, nothing is applied.
        if (attrs == null) {
            return;
        }
        // Only android:textAppearance given on the view itself is read.
        TypedArray a = view.getContext().obtainStyledAttributes(attrs, new int[]{android.R.attr.textAppearance});
        try {
            int styleRes = a.getResourceId(0, 0);
            // 0 means no appearance was given.
            if (styleRes != 0) {
                TextAppearanceHelper.apply(view, styleRes);
            }
        } finally {
            // Recycled in finally so the TypedArray is returned even if applying throws.
            a.recycle();
        }
    }
}
