/*
 * Collects the twelve keypad buttons from the inflated children and reports each click to one
 * listener as the clicked button's tag text. init must run before setListener, because setListener
 * walks the list that init builds, and cleanup leaves the click handlers in place.
 */
package com.calmelio.ctm.android.client.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.calmelio.ctm.android.client.R;

import java.util.ArrayList;

public class KeypadView extends LinearLayout implements IControlledView {

	public interface Listener {
		public void onKeyPressed(String key);
	}
	
	private ArrayList<Button> keys;

	public KeypadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public KeypadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeypadView(Context context) {
		super(context);
	}

	@Override
	public void cleanup() { }

	@Override
	public void init() {
		// The list follows a phone keypad row by row (1-3, 4-6, 7-9, then star, zero, pound), and
		// the capacity of 12 matches the twelve adds.
		keys = new ArrayList<Button>(12);
		keys.add((Button) findViewById(R.id.oneButton));
		keys.add((Button) findViewById(R.id.twoButton));
		keys.add((Button) findViewById(R.id.threeButton));
		keys.add((Button) findViewById(R.id.fourButton));
		keys.add((Button) findViewById(R.id.fiveButton));
		keys.add((Button) findViewById(R.id.sixButton));
		keys.add((Button) findViewById(R.id.sevenButton));
		keys.add((Button) findViewById(R.id.eightButton));
		keys.add((Button) findViewById(R.id.nineButton));
		keys.add((Button) findViewById(R.id.starButton));
		keys.add((Button) findViewById(R.id.zeroButton));
		keys.add((Button) findViewById(R.id.poundButton));
	}
	
	/**
	 * A null listener removes every button's click handler. A non-null one installs a fresh
	 * handler on each button, replacing any earlier one.
	 */
	public void setListener(final Listener listener) {
		if (listener != null) {
			for (final Button key : keys) {
				key.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The key string is read from the button's tag. Each button must carry a
						// tag, or getTag returns null and toString throws.
						listener.onKeyPressed(v.getTag().toString());
					}
				});
			}
		} else {
			for (final Button key : keys) {
				key.setOnClickListener(null);
			}
		}
	}
}
