/*
 * Sets a view's background through whichever setter the running Android version provides, choosing
 * by SDK level at runtime.
 */
package com.dratevex.mobile.android.Managers;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

/**
 * Calls whose API changed between Android versions.
 */
public class DeprecationManager
{
	/**
	 * Null removes the background.
	 */
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void setViewBackground(View view, Drawable background)
	{
		// setBackground exists only from Jelly Bean on, so older devices must take the deprecated
		// setter instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(background);
		} else {
			view.setBackgroundDrawable(background);
		}
	}
}
