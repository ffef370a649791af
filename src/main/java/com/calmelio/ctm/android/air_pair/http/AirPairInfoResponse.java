/*
 * Builds an AirPairInfo from the attributes of an airpairinfo element. If several appear the last
 * one wins, and if none appears getAirPairInfo returns null.
 */
package com.calmelio.ctm.android.air_pair.http;

import com.calmelio.ctm.android.air_pair.AirPairInfo;
import com.calmelio.ctm.android.http.AbstractXMLResponse;

import org.xml.sax.Attributes;

public class AirPairInfoResponse extends AbstractXMLResponse {
	private AirPairInfo airPairInfo;

	public AirPairInfo getAirPairInfo() {
		return airPairInfo;
	}

	@Override
	protected void xmlElementStarted(String parent, String localName, Attributes attributes) {
		if (localName.equals("airpairinfo")) {
			airPairInfo = new AirPairInfo(attributes);
		}
	}
}
