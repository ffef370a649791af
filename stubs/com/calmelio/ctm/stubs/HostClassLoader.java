/*
 * Stand-in for a piece of the host: on a device the system class loader holds the framework, so classes that the
 * app loads through ClassLoader.getSystemClassLoader() (the rotation watcher's ServiceManager) are the running
 * framework's. Under Robolectric the framework runs in the test's sandbox loader; as the JVM's system class
 * loader (-Djava.system.class.loader), this loader hands android.* classes to that sandbox.
 */
package com.calmelio.ctm.stubs;

public class HostClassLoader extends ClassLoader {
	private final ThreadLocal<Boolean> delegating = new ThreadLocal<Boolean>();

	public HostClassLoader(ClassLoader parent) {
		super(parent);
	}

	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		ClassLoader sandbox = Thread.currentThread().getContextClassLoader();
		if (name.startsWith("android.") && sandbox != null && sandbox != this && delegating.get() == null
				&& sandbox.getClass().getName().startsWith("org.robolectric.")) {
			delegating.set(Boolean.TRUE);
			try {
				return sandbox.loadClass(name);
			} finally {
				delegating.remove();
			}
		}
		return super.loadClass(name, resolve);
	}
}
