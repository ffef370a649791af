/*
 * Builds a POST request to the "mw" endpoint with the moderation.admitknocker command for a
 * meeting and its knocker ids; the reply type is KoDAdmitKnockerResponse.
 */
package com.calmelio.ctm.android.kod.http;

import com.calmelio.ctm.android.http.AbstractHTTPRequest;
import com.calmelio.ctm.android.http.AbstractHTTPResponse;

public class KoDAdmitKnockerRequest extends AbstractHTTPRequest
{
	public KoDAdmitKnockerRequest( String meetingId, String knockerIds )
	{
		super( Method.POST, "mw" );

		addParameter( "command", "moderation.admitknocker" );
		addParameter( "meetingid", meetingId );
		// The ids are one string, sent unchanged in a single knockerids parameter.
		addParameter( "knockerids", knockerIds );
	}

	@Override
	protected <T extends AbstractHTTPResponse> Class<T> getResponseClass()
	{
		return (Class<T>) KoDAdmitKnockerResponse.class;
	}
}
