package com.calmelio.ctm.android.client.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.TypedValue;

import com.calmelio.ctm.android.client.MobileApp;
import com.calmelio.ctm.android.gui.DisplayMetricsHelper;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class ActionBarHelper {
	
	/**
	 * Returns the action bar height in pixels. The height is resolved from the
	 * theme's actionBarSize attribute. If that yields nothing, a fallback is
	 * used: 56 dp on tablets, otherwise 40 dp in landscape and 48 dp in
	 * portrait orientation.
	 */

	@SuppressWarnings("deprecation")
	public static final int getActionBarHeight(Context context) {
		int height = 0;

		@SuppressWarnings("hiding")
		TypedValue tv = new TypedValue();
		context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
		// The resolved theme value is read back as a dimension so that it is converted to whole
		// pixels for the current display.
		TypedArray arr = context.obtainStyledAttributes(tv.data, new int[] { android.R.attr.actionBarSize });

		height = arr.getDimensionPixelSize(0, 0);
		arr.recycle();

		// A zero height means the theme gave no usable actionBarSize, so the fixed fallback sizes
		// are used.
		if (height == 0) {
			if (MobileApp.isRunningOnTablet()) {
				height = 56;
			}
			else {
				height = (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? 40 : 48;
			}

			// The fallback is in dp, so it is scaled by the display density; for example 48 dp at
			// density 1.5 gives 72 pixels, with the fractional part dropped by the compound
			// assignment.
			height *= new DisplayMetricsHelper(context).getDensity();
		}

		return height;
	}

	private ActionBarHelper() {
		// no instances
	}

}
