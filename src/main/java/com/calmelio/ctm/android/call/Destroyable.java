package com.calmelio.ctm.android.call;

/**
 * Communicates media release to client.
 */
public interface Destroyable {
	/**
	 * Releases the media held by the implementer.
	 */
	void destroy();
}
