/*
 * Wraps each click listener set on this image button. After the caller's listener runs, a tap
 * sound plays unless the config reports multiplayer mode as active.
 */
package com.telvevel.logocore.utils.views;

import app.core.SoundManager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.telvevel.logocore.models.config.ConfigManager;

import app.context.AnalyticsEvents;

/*************************************************************************************************
 * 
 * The base ImageButton that reports a tap after each click outside multiplayer mode
 * 
 *************************************************************************************************/

public class LImageButton extends ImageButton
{
	public LImageButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	public void setOnClickListener(final OnClickListener listener)
	{
		super.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				listener.onClick(v);
				// The multiplayer check is made on each click, not when the listener is set.
				if(!ConfigManager.getInstance().isMultiplayerModeActive()) SoundManager.getInstance().play(AnalyticsEvents.buttonTap);
			}
		});
	}
}
