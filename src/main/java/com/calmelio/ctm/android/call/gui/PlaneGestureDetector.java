/*
 * Adapts the platform gesture detector to a plane whose y axis points up, and adds an
 * end-of-scroll callback. onTouchEvent flips y, feeds the detector, then restores the event. The
 * detector calls back into this class, which forwards each gesture to the PlaneGestureListener.
 * During a scroll, copies of its first and latest events are kept and passed to onScrollEnded when
 * the finger lifts.
 */
package com.calmelio.ctm.android.call.gui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class PlaneGestureDetector implements GestureDetector.OnGestureListener, Touchable
{
	public PlaneGestureDetector(Context context, PlaneGestureListener listener)
	{
		detector = new GestureDetector(context, this);
		detector.setOnDoubleTapListener(listener);
		this.listener = listener;
	}
	
	public void setIsLongpressEnabled(boolean isLongpressEnabled)
	{
		detector.setIsLongpressEnabled(isLongpressEnabled);
	}
	
	public boolean isLongpressEnabled()
	{
		return detector.isLongpressEnabled();
	}
	
	public boolean onTouchEvent(double time, MotionEvent event, int boundsHeight)
	{
		float x = event.getX();
		float y = event.getY();
		// Flip y so that, with boundsHeight 800, a touch at y 100 reaches the detector as 700.
		event.setLocation(x, boundsHeight - y);
		boolean retVal = detector.onTouchEvent(event);
		event.setLocation(x, y);
		
		if (scrollingInfo != null)
		{
			switch (event.getActionMasked())
			{
			case MotionEvent.ACTION_UP:
				// The detector has already handled this ACTION_UP, so a consumed fling in that
				// call has already cleared scrollingInfo and skips this branch.
				listener.onScrollEnded(scrollingInfo.event1, scrollingInfo.event2);
				scrollingInfo = null;
				break;
			case MotionEvent.ACTION_CANCEL:
				scrollingInfo = null;
				break;
			}
		}
		
		return retVal;
	}
	
	public boolean onDown(MotionEvent e)
	{
		return listener.onDown(e);
	}
	
	public void onShowPress(MotionEvent e)
	{
		listener.onShowPress(e);
	}
	
	public boolean onSingleTapUp(MotionEvent e)
	{
		return listener.onSingleTapUp(e);
	}
	
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		if (scrollingInfo == null)
		{
			scrollingInfo = new ScrollingInfo();
			scrollingInfo.event1 = MotionEvent.obtain(e1);
		}
		// obtain makes a copy that outlives this callback; only the latest second event is kept.
		scrollingInfo.event2 = MotionEvent.obtain(e2);
		
		return listener.onScroll(e1, e2, distanceX, distanceY);
	}
	
	public void onLongPress(MotionEvent e)
	{
		listener.onLongPress(e);
	}
	
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		boolean retVal = listener.onFling(e1, e2, velocityX, velocityY);
		// A consumed fling ends the scroll, so onScrollEnded is not called for it.
		if (retVal) scrollingInfo = null;
		return retVal;
	}
	
	final GestureDetector detector;
	final PlaneGestureListener listener;
	
	/** Temporary class used to hold references on MotionEvents during the scrolling operation. */
	class ScrollingInfo
	{
		MotionEvent event1;
		MotionEvent event2;
	}
	
	volatile ScrollingInfo scrollingInfo;
}
