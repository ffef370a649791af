/*
 * Base for Java wrappers around a native object handle, which is set through a synchronized native
 * setter and cleared to 0 by destroy.
 */
package com.calmelio.ctm.android.cudt;

import com.calmelio.ctm.android.call.Destroyable;

public abstract class CUDTObject implements Destroyable {

	static native void initIDs();

	private long m_pObject;
	private synchronized native long getObject();
	private synchronized native void setObject(long pObject);
	
	protected CUDTObject(long pObject) {
		super();
		m_pObject = 0L;
		setObject(pObject);
	}

	/**
	 * Leaves the handle unset, for subclasses that build their native side themselves.
	 */
	protected CUDTObject() {
		super();
	}

	@Override
	public void destroy() {
		setObject(0L);
	}
}
