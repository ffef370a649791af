/*
 * Reply type for the unlock command; adds nothing to AbstractXMLResponse.
 */
package com.calmelio.ctm.android.http.api;

import com.calmelio.ctm.android.http.AbstractXMLResponse;

public class UnlockMeetingResponse extends AbstractXMLResponse
{

}
