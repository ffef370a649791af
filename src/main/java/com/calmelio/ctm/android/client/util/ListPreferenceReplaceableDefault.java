/*
 * A ListPreference that, when no value is stored yet, asks PrefsDefaults for a replacement default
 * for its key. A replacement that differs is persisted and made the default before the normal
 * initialisation runs. Values already stored are restored unchanged.
 */
package com.calmelio.ctm.android.client.util;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.util.Log;

import com.calmelio.ctm.util.PrefsDefaults;

//--------------------------------------------------------------------------------------------------------------------------------
public class ListPreferenceReplaceableDefault extends ListPreference
{
	public ListPreferenceReplaceableDefault( final Context context, final AttributeSet attrs )
	{
		super( context, attrs );
	}

	ListPreferenceReplaceableDefault( final Context context )
	{
		super( context );
	}

	@Override
    protected void onSetInitialValue( final boolean restoreValue, final Object defaultValue )
    {
		if( restoreValue )
		{
			//why would I replace value we already have
			super.onSetInitialValue( restoreValue, defaultValue );
		}
		else
		{
			final String prefKey = getKey();
			final String newDefault = PrefsDefaults.getDefaultString( prefKey, (String)defaultValue );
			boolean bShouldCommit = shouldCommit();
			Log.i( "CUDT", "ListPreferenceReplaceableDefault.onSetInitialValue(" + restoreValue + ", defaultValue[" + defaultValue + "])," +
			       " key [" + prefKey + "], newDefault[" + newDefault + "], bShouldCommit[" + bShouldCommit + "]" );
			
			// Compares references, so the value is persisted and set as the default whenever
			// PrefsDefaults returns a different object than the XML default. Setting the default
			// means later resets use the replacement.
			if( defaultValue != newDefault )
			{
				Log.i( "CUDT", "ListPreferenceReplaceableDefault.onSetInitialValue() changing value" );
				persistString( newDefault );
				setDefaultValue( newDefault );
			}
			
			// The base class then initialises the list value from the replacement default rather
			// than the XML one.
			super.onSetInitialValue( restoreValue, newDefault );
		}
    }
}
//--------------------------------------------------------------------------------------------------------------------------------
