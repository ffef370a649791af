/*
 * Stand-in for the native library cudt (with the other Shadow* classes here): the handles of the
 * engine's objects, and the native side of CUDTObject. A handle names a stand-in object in a
 * registry; setting a handle releases the one it replaces. Nothing is drawn.
 */
package com.calmelio.ctm.stubs.cudt;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import com.calmelio.ctm.android.cudt.CUDTObject;

@Implements(CUDTObject.class)
public class ShadowCUDTObject {

	private static final Map<Long, Object> s_objects = new HashMap<Long, Object>();
	private static long s_nextHandle = 1;

	@RealObject
	protected CUDTObject m_real;

	private long m_pObject;
	private final Map<String, Object[]> m_given = new HashMap<String, Object[]>();

	static synchronized long attach(Object object) {
		s_objects.put(s_nextHandle, object);
		return s_nextHandle++;
	}

	static synchronized Object find(long handle) {
		return s_objects.get(handle);
	}

	/**
	 * Called by the handle setters: the replaced handle's object is released (a call closes its
	 * channel).
	 */
	static void replaced(long old, long handle) {
		Object object;
		if (old == 0 || old == handle) {
			return;
		}
		synchronized (ShadowCUDTObject.class) {
			object = s_objects.remove(old);
		}
		if (object instanceof Closeable) {
			try {
				((Closeable) object).close();
			} catch (IOException e) {
				// nothing left to release
			}
		}
	}

	@Implementation
	protected static void initIDs() {
	}

	@Implementation
	protected long getObject() {
		synchronized (m_real) {
			return m_pObject;
		}
	}

	@Implementation
	protected void setObject(long pObject) {
		long old;
		synchronized (m_real) {
			old = m_pObject;
			m_pObject = pObject;
		}
		replaced(old, pObject);
	}

	/**
	 * The stand-in object behind the handle, read under the Java object's lock; null once
	 * destroyed.
	 */
	protected Object object() {
		synchronized (m_real) {
			return m_pObject != 0 ? find(m_pObject) : null;
		}
	}

	/**
	 * Records the arguments of a call that needs no answer; does nothing once destroyed.
	 */
	protected void given(String method, Object... args) {
		if (object() != null) {
			synchronized (m_given) {
				m_given.put(method, args);
			}
		}
	}

	/**
	 * For tests: the last arguments given to a method of this layer (or slider, or proxy), or null.
	 * Reach the shadow with Shadow.extract(layer).
	 */
	public Object[] getGiven(String method) {
		synchronized (m_given) {
			return m_given.get(method);
		}
	}
}
