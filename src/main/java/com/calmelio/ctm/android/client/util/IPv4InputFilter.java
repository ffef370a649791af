/*
 * Accepts an edit only when the resulting text is a complete or partial dotted IPv4 address with
 * every group at most 255. Returning an empty string drops the edit, and returning null keeps it
 * as typed.
 */
package com.calmelio.ctm.android.client.util;

import android.text.InputFilter;
import android.text.Spanned;

//--------------------------------------------------------------------------------------------------------------------------------
public class IPv4InputFilter implements InputFilter
{
	@Override
	public CharSequence filter(final CharSequence src, final int start, final int end, final Spanned dst, final int dstart, final int dend)
	{
		if( end > start )
		{
			final String destTxt = dst.toString();
			final String resultingTxt = destTxt.substring( 0, dstart ) + src.subSequence( start, end ) + destTxt.substring( dend );

			final String IPADDRESS_PATTERN =
			        "^\\d{1,3}(\\." +
			        "(\\d{1,3}(\\." +
			        "(\\d{1,3}(\\." +
			        "(\\d{1,3})?)?)?)?)?)?";
			
			// Allows one to four groups of up to three digits, with an optional trailing dot after
			// any of the first three, such as "10." or "10.0.0".
			if( !resultingTxt.matches( IPADDRESS_PATTERN ) )
			{
				return "";
			}
			else
			{
				final String[] splits = resultingTxt.split( "\\." );
				for( int i = 0; i < splits.length; i++ )
				{
					// A group over 255 rejects the edit, so "192.168.256" is refused.
					if( Integer.valueOf( splits[ i ] ) > 255 )
					{
						return "";
					}
				}
			}
		}
		return null;
	}
}
//--------------------------------------------------------------------------------------------------------------------------------
