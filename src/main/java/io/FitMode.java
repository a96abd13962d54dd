/*
 * Maps an ImageView's scale type to a fit mode: the four FIT_ scale types and CENTER_INSIDE give
 * FIT_INSIDE, and every other scale type gives CROP.
 */
package io;

import android.widget.ImageView;

public enum FitMode
{
    FIT_INSIDE,
    CROP;

    public static FitMode fromImageView(ImageView ivw)
    {
        switch (ivw.getScaleType())
        {
            case FIT_CENTER:
            case FIT_XY:
            case FIT_START:
            case FIT_END:
            case CENTER_INSIDE:
                return FIT_INSIDE;
                
            default:
                return CROP;
        }
    }

}
