/*
 * Declares a hook through which a view passes its touch and intercept events, along with itself,
 * to an outside interceptor.
 */
package com.calmelio.ctm.android.client.views;

import android.view.MotionEvent;
import android.view.View;

public interface TouchEventInterceptable {

	interface TouchEventInterceptor {
		boolean onTouchEvent(MotionEvent event, View view);

		boolean onInterceptTouchEvent(MotionEvent event, View view);
	}

	void setTouchEventInterceptor(TouchEventInterceptor interceptor);
}
