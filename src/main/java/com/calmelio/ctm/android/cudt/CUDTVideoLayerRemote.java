/*
 * Java face of a native remote video layer, with the same drawing and layout calls as the local
 * layer but no hide, mirror or rotate.
 */
package com.calmelio.ctm.android.cudt;

import com.calmelio.ctm.android.call.gui.VideoLayerRemote;

public class CUDTVideoLayerRemote extends CUDTObject implements VideoLayerRemote {

	protected CUDTVideoLayerRemote(long pObject) {
		super(pObject);
	}

	@Override
	public native void onDrawFrame(double time);

	@Override
	public native void onSurfaceCreated();

	@Override
	public native void onSurfaceChanged(int width, int height);

	/**
	 * Unlike the local layer, the first parameter here is named left.
	 */
	@Override
	public native void setBounds(int left, int top, int width, int height);

	@Override
	public native void setPosition(int right, int top);
}
