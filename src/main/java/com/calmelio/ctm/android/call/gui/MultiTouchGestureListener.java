package com.calmelio.ctm.android.call.gui;

/**
 * Coordinates are in view space with Y measured up from the bottom; time is in seconds as a
 * double.
 */
public interface MultiTouchGestureListener {

    public boolean onTouchDown(double time, float viewX, float viewY);

    public void onTouchMove(double time, float viewX, float viewY);

    public void onTouchUp(double time, float clickX, float clickY);
    
    public void onTouchCancel(double time);
    
    /**
     * This hack is needed to resolve the problem of updating coordinates after changing the active
     * pointer on pointer up. 
     */
    public void onTouchTransfer(double time, float viewDx, float viewDy);
    
    public void onTouchScaleBegan(double time);
    
    public void onTouchScaleChanged(double time, float scale);
    
    public void onTouchScaleEnded(double time);
}
