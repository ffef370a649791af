/*
 * Lets an implementer be handed a VideoPlane instance.
 */
package com.calmelio.ctm.android.call.gui;

public interface VideoPlaneHolder {
	
	public void setVideoPlane(VideoPlane videoPlane);

}
