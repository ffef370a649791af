/*
 * GL lifecycle callbacks: setup, resize, and drawing each frame at a given time.
 */
package com.calmelio.ctm.android.call.gui;

public interface Renderable
{
	public void onSurfaceCreated();
	public void onSurfaceChanged(int width, int height);
	public void onDrawFrame(double time);
}
