/*
 * Reads an optional sound name from the custom view attributes when constructed. Each click
 * listener set on this layout is wrapped so that, after the caller's listener runs,
 * AppUtils.playSoundResource is called with that name.
 */
package com.telvevel.logocore.utils.views;

import app.core2.AppUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import app.context.StyleAttrs;

/*************************************************************************************************
 *
 * The base RelativeLayout that plays its configured sound on click
 *
 *************************************************************************************************/
public class LRelativeLayout extends RelativeLayout
{
	public LRelativeLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		readAttributes(context, attrs);
	}
	
	/**
	 * Public, so it can be called again later, but only a non-null attribute set overwrites
	 * actionName.
	 */
	public void readAttributes(final Context context, final AttributeSet attrs)
	{
		if (attrs != null)
		{
			// Get Custom attributes
			final TypedArray a = context.obtainStyledAttributes(attrs, StyleAttrs.viewAttrs);
			actionName = a.getString(StyleAttrs.viewAttrsSound);
			a.recycle();
		}
	}
	
	@Override
	public void setOnClickListener(final OnClickListener listener)
	{
		super.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The listener runs first; the sound name is taken from the field as it is at
				// click time.
				listener.onClick(v);

                // Plays click sound
                AppUtils.playSoundResource(getContext(), actionName);
			}
		});
	}
	
	/**
	 * Null until readAttributes has run with non-null attrs.
	 */
	private String		actionName;
}
