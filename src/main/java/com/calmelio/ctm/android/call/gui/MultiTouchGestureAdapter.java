/*
 * Supplies an empty implementation of every MultiTouchGestureListener callback, so a subclass
 * overrides only the events it cares about.
 */
package com.calmelio.ctm.android.call.gui;

public class MultiTouchGestureAdapter implements MultiTouchGestureListener {

    @Override
    public boolean onTouchDown(double time, float viewX, float viewY) {
        // Returning false declines the gesture; MultiTouchGestureDetector hands this back as its
        // onTouchEvent result for ACTION_DOWN.
        return false;
    }
    
    @Override
    public void onTouchMove(double time, float viewX, float viewY) {
    }
    
    @Override
    public void onTouchUp(double time, float viewX, float viewY) {
    }

    @Override
    public void onTouchCancel(double time) {
    }
    
    @Override
    public void onTouchTransfer(double time, float viewDx, float viewDy) {
    }
    
    @Override
    public void onTouchScaleBegan(double time) {
    }
    
    @Override
    public void onTouchScaleChanged(double time, float scale) {
    }
    
    @Override
    public void onTouchScaleEnded(double time) {
    }
}
