/*
 * Stand-in for the native library cudt: the local video layer. It keeps what it is given and draws
 * nothing.
 */
package com.calmelio.ctm.stubs.cudt;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.calmelio.ctm.android.cudt.CUDTVideoLayerLocal;

@Implements(CUDTVideoLayerLocal.class)
public class ShadowCUDTVideoLayerLocal extends ShadowCUDTObject {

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
	protected void setBounds(int right, int top, int width, int height) {
		given("setBounds", right, top, width, height);
	}

	@Implementation
	protected void setPosition(int right, int top) {
		given("setPosition", right, top);
	}

	@Implementation
	protected void setHidden(boolean isHidden, double airTransitionDuration, double mhzTransitionDuration) {
		given("setHidden", isHidden, airTransitionDuration, mhzTransitionDuration);
	}

	@Implementation
	protected void setMirrored(boolean isMirrored) {
		given("setMirrored", isMirrored);
	}

	@Implementation
	protected void setRotated() {
		given("setRotated");
	}
}
