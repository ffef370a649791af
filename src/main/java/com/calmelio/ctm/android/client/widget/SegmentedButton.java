/*
 * Two-segment toggle built from the children segment1 and segment2. Selection is held in each
 * button's selected and pressed flags, and the listener receives the id of the segment that has
 * just become selected. init must run first: it selects the left segment and sets isInitialized.
 * The first layout after that equalizes both widths once. The click sound is turned off on
 * whichever segment is current.
 */
package com.calmelio.ctm.android.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.calmelio.ctm.android.client.R;
import com.calmelio.ctm.android.client.views.IControlledView;

/**
 * A special (toggle) button that has two tabs. Selecting one tab deselects the other and notifies the listener.
 * Both buttons are exactly the same width. The widest dictates the size.
 * Touches on the already selected tab are ignored.
 */
public class SegmentedButton extends LinearLayout implements IControlledView {

	public interface OnCheckedChangeListener {
		void onCheckedChanged(View view, int id);
	}

	OnCheckedChangeListener listener;
	Button buttonLeft;
	Button buttonRight;
	private boolean isInitialized;
	/**
	 * Latched true after the first width check, so later layouts keep the widths as they are.
	 */
	private boolean isWidthAligned;

	public SegmentedButton(Context context) {
		super(context);
	}

	public SegmentedButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SegmentedButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void init() {
		this.buttonLeft = (Button) findViewById(R.id.segment1);
		this.buttonLeft.setPressed(true);
		this.buttonLeft.setSelected(true);
		this.buttonLeft.setSoundEffectsEnabled(false);
		this.buttonLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!view.isSelected()) {
					buttonLeft.setPressed(true);
					buttonLeft.setSelected(true);
					buttonLeft.setSoundEffectsEnabled(false);

					// Both flags are flipped on both buttons, so exactly one segment is selected
					// and pressed. Sound is re-enabled only on the segment that just became idle.
					buttonRight.setSelected(false);
					buttonRight.setPressed(false);
					buttonRight.setSoundEffectsEnabled(true);

					if (listener != null) {
						listener.onCheckedChanged(SegmentedButton.this, R.id.segment1);
					}
				}
			}
		});
		// buttonRight keeps its default sound setting until it is first deselected.
		this.buttonRight = (Button) findViewById(R.id.segment2);
		this.buttonRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!view.isSelected()) {
					buttonRight.setPressed(true);
					buttonRight.setSelected(true);
					buttonRight.setSoundEffectsEnabled(false);

					buttonLeft.setSelected(false);
					buttonLeft.setPressed(false);
					buttonLeft.setSoundEffectsEnabled(true);

					if (listener != null) {
						listener.onCheckedChanged(SegmentedButton.this, R.id.segment2);
					}
				}
			}
		});
		this.isInitialized = true;
	}

	@Override
	public void cleanup() {
	}

	/**
	 * The selected segment button id.
	 */
	public int getCheckedId() {
		// Before init, or while the right segment is not selected, segment1 is reported.
		return ((buttonRight != null) && buttonRight.isSelected()) ? R.id.segment2 : R.id.segment1;
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b); // This invokes the layout for the children.

		if (this.isInitialized && !this.isWidthAligned) {

			// Make both sub-views the width of the widest one.
			int lhs = buttonLeft.getWidth();
			int rhs = buttonRight.getWidth();
			// Example: widths 120 and 90 both become 120. setLayoutParams requests another layout
			// pass, and isWidthAligned stops this block from running again in it.
			if (lhs != rhs) {
				int maxWidth = Math.max(lhs, rhs);
				ViewGroup.LayoutParams lp = buttonRight.getLayoutParams();
				lp.width = maxWidth;
				buttonRight.setLayoutParams(lp);
				lp = buttonLeft.getLayoutParams();
				lp.width = maxWidth;
				buttonLeft.setLayoutParams(lp);
			}

			// Set even when the widths already match, so the check runs only on the first layout
			// after init.
			this.isWidthAligned = true; // Do this only once
		}
	}
}
