/*
 * Stand-in for the native library cudt: the remote video layer. It keeps what it is given and
 * draws nothing.
 */
package com.calmelio.ctm.stubs.cudt;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.calmelio.ctm.android.cudt.CUDTVideoLayerRemote;

@Implements(CUDTVideoLayerRemote.class)
public class ShadowCUDTVideoLayerRemote extends ShadowCUDTObject {

	@Implementation
	protected void onDrawFrame(double time) {
		given("onDrawFrame", time);
	}

	@Implementation
	protected void onSurfaceCreated() {
		given("onSurfaceCreated");
	}

	@Implementation
	protected void onSurfaceChanged(int width, int height) {
		given("onSurfaceChanged", width, height);
	}

	@Implementation
	protected void setBounds(int left, int top, int width, int height) {
		given("setBounds", left, top, width, height);
	}

	@Implementation
	protected void setPosition(int right, int top) {
		given("setPosition", right, top);
	}
}
