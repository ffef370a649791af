/*
 * A CheckBoxPreference whose row text may wrap over several lines and whose starting default can
 * be replaced per key. onBindView turns off single-line mode on every TextView in the row before
 * the normal binding. onSetInitialValue, when no stored value is being restored, asks
 * PrefsDefaults for this key's default. If that differs from the XML default, it persists the new
 * value before the superclass applies it.
 */
package com.calmelio.ctm.android.client.util;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmelio.ctm.util.PrefsDefaults;

public class MultiLineCheckBoxPreference extends CheckBoxPreference {
	public MultiLineCheckBoxPreference(Context context) {
		super(context);
	}

	public MultiLineCheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MultiLineCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onBindView(View view) {
		// Single-line mode is cleared on the row's views first, then the superclass binds the
		// title, summary and checkbox.
		removeSingleLineAttribute((ViewGroup) view);
		super.onBindView(view);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue,Object defaultValue){
	    // When a persisted value is restored it wins, and the PrefsDefaults lookup is skipped.
	    if(restorePersistedValue){
	        super.onSetInitialValue(restorePersistedValue, defaultValue);
	        return;
	    }
	    String sKey = getKey();
	    
	    // equals(true) compares against the boxed Boolean.TRUE, so bDefaultValue is true only for
	    // a Boolean true default.
	    boolean bDefaultValue = defaultValue.equals(true);
	    boolean	newDefault = PrefsDefaults.getDefaultBoolean(sKey, bDefaultValue);
	    boolean bShouldCommit = shouldCommit();
	    
        Log.i("CUDT", "onSetInitialValue(" + restorePersistedValue + ", defaultValue[" + defaultValue + "])" +
                                    ", key [" + sKey +
                                    "], newDefault["+ newDefault + "]" +
                                    ", bShouldCommit[" + bShouldCommit + "]" 
                                    );
	    // Example: the XML default is false and PrefsDefaults returns true for this key, so true
	    // is persisted and set as the default before super applies it.
	    if( bDefaultValue != newDefault)
	    {
	        Log.i("CUDT", 
	                  "MultiLineCheckBox."
	                + "onSetInitialValue(" + restorePersistedValue + ", defaultValue[" + defaultValue + "])" 
	                + ", key [" + sKey + "]" 
	                + ", newDefault["+ newDefault + "]"
	                );
	      persistBoolean(newDefault);
	      setDefaultValue(newDefault);
	    }
	    super.onSetInitialValue(restorePersistedValue, newDefault);
	}
	
	
	
	/**
	 * Walks the view tree depth first. ViewGroups are checked before TextViews, and the checkbox
	 * is itself a TextView subclass, so it is changed too.
	 */
	private void removeSingleLineAttribute(ViewGroup viewGroup) {
		for (int i = 0, n = viewGroup.getChildCount(); i < n; i++) {
			final View current = viewGroup.getChildAt(i);
			if (current instanceof ViewGroup) {
				removeSingleLineAttribute((ViewGroup) current);
			} else if (current instanceof TextView) {
				((TextView) current).setSingleLine(false);
			}
		}
	}

}
