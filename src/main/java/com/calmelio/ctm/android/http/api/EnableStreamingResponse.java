package com.calmelio.ctm.android.http.api;

import com.calmelio.ctm.android.http.AbstractXMLResponse;

import org.xml.sax.Attributes;

/**
 * Reads the evaluationmaxwatchers attribute of the streaming element and keeps it as text. It
 * stays null when that element or attribute is absent, and if several streaming elements appear,
 * the last one wins.
 */
public class EnableStreamingResponse extends AbstractXMLResponse {

	private String	evaluationMaxWatchers;
	
	public String getEvaluationMaxWatchers() {
		return this.evaluationMaxWatchers;
	}

	@Override
	protected void xmlElementStarted(String parent, String localName, Attributes attributes) {
		if (localName.equals("streaming")) {
			evaluationMaxWatchers = attributes.getValue("evaluationmaxwatchers");
		}
	}


}
