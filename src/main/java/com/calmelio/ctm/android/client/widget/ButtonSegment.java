package com.calmelio.ctm.android.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * @see SegmentedButton
 */
public class ButtonSegment extends Button {

	public ButtonSegment(Context context) {
		super(context);
	}

	public ButtonSegment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ButtonSegment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * We use the "Press" state to indicate "Selection". We present "Selection" by holding the "Press" state. When the touch event comes, that
	 * state will be invalidated so we need to recover.
	 */
	@Override
	public void refreshDrawableState() {
		// Restores the pressed look on a selected segment after a touch clears it.
		if (isSelected() && !isPressed()) {
			setPressed(true);
		}
		super.refreshDrawableState();
	}

}
