/*
 * Gesture and double-tap callbacks, plus onScrollEnded, which gets a finished scroll's first and
 * last events.
 */
package com.calmelio.ctm.android.call.gui;

import android.view.GestureDetector;
import android.view.MotionEvent;

public interface PlaneGestureListener extends GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener
{
	public void onScrollEnded(MotionEvent e1, MotionEvent e2);
}
