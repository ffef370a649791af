/*
 * Reply type for the zoom command; adds nothing to AbstractXMLResponse.
 */
package com.calmelio.ctm.android.http.api;

import com.calmelio.ctm.android.http.AbstractXMLResponse;

public class ZoomToParticipantResponse extends AbstractXMLResponse
{
	
}
