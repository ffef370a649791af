/*
 * Builds a POST request to the "mw" endpoint with the moderation.refuseknocker command for a
 * meeting and its knocker ids; the reply type is KoDRefuseKnockerResponse.
 */
package com.calmelio.ctm.android.kod.http;

import com.calmelio.ctm.android.http.AbstractHTTPRequest;
import com.calmelio.ctm.android.http.AbstractHTTPResponse;

public class KoDRefuseKnockerRequest extends AbstractHTTPRequest
{
	public KoDRefuseKnockerRequest( String meetingId, String knockerIds )
	{
		super( Method.POST, "mw" );

		addParameter( "command", "moderation.refuseknocker" );
		addParameter( "meetingid", meetingId );
		// The ids are one string, sent unchanged in a single knockerids parameter.
		addParameter( "knockerids", knockerIds );
	}

	@Override
	protected <T extends AbstractHTTPResponse> Class<T> getResponseClass()
	{
		return (Class<T>) KoDRefuseKnockerResponse.class;
	}
}
