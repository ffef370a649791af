package com.calmelio.ctm.android.client.util;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A more flexible version of {@link PreferenceCategory} where you can intercept
 * click/long click events and process them as desired. Please note that you can
 * attach either a click, or a long click, or both listeners there.
 * 
 */

public class ClickablePreferenceCategory extends PreferenceCategory {
	
	private View categoryView;
	private View.OnClickListener onClickListener;
	private View.OnLongClickListener onLongClickListener;

	public ClickablePreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ClickablePreferenceCategory(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClickablePreferenceCategory(Context context) {
		super(context);
	}

	@Override
	public View getView(View convertView, ViewGroup parent) {
		View view = super.getView(convertView, parent);
		
		// List adapters may hand out a recycled or new view, which may have served another
		// category meanwhile; its listeners are cleared and this category's are attached.
		view.setOnClickListener(null);
		view.setOnLongClickListener(null);
		categoryView = view;
		if (onClickListener != null) {
			categoryView.setClickable(true);
			categoryView.setOnClickListener(onClickListener);
		}
		if (onLongClickListener != null) {
			categoryView.setLongClickable(true);
			categoryView.setOnLongClickListener(onLongClickListener);
		}
		
		return view;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
		
		if (categoryView != null) {
			if (this.onClickListener != null) {
				categoryView.setClickable(true);
				categoryView.setOnClickListener(this.onClickListener);
			}
			else {
				// The click listener is being cleared, but the view stays clickable while a long
				// click listener is still set.
				if (onLongClickListener == null) {
					categoryView.setClickable(false);
				}
				categoryView.setOnClickListener(null);
			}
		}
	}

	public void setOnLongClickListener(View.OnLongClickListener onLongClickListener) {
		this.onLongClickListener = onLongClickListener;
		
		if (categoryView != null) {
			if (this.onLongClickListener != null) {
				categoryView.setLongClickable(true);
				categoryView.setOnLongClickListener(this.onLongClickListener);
			}
			else {
				categoryView.setLongClickable(false);
				categoryView.setOnLongClickListener(null);
			}
		}
	}
	
}
