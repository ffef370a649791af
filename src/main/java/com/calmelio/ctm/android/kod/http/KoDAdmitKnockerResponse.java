/*
 * Reply type for the admit command; adds nothing to AbstractXMLResponse.
 */
package com.calmelio.ctm.android.kod.http;

import com.calmelio.ctm.android.http.AbstractXMLResponse;

public class KoDAdmitKnockerResponse extends AbstractXMLResponse
{
}
