/*
 * A RelativeLayout that caps its measured width and height at optional maximums read from XML
 * attributes; a maximum of 0 means no cap.
 */
package com.calmelio.ctm.android.client.air_pair.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.calmelio.ctm.android.client.R;

public class BoundedRelativeLayout extends RelativeLayout {
	private int maxWidth;
	private int maxHeight;

	public BoundedRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BoundedRelativeLayout);
		// A missing attribute defaults to 0, which disables that cap. The code-only constructor
		// sets both maximums to 0.
		maxWidth = ta.getDimensionPixelSize(1, 0); // max width attribute
		maxHeight = ta.getDimensionPixelSize(0, 0); // max height attribute
		ta.recycle();
	}

	public BoundedRelativeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BoundedRelativeLayout(Context context) {
		super(context);
		maxWidth = 0;
		maxHeight = 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int newWidthMeasureSpec = widthMeasureSpec;
		int newHeightMeasureSpec = heightMeasureSpec;
		int parentWidth = MeasureSpec.getSize(newWidthMeasureSpec);
		int widthMode = MeasureSpec.getMode(newWidthMeasureSpec);
		// Caps only when the parent does not fix the size. An AT_MOST 1200 px spec with maxWidth
		// 800 becomes AT_MOST 800. An EXACTLY spec, or one whose size is already at or below the
		// maximum (including an UNSPECIFIED spec of size 0), passes through unchanged.
		if (widthMode != MeasureSpec.EXACTLY && maxWidth > 0 && maxWidth < parentWidth){
			newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, widthMode);
		}
		int parentHeight = MeasureSpec.getSize(newHeightMeasureSpec);
		int heightMode = MeasureSpec.getMode(newHeightMeasureSpec);
		if (heightMode != MeasureSpec.EXACTLY && maxHeight > 0 && maxHeight < parentHeight){
			newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, heightMode);
		}
		super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec);
	}
}
