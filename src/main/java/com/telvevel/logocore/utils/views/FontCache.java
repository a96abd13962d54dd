/*
 * Loads typefaces from app assets and keeps them in a static Hashtable keyed by asset path. A
 * failed load returns null and is not stored, so the next call retries it.
 */
package com.telvevel.logocore.utils.views;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

abstract class FontCache
{
	private static Hashtable<String, Typeface>	typefaces	= new Hashtable<String, Typeface>();
	
	public static Typeface loadTypeface(String assetName, Context context)
	{
		Typeface tf = typefaces.get(assetName);
		
		if (tf == null)
		{
			try
			{
				tf = Typeface.createFromAsset(context.getAssets(), assetName);
			}
			catch (Exception e)
			{
				return null;
			}
			
			typefaces.put(assetName, tf);
		}
		
		return tf;
	}
}
