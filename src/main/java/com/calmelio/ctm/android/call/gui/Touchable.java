/*
 * Handles a timed touch event given the screen height and returns whether it was consumed.
 */
package com.calmelio.ctm.android.call.gui;

import android.view.MotionEvent;

public interface Touchable {

	boolean onTouchEvent(double t, MotionEvent event, int scrHeight);
	
}
