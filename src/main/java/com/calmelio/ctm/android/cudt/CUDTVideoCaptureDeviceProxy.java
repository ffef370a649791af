/*
 * Java face of a native video capture device. It is built around a handle passed to the
 * constructor and receives raw frame bytes, capture format and rotation.
 */
package com.calmelio.ctm.android.cudt;

import com.calmelio.ctm.android.call.VideoCaptureDeviceProxy;

public class CUDTVideoCaptureDeviceProxy extends CUDTObject implements VideoCaptureDeviceProxy {

	protected CUDTVideoCaptureDeviceProxy(long pProxy) {
		super(pProxy);
	}

	static native void initIDs();
	
	public native void handleVideoFrame(byte[] videoFrameBuffer);
	public native void setVideoCaptureFormat(int width, int height, int frameRate, int pixelFormat);
	public native void setVideoDeviceRotation(int rotation);
}
