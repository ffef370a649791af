/*
 * Counts the reply as successful only if a ReturnValue element's text equals "ok", ignoring case.
 * Once set, success is never cleared by a later element.
 */
package com.calmelio.ctm.android.air_pair.http;

import com.calmelio.ctm.android.http.AbstractXMLResponse;

public class AirPairDetectXTByIPResponse extends AbstractXMLResponse {

	private boolean succeeded;

	@Override
	protected void xmlElementData(String parent, String localName, String data) {
		super.xmlElementData(parent, localName, data);

		if (localName.equals("ReturnValue")) {
			if (data.equalsIgnoreCase("ok")) {
				succeeded = true;
			}
		}
	}

	@Override
	public boolean hasSucceeded() {
		return succeeded;
	}

	@Override
	public int getXMLStatusCode() {
		// On success the status code is forced to 0; otherwise the inherited status code is
		// returned unchanged.
		if (succeeded) {
			return 0;
		}
		return super.getXMLStatusCode();
	}
}
