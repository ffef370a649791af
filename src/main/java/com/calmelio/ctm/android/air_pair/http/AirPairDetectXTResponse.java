/*
 * Adds one AirPairXT per xtinfo element, in document order, built from that element's attributes;
 * all other elements are ignored.
 */
package com.calmelio.ctm.android.air_pair.http;

import com.calmelio.ctm.android.air_pair.AirPairXT;
import com.calmelio.ctm.android.http.AbstractXMLResponse;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class AirPairDetectXTResponse extends AbstractXMLResponse {
	/**
	 * Starts empty, so a reply with no xtinfo elements yields an empty list, never null.
	 */
	private List<AirPairXT> xtList = new ArrayList<AirPairXT>(1);

	public List<AirPairXT> getXTList() {
		return xtList;
	}

	@Override
	protected void xmlElementStarted(String parent, String localName, Attributes attributes) {
		if (localName.equals("xtinfo")) {
			xtList.add(new AirPairXT(attributes));
		}
	}
}
