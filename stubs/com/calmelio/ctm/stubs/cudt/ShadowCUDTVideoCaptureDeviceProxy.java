/*
 * Stand-in for the native library cudt: the capture proxy. Frames, capture format and rotation go
 * to the call that made the proxy.
 */
package com.calmelio.ctm.stubs.cudt;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.calmelio.ctm.android.cudt.CUDTVideoCaptureDeviceProxy;

@Implements(CUDTVideoCaptureDeviceProxy.class)
public class ShadowCUDTVideoCaptureDeviceProxy extends ShadowCUDTObject {

	@Implementation
	protected static void initIDs() {
	}

	private ShadowCUDTCallAdapter.Call call() {
		Object object = object();
		return object instanceof ShadowCUDTCallAdapter.Call.Part ? ((ShadowCUDTCallAdapter.Call.Part) object).call() : null;
	}

	@Implementation
	protected void handleVideoFrame(byte[] videoFrameBuffer) {
		ShadowCUDTCallAdapter.Call call = call();
		if (call != null && videoFrameBuffer != null) {
			call.frame(videoFrameBuffer.length);
		}
	}

	/**
	 * Callers pass (pixel format, width, height, frame rate), the interface's order.
	 */
	@Implementation
	protected void setVideoCaptureFormat(int format, int width, int height, int frameRate) {
		ShadowCUDTCallAdapter.Call call = call();
		if (call != null) {
			call.captureFormat(format, width, height, frameRate);
		}
	}

	@Implementation
	protected void setVideoDeviceRotation(int rotation) {
		ShadowCUDTCallAdapter.Call call = call();
		if (call != null) {
			call.rotation(rotation);
		}
	}
}
