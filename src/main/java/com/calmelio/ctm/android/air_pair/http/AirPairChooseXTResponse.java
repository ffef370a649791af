/*
 * Reply to the choose-XT request, relying wholly on the inherited XML parsing and status handling.
 */
package com.calmelio.ctm.android.air_pair.http;

import com.calmelio.ctm.android.http.AbstractXMLResponse;

public class AirPairChooseXTResponse extends AbstractXMLResponse {
}
