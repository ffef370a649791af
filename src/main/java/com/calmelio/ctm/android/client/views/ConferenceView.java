/*
 * Hosts the conference layout. An optional interceptor can take over touch gestures, and a
 * listener hears about each layout pass. onInterceptTouchEvent decides per event whether the
 * interceptor claims it and stores the answer in isTouchEventIntercepted. onTouchEvent reads that
 * flag to send the event either to the interceptor or to the default handling.
 */
package com.calmelio.ctm.android.client.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.calmelio.ctm.android.call.gui.PlaneViewGroup;

public class ConferenceView extends PlaneViewGroup implements TouchEventInterceptable{
	private TouchEventInterceptable.TouchEventInterceptor touchEventInterceptor; 
	/**
	 * Set to true only when an interceptor existed and claimed the event; reset to false on every
	 * other intercept check.
	 */
	private boolean isTouchEventIntercepted;
	private Listener listener;
	
	public ConferenceView(Context context) {
		super(context);
	}

	public ConferenceView(Context context, AttributeSet attrs){
		super(context,attrs);
	}
	
	public ConferenceView(Context context, AttributeSet attrs, int defStyle){
		super(context,attrs,defStyle);
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		if(isTouchEventIntercepted){
			// The flag was set only after a non-null interceptor returned true, so the event goes
			// straight to that interceptor.
			return touchEventInterceptor.onTouchEvent(event, this);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void setTouchEventInterceptor(TouchEventInterceptor interceptor) {
		this.touchEventInterceptor = interceptor;
		// Passing null later leaves sound effects off; nothing here turns them back on.
		if (interceptor != null) {
			setSoundEffectsEnabled(false); // no click sounds while touches go to the interceptor
		}
	}
	
	@Override
	 public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true makes the framework take the gesture away from the children and deliver
		// it to this group's onTouchEvent.
		if(touchEventInterceptor!=null && touchEventInterceptor.onInterceptTouchEvent(ev, this)){
			isTouchEventIntercepted = true;
			return true;
		}
		isTouchEventIntercepted = false;
		return super.onInterceptTouchEvent(ev);
	}
	
	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	protected  synchronized void onLayout(boolean changed, int l, int t, int r, int b) {
			super.onLayout(changed, l, t, r, b);
			if(listener!=null){
				listener.onLayoutChanged(l, t, r, b);
			}
	}

	public static interface Listener {
		void onLayoutChanged(int left, int top, int right, int bottom);
	}
}
