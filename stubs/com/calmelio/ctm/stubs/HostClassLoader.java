/*
 * Stand-in for a piece of the host: on a device the system class loader holds the framework, so what the app loads
 * through ClassLoader.getSystemClassLoader() (the rotation watcher's ServiceManager) and what the khronos EGL
 * classes (javax.microedition.khronos, which Robolectric leaves to this loader) reach is the running framework.
 * Under Robolectric the framework runs in the test's sandbox loader; as the JVM's system class loader
 * (-Djava.system.class.loader), this loader defines the khronos classes itself and hands the framework's classes
 * to that sandbox.
 */
package com.calmelio.ctm.stubs;

import java.io.IOException;
import java.io.InputStream;

public class HostClassLoader extends ClassLoader {
	private final ThreadLocal<Boolean> delegating = new ThreadLocal<Boolean>();

	public HostClassLoader(ClassLoader parent) {
		super(parent);
	}

	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		ClassLoader sandbox = Thread.currentThread().getContextClassLoader();
		if ((name.startsWith("android.") || name.startsWith("com.google.android.gles_jni.")
				|| name.equals("javax.microedition.khronos.opengles.GL")) && sandbox != null
				&& sandbox != this && delegating.get() == null && sandbox.getClass().getName().startsWith("org.robolectric.")) {
			delegating.set(Boolean.TRUE);
			try {
				return sandbox.loadClass(name);
			} finally {
				delegating.remove();
			}
		}
		// Unlike ClassLoader's parent-first default, these are defined here from the parent's
		// bytes, so their references resolve through this loader.
		if (name.startsWith("javax.microedition.khronos.")) {
			synchronized (getClassLoadingLock(name)) {
				Class<?> loaded = findLoadedClass(name);
				if (loaded != null) {
					return loaded;
				}
				try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
					if (in == null) {
						throw new ClassNotFoundException(name);
					}
					byte[] bytes = in.readAllBytes();
					return defineClass(name, bytes, 0, bytes.length);
				} catch (IOException e) {
					throw new ClassNotFoundException(name, e);
				}
			}
		}
		return super.loadClass(name, resolve);
	}
}
