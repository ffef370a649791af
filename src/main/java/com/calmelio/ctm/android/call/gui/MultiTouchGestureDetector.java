/*
 * Turns Android MotionEvents into MultiTouchGestureListener calls. One tracked active pointer
 * drives down, move and up. An optional second pointer drives a pinch scale, measured against the
 * distance between the two fingers when the second one touched down. The two pointer ids and that
 * starting distance are kept between events, and ACTION_DOWN must come first because it sets the
 * active id. When the active finger lifts while another stays down, the active role passes to a
 * remaining pointer and the listener gets the offset between them, so the tracked point does not
 * jump.
 */
package com.calmelio.ctm.android.call.gui;

import android.view.MotionEvent;

public class MultiTouchGestureDetector implements Touchable {
    
    /**
     * -1 marks "no pointer"; Android pointer ids are never negative.
     */
    private static final int INVALID_POINTER_ID = -1;
    
    private MultiTouchGestureListener m_listener;
    
    private int m_activePointerId = INVALID_POINTER_ID;
    
    private int m_secondPointerId = INVALID_POINTER_ID;
    
    /**
     * Pixel distance between the two pointers when the pinch began; this is the denominator for
     * every later scale value.
     */
    private float m_hypot;
    
    public MultiTouchGestureDetector(MultiTouchGestureListener listener) {
        m_listener = listener;
    }

    @Override
    public boolean onTouchEvent(double time, MotionEvent event, int viewBoundsHeight) {
        // Only ACTION_DOWN can change this; every other action reports the event as consumed.
        boolean rc = true;
        
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN: {
            int pi = event.getActionIndex();
            
            // Remember where we started
            float pointerX = event.getX(pi);
            // viewBoundsHeight - y turns Android's top-down Y into a bottom-up Y for the listener;
            // e.g. height 1000 and y 200 give 800.
            float pointerY = event.getY(pi);
            
            // Save the active pointer 
            m_activePointerId = event.getPointerId(pi);
            // A new gesture discards any pinch left over from the previous one.
            m_secondPointerId = INVALID_POINTER_ID;
            
            // Notify the listener
            rc = m_listener.onTouchDown(time, pointerX, (viewBoundsHeight - pointerY));
            
            break;  
        }
            
        case MotionEvent.ACTION_MOVE: {
            // Pointer indices shift as fingers come and go, but ids do not, so the saved id is
            // mapped to this event's index.
            int pi = event.findPointerIndex(m_activePointerId);
            
            // Get the pointer location
            float pointerX = event.getX(pi);
            float pointerY = event.getY(pi);
            
            // The scale update is sent before the move for the same event.
            if(m_secondPointerId != INVALID_POINTER_ID) {
                int si = event.findPointerIndex(m_secondPointerId);
                float p2X = event.getX(si);
                float p2Y = event.getY(si);
                
                float hypot = (float) Math.hypot(p2X - pointerX, p2Y - pointerY);
                
                // The scale is relative to the pinch start, not to the previous move; e.g. a start
                // distance of 200 and a current distance of 300 give 1.5.
                float scale = hypot / m_hypot;
                
                // Notify listener
                m_listener.onTouchScaleChanged(time, scale);
            }
            
            // Notify the listener
            m_listener.onTouchMove(time, pointerX, (viewBoundsHeight - pointerY));
            
            break;
        }
            
        case MotionEvent.ACTION_UP: {
            int pi = event.findPointerIndex(m_activePointerId);
            
            // Get the pointer location
            float pointerX = event.getX(pi);
            float pointerY = event.getY(pi);
            
            // A pinch still open when the last finger lifts is closed first, so the listener sees
            // ScaleEnded before Up.
            if(m_secondPointerId != INVALID_POINTER_ID) {
                m_secondPointerId = INVALID_POINTER_ID;
                
                m_listener.onTouchScaleEnded(time);
            }
            
            // Notify the listener
            m_listener.onTouchUp(time, pointerX, (viewBoundsHeight - pointerY));
            
            break;
        }
            
        // Pointer ids are left as they are; the next ACTION_DOWN resets both.
        case MotionEvent.ACTION_CANCEL: {
            // Notify the listener
            m_listener.onTouchCancel(time);
            
            break;
        }
        
        case MotionEvent.ACTION_POINTER_DOWN: {
            // Only the first extra finger starts a pinch; third and later fingers are ignored
            // while one is running.
            if(m_secondPointerId == INVALID_POINTER_ID) {
                int si = event.getActionIndex();
                int pi = event.findPointerIndex(m_activePointerId);
                
                float p1X = event.getX(si);
                float p1Y = event.getY(si);
                float p0X = event.getX(pi);
                float p0Y = event.getY(pi);
                
                // The distance is taken in raw view coordinates, so the Y flip makes no difference
                // to it.
                m_hypot = (float) Math.hypot(p1X - p0X, p1Y - p0Y);
                m_secondPointerId = event.getPointerId(si);
                
                m_listener.onTouchScaleBegan(time);
            }
            break;
        }
        
        case MotionEvent.ACTION_POINTER_UP: {
            int pi = event.getActionIndex();
            int pointerId = event.getPointerId(pi);
            
            // If the active pointer went up
            if(m_activePointerId == pointerId) {
                // Pick another active pointer
                int newPi = (pi == 0 ? 1 : 0);
                
                // Get the new pointer location
                float newPointerX = event.getX(newPi);
                float newPointerY = event.getY(newPi);
                
                // Offset the current pointer
                float pointerX = event.getX(pi);
                float pointerY = event.getY(pi);
                // This is the offset from the old active finger to the new one. dy is negated at
                // the call to match the flipped Y axis; e.g. old (100,500) and new (300,400) send
                // (200,100).
                float dx = newPointerX - pointerX;
                float dy = newPointerY - pointerY;
                
                // Save the new active pointer 
                m_activePointerId = event.getPointerId(newPi);
                
                // Notify listener
                m_listener.onTouchTransfer(time, dx, -dy);
            }
            
            // If the scaling pointer went up or became the active pointer
            if(m_secondPointerId == pointerId || m_secondPointerId == m_activePointerId) {
                m_secondPointerId = INVALID_POINTER_ID;
                
                m_listener.onTouchScaleEnded(time);
            }
            
            break;
        }

        // Other actions, such as hover or outside events, are ignored and reported as consumed.
        default:
            break;
        }
        
        return rc;
    }
}
