/*
 * Base for a rectangular area that is drawn and touched. It keeps its bounds, aspect ratio and
 * visibility, and calls the matching subclass hook after each change. setBounds and setPosition
 * are synchronized on the instance; setVisibility and the getters are not.
 */
package com.calmelio.ctm.android.call.gui;

public abstract class Plane implements Positionable, Renderable, Touchable {
    
    protected float m_boundsAspectRatio = 1.0f;
    
    protected int m_boundsX = 0;

    protected int m_boundsY = 0;

    protected int m_boundsWidth = 0;

    protected int m_boundsHeight = 0;

    protected boolean m_visible = false;
    
    public static double time() {
        // nanoTime divided by 1e9 gives monotonic seconds from an arbitrary origin, so only
        // differences between values have meaning.
        return System.nanoTime() / 1.0e9;
    }
    
    public boolean containsPoint(float x, float y) {
        // All four edges are inclusive, unlike the half-open PIP hit test in PipPlane.
        return (m_boundsX <= x && x <= m_boundsX + m_boundsWidth
                && m_boundsY <= y && y <= m_boundsY + m_boundsHeight);
    }
    
    public boolean isVisible() {
        return m_visible;
    }

    @Override
    public synchronized void setBounds(int x, int y, int width, int height) {
        // Set the new bounds
        m_boundsAspectRatio = (float) width / height; 
        m_boundsX = x;
        m_boundsY = y;
        m_boundsWidth = width;  
        m_boundsHeight = height;
        
        onBoundsChanged();
    }

    @Override
    public synchronized void setPosition(int x, int y) {
        // Set the new position
        m_boundsX = x;
        // Only the origin moves; size and aspect ratio stay as they were.
        m_boundsY = y;
        
        onPositionChanged();
    }

    public void setVisibility(boolean isVisible) {
        m_visible = isVisible;
        
        onVisibilityChanged();
    }
    
    protected abstract void onBoundsChanged();
    
    protected abstract void onPositionChanged();
    
    protected abstract void onVisibilityChanged();
}
