/*
 * Reply type for the unmute command; adds nothing to AbstractXMLResponse.
 */
package com.calmelio.ctm.android.http.api;

import com.calmelio.ctm.android.http.AbstractXMLResponse;

public class UnmuteResponse extends AbstractXMLResponse
{

}
