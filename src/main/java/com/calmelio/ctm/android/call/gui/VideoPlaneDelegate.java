/*
 * Callbacks from VideoPlane: the adjusted remote video size and gestures, with points in 0 to 100
 * percent coordinates of the remote video.
 */
package com.calmelio.ctm.android.call.gui;

import android.graphics.Point;

public interface VideoPlaneDelegate {

	public void onVideoPlaneSize(int width, int height);
	
	public void onVideoPlaneSingleTap();
	public void onVideoPlaneLongPress();
	public void onVideoPlaneDoubleTap(Point p);
	public void onVideoPlaneDragAndDrop(Point p1, Point p2);
	
}
