/*
 * Java face of a native local video layer, created around a handle passed in. Drawing, layout,
 * visibility, mirroring and rotation calls go straight to native code, and destroy from CUDTObject
 * clears the handle.
 */
package com.calmelio.ctm.android.cudt;

import com.calmelio.ctm.android.call.gui.VideoLayerLocal;

public class CUDTVideoLayerLocal extends CUDTObject implements VideoLayerLocal {

	/**
	 * Protected, so only this package or subclasses can wrap a handle.
	 */
	protected CUDTVideoLayerLocal(long pObject) {
		super(pObject);
	}

	@Override
	public native void onDrawFrame(double time);

	@Override
	public native void onSurfaceCreated();

	@Override
	public native void onSurfaceChanged(int width, int height);

	@Override
	public native void setBounds(int right, int top, int width, int height);

	@Override
	public native void setPosition(int right, int top);

	/**
	 * The transition lasts transitionDuration seconds from time, on the Plane.time() clock that
	 * onDrawFrame also gets.
	 */
	@Override
	public native void setHidden(boolean isHidden, double transitionDuration, double time);

	@Override
	public native void setMirrored(boolean isMirrored);

	@Override
	public native void setRotated();
}
