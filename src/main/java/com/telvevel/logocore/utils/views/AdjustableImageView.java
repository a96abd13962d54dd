/*
 * Sizes an ImageView from its drawable's aspect ratio when exactly one side is fixed. onMeasure
 * runs this only when a drawable is present and the local adjustViewBounds flag, kept by
 * setAdjustViewBounds, is set. It derives the free side from the fixed one. When hasDelayingParent
 * finds an ancestor that delays child pressed state, the derived size is used as is. Otherwise it
 * is capped by the measure spec's size. Every other case, including both sides fixed, falls back
 * to the base measurement.
 */
package com.telvevel.logocore.utils.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

public class AdjustableImageView extends ImageView {

	public AdjustableImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onMeasure(int widthSpec, int heightSpec)
	{
		final Drawable d = getDrawable();
		if (d == null)
		{
			super.onMeasure(widthSpec, heightSpec);
			return;
		}

		if (this.adjustViewBounds)
		{
			final int dw = d.getIntrinsicWidth();
			final int dh = d.getIntrinsicHeight();

			final int heightSize = MeasureSpec.getSize(heightSpec);
			final int widthSize = MeasureSpec.getSize(widthSpec);

			// Fixed height
			if (MeasureSpec.EXACTLY == MeasureSpec.getMode(heightSpec)
					&& MeasureSpec.EXACTLY != MeasureSpec.getMode(widthSpec))
			{
				// Width scales with the drawable's ratio, e.g. heightSize 300 with a 200x100
				// drawable gives 300*200/100 = 600.
				final int width = (heightSize * dw) / dh;
				if (hasDelayingParent())
				{
					setMeasuredDimension(width, heightSize);
				}
				else
				{
					// Outside a delaying parent, the derived width is capped at the offered
					// widthSize.
					setMeasuredDimension(Math.min(width, widthSize), Math.min(
							heightSize, heightSize));
				}
			}
			// Fixed width
			else if (MeasureSpec.EXACTLY == MeasureSpec
					.getMode(widthSpec)
					&& MeasureSpec.EXACTLY != MeasureSpec.getMode(heightSpec))
			{
				// Height scales with the drawable's ratio, e.g. widthSize 300 with a 200x100
				// drawable gives 300*100/200 = 150.
				final int height = (widthSize * dh) / dw;
				if (hasDelayingParent())
				{
					setMeasuredDimension(widthSize, height);
				}
				else
				{
					setMeasuredDimension(Math.min(widthSize, widthSize),
							Math.min(height, heightSize));
				}
			}
			else
			{
				super.onMeasure(widthSpec, heightSpec);
			}
		}
		else
		{
			super.onMeasure(widthSpec, heightSpec);
		}
	}
	
	@Override
	public void setAdjustViewBounds(boolean adjustViewBounds)
	{
		this.adjustViewBounds = adjustViewBounds;
		super.setAdjustViewBounds(adjustViewBounds);
	}
	
    /**
     * Walks up the ancestor chain, stopping at the first parent that is not a ViewGroup.
     */
    private boolean hasDelayingParent()
    {
        // Find a delaying parent
        ViewParent parent = getParent();
        while (null != parent && parent instanceof ViewGroup)
        {
            if (((ViewGroup) parent).shouldDelayChildPressedState())
            {
                return true;
            }
            parent = parent.getParent();
        }

        return false;
    }
	
	/**
	 * Written only by setAdjustViewBounds and read only by onMeasure.
	 */
	boolean		adjustViewBounds;
}
