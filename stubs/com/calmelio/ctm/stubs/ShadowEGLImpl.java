/*
 * Stand-in for the device's GPU driver (EGL), which Robolectric lacks: the display offers one RGB888 OpenGL ES 2
 * configuration, so that the app builds its GL view as on a device. A context and a window surface are made for
 * the surface the host gives a SurfaceView (Host); a swap waits for the display's next refresh. Nothing is drawn.
 */
package com.calmelio.ctm.stubs;

import java.lang.reflect.Constructor;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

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
		// Attributes are ignored: one config always matches, where a driver matches only configs
		// meeting them.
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
		// Other attributes read 0 and succeed; real EGL fails on an unknown one with
		// EGL_BAD_ATTRIBUTE.
		default:
			value[0] = 0;
		}
		return true;
	}

	@Implementation
	protected boolean eglTerminate(EGLDisplay display) {
		return true;
	}

	@Implementation
	protected long _eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attributes) {
		return 1;
	}

	/** The window's surface; the host's SurfaceHolder has no native Surface to hand over. */
	@Implementation
	protected EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attributes) throws Exception {
		Constructor<?> surface = Class.forName("com.google.android.gles_jni.EGLSurfaceImpl").getDeclaredConstructor(long.class);
		surface.setAccessible(true);
		return (EGLSurface) surface.newInstance(1L);
	}

	@Implementation
	protected boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
		return true;
	}

	/** Shows the frame at the display's next refresh (60 Hz). */
	@Implementation
	protected boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) throws InterruptedException {
		Thread.sleep(16);
		return true;
	}

	@Implementation
	protected boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
		return true;
	}

	@Implementation
	protected boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
		return true;
	}

	@Implementation
	protected int eglGetError() {
		return EGL10.EGL_SUCCESS;
	}
}
