package com.dralevan.hocalwire.utils;

import android.content.Context;
import android.graphics.Typeface;

import com.dralevan.hocalwire.common.Logger;

import java.lang.reflect.Field;

/**
 * Replaces one of Typeface's default faces (DEFAULT, MONOSPACE, SERIF, SANS_SERIF) with a font from
 * the assets, so every view that uses it draws with the app's font.
 */
public class FontsOverride
{

	private static final String TAG = "FontsOverride";


	public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName)
	{
		try
		{
			Typeface font = Typeface.createFromAsset(context.getAssets(), fontAssetName);
			// The name must match one of Typeface's static fields exactly. A missing asset, an
			// unknown name or refused access is only logged, and the previous face stays.
			Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
			field.setAccessible(true);
			field.set(null, font);
		}
		catch (Exception e)
		{
			Logger.error(TAG, "Could not set " + staticTypefaceFieldName + " to " + fontAssetName + " : " + e);
		}
	}
}
