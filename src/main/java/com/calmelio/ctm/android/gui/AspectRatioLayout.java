/*
 * Centers its only child inside its bounds at a set width-to-height ratio, either fitted inside
 * with bars on one axis or, with scale-to-fit on, grown to cover the bounds with the overflow
 * split evenly between both sides.
 */
package com.calmelio.ctm.android.gui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class AspectRatioLayout extends ViewGroup {

	private float m_aspectRatio = 1.f;
	private boolean m_scaleToFit = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	
	public AspectRatioLayout(Context context) {
		super(context);
	}

	public AspectRatioLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAspectRatio (float aspectRatio) {
		m_aspectRatio = aspectRatio;
	}

	public void setScaleToFit (boolean scaleToFit) {
		m_scaleToFit = scaleToFit;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();
		
		// With any other child count nothing is laid out.
		if (count == 1) {
			int w = r - l, h = b - t, top = 0, left = 0;

			// A ratio of zero or less gives the child the whole bounds.
			if (m_aspectRatio > 0.f) {
				// The comparison binds tighter than ^, so scale-to-fit flips the choice: for
				// 800x400 bounds and ratio 1, off gives w=400, left=200, while on gives h=800,
				// top=-200.
				if (w / (float) h > m_aspectRatio ^ m_scaleToFit) {
					w = Math.round(h * m_aspectRatio);
					left = (r - l - w) / 2;
				} else {
					h = Math.round(w / m_aspectRatio);
					top = (b - t - h) / 2;
				}
			}

			getChildAt(0).layout(left, top, left + w, top + h);
		}
	}

}
