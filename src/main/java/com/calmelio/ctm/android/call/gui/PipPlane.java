/*
 * Adds a draggable, pinch-resizable picture-in-picture child to a Plane. Touch events go first to
 * a nested PipPlane's own PIP, then to this plane's MultiTouchGestureDetector. Its listener drags
 * the PIP, rescales it, and on release animates it to the corner where the throw would land.
 * Position, size, corner and the running PipAnimation are fields guarded by the instance lock.
 * updatePipAnimation must be called repeatedly with the current time to advance the animation and
 * push each position to the child. Y grows upward, so the minimum Y is the bottom edge.
 */
package com.calmelio.ctm.android.call.gui;

import android.graphics.Point;
import android.view.MotionEvent;

public abstract class PipPlane extends Plane {
    
    public static enum Corner {
        NW,
        NE,
        SE,
        SW
    }
    
    /**
     * Measured in the same time units as event times. It also turns release velocity into a throw
     * distance in animatePipPosition.
     */
    protected final double m_pipAnimationDuration = 0.5;
    
    protected PipAnimation m_pipAnimation = null;

    protected int m_pipX = 0;

    protected int m_pipY = 0;

    protected float m_pipAspectRatio = 16.0f / 9.0f;
    
    protected int m_pipMinWidth = 256;
    
    protected int m_pipMaxWidth = 256;
    
    /**
     * The width the user last pinched to. It stays MAX_VALUE until a pinch, so the four-argument
     * setPipSize clamps it to the maximum width.
     */
    protected int m_pipPrefWidth = Integer.MAX_VALUE;
    
    protected int m_pipWidth = 256;

    protected int m_pipHeight = 144;

    protected int m_pipMargin = 20;
    
    /**
     * The top inset lowers the highest allowed Y, and the bottom inset raises the lowest; both
     * keep the PIP clear of those bands.
     */
    protected int m_pipInsetTop = 0;
    
    protected int m_pipInsetBottom = 0;
    
    private MultiTouchGestureDetector m_pipGestureDetector;
    
    private MultiTouchGestureListener m_pipGestureListener = new MultiTouchGestureListener() {

        // Offset of the finger from the PIP origin at touch down, so the grabbed spot stays under
        // the finger while dragging.
        private int m_pipDownX;

        private int m_pipDownY;
        
        // The grab offset and width captured at pinch start; every scale step is computed from
        // these, not from the previous step.
        private int m_pipScaleX;
        
        private int m_pipScaleY;
        
        private int m_pipScaleWidth;

        private VelocityDetector m_velocityDetector = new VelocityDetector();

        @Override
        public boolean onTouchDown(double time, float viewX, float viewY) {
            boolean rc = false;
            int x = (int) viewX;
            int y = (int) viewY;
            
            // A half-open hit test against the PIP rectangle; a touch outside it returns false and
            // the gesture is not taken.
            if(m_pipX <= x && x < (m_pipX + m_pipWidth) && m_pipY <= y && y < (m_pipY + m_pipHeight)) {
                m_pipDownX = x - m_pipX;
                m_pipDownY = y - m_pipY;
                rc = true;
                
                // PIP captured
                m_velocityDetector.onTouchDown(time, viewX, viewY);
                // Catching the PIP drops any running animation so it does not fight the drag.
                cancelPipAnimation();
            }
            
            return rc;
        }

        @Override
        public void onTouchMove(double time, float viewX, float viewY) {
            m_velocityDetector.onTouchMove(time, viewX, viewY);
            
            // The new origin is the finger position minus the grab offset; dragPipPosition clamps
            // it to the allowed area.
            int pipDragX = (int) viewX - m_pipDownX;
            int pipDragY = (int) viewY - m_pipDownY;
            
            dragPipPosition(pipDragX, pipDragY);
        }

        @Override
        public void onTouchUp(double time, float viewX, float viewY) {
            m_velocityDetector.onTouchUp(time, viewX, viewY);
            
            int pipDragX = (int) viewX - m_pipDownX;
            int pipDragY = (int) viewY - m_pipDownY;
            
            // Velocities are truncated to whole pixels per time unit before shaping the throw.
            int pipVelocityX = (int) m_velocityDetector.getVelocityX();
            int pipVelocityY = (int) m_velocityDetector.getVelocityY();
            
            animatePipPosition(time, pipDragX, pipDragY, pipVelocityX, pipVelocityY);
        }
        
        @Override
        public void onTouchCancel(double time) {
            // With the current spot as the target and no velocity, the PIP just settles into the
            // corner nearest its position.
            animatePipPosition(time, m_pipX, m_pipY, 0, 0);
        }
        
        @Override
        public void onTouchTransfer(double time, float viewDx, float viewDy) {
            // The new finger sits dx away from the old one, so adding dx to the grab offset keeps
            // the PIP still under the new finger.
            m_pipDownX += viewDx;
            m_pipDownY += viewDy;
            m_velocityDetector.onTouchTransfer(time, viewDx, viewDy);
        }
        
        @Override
        public void onTouchScaleBegan(double time) {
            m_pipScaleX = m_pipDownX;
            m_pipScaleY = m_pipDownY;
            m_pipScaleWidth = m_pipWidth;
        }
        
        @Override
        public void onTouchScaleChanged(double time, float scale) {
            // The width is rescaled from the pinch-start width and then clamped; the result is
            // kept as the preferred width for later size changes.
            setPipSize(Math.round(m_pipScaleWidth * scale));
            m_pipPrefWidth = m_pipWidth;
            
            // The grab offset scales by the same ratio so the same relative spot stays under the
            // finger; e.g. width 256 to 384 is 1.5, so (128,72) becomes (192,108).
            float offsetScale = (float) m_pipWidth / m_pipScaleWidth;
            m_pipDownX = Math.round(m_pipScaleX * offsetScale);
            m_pipDownY = Math.round(m_pipScaleY * offsetScale);
            
            // This pushes the new size at the current origin; the next move applies the rescaled
            // offset to the position.
            updatePipBounds();
        }
        
        @Override
        public void onTouchScaleEnded(double time) {
        }
    };
    
    private Corner m_pipCorner = Corner.SE;
    
    public PipPlane() {
        m_pipGestureDetector = new MultiTouchGestureDetector(m_pipGestureListener);
    }
    
    protected Touchable onPipTouchEvent(double time, MotionEvent event, int viewBoundsHeight) {
        Touchable rc = null;
        
        // Without a PIP this returns null and the event is not taken.
        if(m_pip != null) {
            // Forward event to PIP
            if(m_pip instanceof PipPlane) {
                PipPlane pip = (PipPlane) m_pip;
                rc = pip.onPipTouchEvent(time, event, viewBoundsHeight);
            }
            
            // The nested PIP gets first chance, and when it claims the event this detector never
            // sees it. For actions other than ACTION_DOWN, the detector reports true, so it is
            // returned.
            if(rc == null && m_pipGestureDetector.onTouchEvent(time, event, viewBoundsHeight)) {
                rc = m_pipGestureDetector;
            }
        }
        
        return rc;
    }

    private Positionable m_pip = null;
    
    protected synchronized void setPip(Positionable pip) {
        // The old child is told it has left PIP mode before the new one is told it has entered it.
        if(m_pip instanceof VideoPlane) {
            VideoPlane videoPlane = (VideoPlane) m_pip;
            videoPlane.setRunningInPip(false);
        }
        
        if(pip instanceof VideoPlane) {
            VideoPlane videoPlane = (VideoPlane) pip;
            videoPlane.setRunningInPip(true);
        }
        
        m_pip = pip;
    }
    
    protected synchronized void setPipSize(float aspectRatio, int minWidth, int maxWidth, int margin) {
        m_pipAspectRatio = aspectRatio;
        m_pipMinWidth = minWidth;
        m_pipMaxWidth = maxWidth;
        m_pipMargin = margin;
        setPipSize(m_pipPrefWidth);
    }
    
    protected synchronized void setPipSize(int width) {
        // Width is clamped to [min, max] and height follows the aspect ratio; e.g. min 128, max
        // 512, width 600 and 16:9 give 512 by 288.
        m_pipWidth = Math.max(m_pipMinWidth, Math.min(m_pipMaxWidth, width));
        m_pipHeight = Math.round(m_pipWidth / m_pipAspectRatio);
    }
    
    protected synchronized void setPipCorner(Corner corner) {
        m_pipCorner = corner;
    }
    
    protected synchronized void setPipCorner(int x, int y) {
        // The corner is chosen by which half of the allowed range the origin falls in; a Y below
        // the middle means a bottom corner.
        boolean isLeft = x < getPipMidX();
        boolean isBottom = y < getPipMidY();
        
        if(isBottom) {
            m_pipCorner = isLeft ? Corner.SW : Corner.SE;
        } else {
            m_pipCorner = isLeft ? Corner.NW : Corner.NE;
        }
    }
    
    protected synchronized void setPipPosition() {
        m_pipAnimation = null;
        // Starts from SW at the minimum X and Y; east corners move X to the maximum and north
        // corners move Y to the maximum. Any animation is dropped.
        m_pipX = getPipMinX();
        m_pipY = getPipMinY();
                        
        if(m_pipCorner == Corner.NE || m_pipCorner == Corner.SE) {
            m_pipX = getPipMaxX();
        }
            
        if(m_pipCorner == Corner.NE || m_pipCorner == Corner.NW) {
            m_pipY = getPipMaxY();
        }
    }
    
    public synchronized void setPipInsetTop(int inset) {
        if(m_pipInsetTop != inset) {
            m_pipInsetTop = inset;
            
            // Only a PIP in a corner on the changed edge is moved.
            if(m_pipCorner == Corner.NE || m_pipCorner == Corner.NW) {
                setPipPosition();
                updatePipPosition();
            }
        }
    }
    
    public synchronized void setPipInsetBottom(int inset) {
        if(m_pipInsetBottom != inset) {
            m_pipInsetBottom = inset;
            
            if(m_pipCorner == Corner.SE || m_pipCorner == Corner.SW) {
                setPipPosition();
                updatePipPosition();
            }
        }
    }
    
    private int getPipMinX() {
        return m_boundsX + m_pipMargin;
    }
    
    private int getPipMinY() {
        return m_boundsY + m_pipMargin + m_pipInsetBottom;
    }
    
    private int getPipMidX() {
        return m_boundsX + (m_boundsWidth - m_pipWidth) / 2;
    }
    
    private int getPipMidY() {
        // This is halfway between getPipMinY and getPipMaxY; the margins cancel, as they do for
        // getPipMidX.
        return m_boundsY + (m_boundsHeight - m_pipHeight - m_pipInsetTop + m_pipInsetBottom) / 2;
    }
    
    private int getPipMaxX() {
        return m_boundsX + m_boundsWidth - m_pipWidth - m_pipMargin;
    }
    
    private int getPipMaxY() {
        return m_boundsY + m_boundsHeight - m_pipHeight - m_pipMargin - m_pipInsetTop;
    }
    
    protected synchronized void dragPipPosition(int x, int y) {
        // Get the allowed limits
        int minX = getPipMinX();
        int minY = getPipMinY();
        int maxX = getPipMaxX();
        int maxY = getPipMaxY();

        // Move the PIP
        m_pipX = Math.max(minX, Math.min(x, maxX));
        m_pipY = Math.max(minY, Math.min(y, maxY));

        // Update the position in the renderer
        updatePipPosition();
    }
    
    protected synchronized void animatePipPosition(double time, int pipDragX, int pipDragY, float pipVelocityX, float pipVelocityY) {
        int minX = getPipMinX();
        int minY = getPipMinY();
        int maxX = getPipMaxX();
        int maxY = getPipMaxY();
        
        // Estimate the curve midpoint
        pipVelocityX *= m_pipAnimationDuration;
        pipVelocityY *= m_pipAnimationDuration;
        
        // Limit the drag
        float absPipVelocityX = Math.abs(pipVelocityX);
        float absPipVelocityY = Math.abs(pipVelocityY);
        
        // The throw is shrunk along its dominant axis to fit the allowed span while keeping its
        // direction; e.g. a span of 600 and a throw of (1000,400) give a scale of 0.6 and
        // (600,240).
        if(absPipVelocityX > absPipVelocityY) {
            float maxPipVelocityX =  maxX - minX;
            if(maxPipVelocityX < absPipVelocityX) {
                float scale = maxPipVelocityX / absPipVelocityX;
                pipVelocityX *= scale;
                pipVelocityY *= scale;
            }
        } else {
            float maxPipVelocityY =  maxY - minY;
            if(maxPipVelocityY < absPipVelocityY) {
                float scale = maxPipVelocityY / absPipVelocityY;
                pipVelocityX *= scale;
                pipVelocityY *= scale;
            }
        }
        
        // Animate to the corner
        Point p0 = new Point(m_pipX, m_pipY);
        // p1, the clamped end point of the throw, both bends the curve and picks the corner.
        Point p1 = new Point(Math.max(minX, Math.min(pipDragX + (int) pipVelocityX,  maxX)),
                             Math.max(minY, Math.min(pipDragY + (int) pipVelocityY,  maxY)));
        
        // Set the corner
        setPipCorner(p1.x, p1.y);
        // This sets m_pipX/Y to the target corner at once, but the child is not moved until
        // updatePipAnimation applies the curve position.
        setPipPosition();
        Point p2 = new Point(m_pipX, m_pipY);
        
        // Start the animation
        m_pipAnimation = new PipAnimation(m_pipAnimationDuration, time, p0, p1, p2);
    }
    
    protected synchronized void cancelPipAnimation() {
        m_pipAnimation = null;
    }
    
    protected synchronized void updatePipAnimation(double time) {
        if(m_pipAnimation != null) {
            // The child is moved only here. The animation is dropped once complete, so the final
            // p2 position is applied exactly once.
            Point p = m_pipAnimation.getPosition(time);
            m_pipX = p.x;
            m_pipY = p.y;
            
            if(m_pipAnimation.isComplete()) {
                // Stop the PIP animation
                m_pipAnimation = null;
            }
            
            updatePipPosition();
        }
    }
    
    protected synchronized void updatePipPosition() {
        if(m_pip != null) {
            m_pip.setPosition(m_pipX, m_pipY);
        }
    }
    
    protected synchronized void updatePipBounds() {
        if(m_pip != null) {
            // Unlike updatePipPosition, this also sends the current width and height to the child.
            m_pip.setBounds(m_pipX, m_pipY, m_pipWidth, m_pipHeight);
        }
    }
}
