/*
 * A Preference that shows text given through setText in the TextView with id scrollViewPreference
 * from its layout. The text is applied each time the row is bound.
 */
package com.calmelio.ctm.android.client.util;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.calmelio.ctm.android.client.R;

public class ScrollViewPreference extends Preference {
	private CharSequence text;

	public ScrollViewPreference(Context context) {
		super(context);
	}

	public ScrollViewPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollViewPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setText(CharSequence text) {
		this.text = text;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// With no text set, the layout's own content stays; text set after binding appears on the
		// next bind.
		if (text != null) {
			((TextView) view.findViewById(R.id.scrollViewPreference)).setText(text);
		}
	}

}
