/*
 * Looks up View's system UI flags and its setSystemUiVisibility method by reflection, once, at
 * class load. A failed lookup skips the lookups after it, leaving those flags 0. Because the
 * method is looked up last, any failure also makes setSystemUiVisibility do nothing.
 */
package com.calmelio.ctm.android.gui;

import android.view.View;

import java.lang.reflect.Method;

public class ViewHelper {
	
	public static int SYSTEM_UI_FLAG_HIDE_NAVIGATION, SYSTEM_UI_FLAG_LOW_PROFILE, SYSTEM_UI_FLAG_VISIBLE;

	private static Method setSystemUiVisibility;

	static {
		try {
			SYSTEM_UI_FLAG_HIDE_NAVIGATION = View.class.getDeclaredField("SYSTEM_UI_FLAG_HIDE_NAVIGATION").getInt(null);
			SYSTEM_UI_FLAG_LOW_PROFILE = View.class.getDeclaredField("SYSTEM_UI_FLAG_LOW_PROFILE").getInt(null);
			SYSTEM_UI_FLAG_VISIBLE = View.class.getDeclaredField("SYSTEM_UI_FLAG_VISIBLE").getInt(null);

			setSystemUiVisibility = View.class.getMethod("setSystemUiVisibility", int.class);
		} catch (Exception e) {
		}
	}

	private ViewHelper() { }

	public static void setSystemUiVisibility(View view, int visibility) {
		try {
			if (setSystemUiVisibility != null) {
				// Exceptions from the reflective call, including ones raised inside the method,
				// are swallowed.
				setSystemUiVisibility.invoke(view, visibility);
			}
		} catch (Exception e) {
		}
	}
}
