/*
 * Collects each child element of meeting_access as a name and value pair into a fresh AccessInfo
 * while the reply is parsed.
 */
package com.calmelio.ctm.android.http.api;

import com.calmelio.ctm.android.http.AbstractXMLResponse;
import com.calmelio.ctm.android.meeting.AccessInfo;

import org.xml.sax.Attributes;

/**
 * Builds an AccessInfo from the data of the child elements of "meeting_access".
 */
public class GetAccessInfoResponse extends AbstractXMLResponse {

	private AccessInfo	accessInfo;
	/**
	 * Returns null when the reply has no meeting_access element.
	 */
	public AccessInfo getAccessInfo() {
		return this.accessInfo;
	}
	
	@Override
	protected void xmlElementData(String parent, String localName, String value) {
		// Relies on xmlElementStarted having already created accessInfo when meeting_access
		// opened.
		if (parent.equals("meeting_access")) {
			accessInfo.setProperty(localName, value);
		}
	}


	@Override
	protected void xmlElementStarted(String parent, String localName, Attributes attributes) {
		if (localName.equals("meeting_access")) {
			// A second meeting_access element replaces the object, so properties from the first
			// one are dropped.
			accessInfo = new AccessInfo();
		}
	}
}
