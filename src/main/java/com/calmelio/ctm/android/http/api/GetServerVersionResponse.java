package com.calmelio.ctm.android.http.api;

import com.calmelio.ctm.android.http.AbstractXMLResponse;
import com.calmelio.ctm.android.meeting.IServerVersion;

import org.xml.sax.Attributes;

/**
 * Reads the product version from the text of PRODUCT_VERSION and the deployment name from the name
 * attribute of deployment, and exposes both through IServerVersion.
 */
public class GetServerVersionResponse extends AbstractXMLResponse implements IServerVersion {

	private String productVersion;
	public String getProductVersion() {
		return this.productVersion;
	}

	private String deploymentName;
	public String getDeploymentName() {
		// Returns an empty string rather than null when no deployment name was read.
		return this.deploymentName != null ? this.deploymentName : "";
	}

		
	@Override
	protected void xmlElementData(String parent, String localName, String value) {
		if (localName.equals("PRODUCT_VERSION")) {
			// If several PRODUCT_VERSION elements appear, the last value wins; with none, the
			// version stays null.
			productVersion = value;
		}
	}

	@Override
	protected void xmlElementStarted(String parent, String localName, Attributes attributes) {
		if (localName.equals("deployment")) {
			deploymentName = attributes.getValue("name");
		}
	}
}
