/*
 * Extends Android's SimpleOnGestureListener with an empty onScrollEnded, so subclasses override
 * only what they need.
 */
package com.calmelio.ctm.android.call.gui;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class PlaneGestureAdapter extends GestureDetector.SimpleOnGestureListener implements PlaneGestureListener {
    
    @Override
    public void onScrollEnded(MotionEvent e1, MotionEvent e2) {
    }
}
