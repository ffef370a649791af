/*
 * Receives each rotation value that RotationEventDispatcher delivers.
 */
package com.calmelio.ctm.android.client.events;

public interface RotationEventListener {
	public void onRotationChanged (int orientation);
}
