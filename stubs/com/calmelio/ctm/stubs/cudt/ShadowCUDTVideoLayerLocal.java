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

	private static volatile ShadowCUDTVideoLayerLocal s_last;

	/** For tests: the local layer made last (the engine makes one a call). */
	public static ShadowCUDTVideoLayerLocal last() {
		return s_last;
	}

	@Override
	@Implementation
	protected void setObject(long pObject) {
		super.setObject(pObject);
		if (pObject != 0) {
			s_last = this;
		}
	}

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
	protected void setHidden(boolean isHidden, double transitionDuration, double time) {
		given("setHidden", isHidden, transitionDuration, time);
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
