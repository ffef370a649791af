/*
 * Stand-in for the device's GPU driver (EGL), which Robolectric lacks: the display offers one RGB888 OpenGL ES 2
 * configuration, so that the app builds its GL view as on a device. No surface is ever created, so nothing is drawn.
 */
package com.calmelio.ctm.stubs;

import java.lang.reflect.Constructor;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.google.android.gles_jni.EGLImpl;

@Implements(EGLImpl.class)
public class ShadowEGLImpl {

	@Implementation
	protected static void _nativeClassInit() {
	}

	@Implementation
	protected long _eglGetDisplay(Object nativeDisplay) {
		return 1;
	}

	@Implementation
	protected boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
		majorMinor[0] = 1;
		majorMinor[1] = 4;
		return true;
	}

	@Implementation
	protected boolean eglChooseConfig(EGLDisplay display, int[] attributes, EGLConfig[] configs, int size, int[] count) throws Exception {
		count[0] = 1;
		if (configs != null && size > 0) {
			Constructor<?> config = Class.forName("com.google.android.gles_jni.EGLConfigImpl").getDeclaredConstructor(long.class);
			config.setAccessible(true);
			configs[0] = (EGLConfig) config.newInstance(1L);
		}
		return true;
	}

	@Implementation
	protected boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
		switch (attribute) {
		case EGL10.EGL_RED_SIZE:
		case EGL10.EGL_GREEN_SIZE:
		case EGL10.EGL_BLUE_SIZE:
			value[0] = 8;
			break;
		case EGL10.EGL_DEPTH_SIZE:
			value[0] = 16;
			break;
		default:
			value[0] = 0;
		}
		return true;
	}

	@Implementation
	protected boolean eglTerminate(EGLDisplay display) {
		return true;
	}
}
