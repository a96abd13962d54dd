/*
 * Holds a key's pixel size, margins and text size, and turns them into RelativeLayout params with
 * margin_h on the left and right and margin_v on the top and bottom.
 */
package com.telvevel.logocore.models.keyboard;

import android.widget.RelativeLayout;

public class KeyDimensions {

    public int width, height, margin_h, margin_v, spacing_h, text_size;

    public RelativeLayout.LayoutParams toLayoutParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);

        if (margin_h > 0 || margin_v > 0) {
            params.setMargins(margin_h, margin_v, margin_h, margin_v);
        }

        return params;
    }

}
