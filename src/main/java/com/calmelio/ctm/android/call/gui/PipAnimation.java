/*
 * Moves a point along a quadratic Bézier curve from p0, pulled toward control point p1, ending at
 * p2, over a duration that starts at a given time. Callers poll getPosition with the current time
 * and then check isComplete. Before the start time it returns p0. Once the duration has passed it
 * returns p2 and marks itself complete.
 */
package com.calmelio.ctm.android.call.gui;

import android.graphics.Point;

public class PipAnimation {
    
    private double m_duration;
    
    private double m_time;
    
    private Point m_p0;
    
    private Point m_p1;
    
    private Point m_p2;
    
    /**
     * Set only by getPosition, on the first call at or after start time plus duration.
     */
    private boolean m_isComplete = false;
    
    public PipAnimation(double duration, double time, Point p0, Point p1, Point p2) {
        m_duration = duration;
        m_time = time;
        m_p0 = p0;
        m_p1 = p1;
        m_p2 = p2;
    }
    
    public boolean isComplete() {
        return m_isComplete;
    }
    
    public Point getPosition(double time) {
        double dTime = time - m_time;
        Point p = m_p0;
        
        if(dTime < 0.0) {
            // animation delay
        } else if(dTime < m_duration) {
            // animation progress
            float t = (float) (dTime / m_duration);
            p = solveQuadCurve(t);
            
        } else {
            // animation complete
            m_isComplete = true;
            p = m_p2;
        }

        return p;
    }
    
    private Point solveQuadCurve(float t) {
        // These Bernstein weights always sum to 1. At t=0.5 they are 0.25, 0.5 and 0.25, so p0
        // (0,0), p1 (100,0) and p2 (100,100) give (75,25).
        float p0 = (1.0f - t) * (1.0f - t);
        float p1 = (1.0f - t) * t * 2.0f;
        float p2 = t * t;        
        
        int x = Math.round(p0 * m_p0.x + p1 * m_p1.x + p2 * m_p2.x);
        int y = Math.round(p0 * m_p0.y + p1 * m_p1.y + p2 * m_p2.y);
        
        return new Point(x, y);
    }
}
