/*
 * Reply type for the refuse command; adds nothing to AbstractXMLResponse.
 */
package com.calmelio.ctm.android.kod.http;

import com.calmelio.ctm.android.http.AbstractXMLResponse;

public class KoDRefuseKnockerResponse extends AbstractXMLResponse
{
}
