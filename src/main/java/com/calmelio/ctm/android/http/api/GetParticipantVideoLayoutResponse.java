package com.calmelio.ctm.android.http.api;

import com.calmelio.ctm.android.http.AbstractXMLResponse;
import com.calmelio.ctm.android.meeting.VideoLayout;

import org.xml.sax.Attributes;

/**
 * Builds a VideoLayout from the layout element and adds each following geometry element to it.
 */
public class GetParticipantVideoLayoutResponse extends AbstractXMLResponse {

	private VideoLayout	layout;
	public VideoLayout getVideoLayout() {
		return this.layout;
	}

	
	@Override
	protected void xmlElementStarted(String parent, String localName, Attributes attributes) {
		if (localName.equals("layout")) {
			layout = new VideoLayout(attributes);
		}
		else if (localName.equals("geometry") && layout != null) {
			layout.addGeometry(attributes);
		}
	}
}
