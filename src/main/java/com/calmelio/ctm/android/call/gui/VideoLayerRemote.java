/*
 * Joins positioning, destruction and rendering for a video layer and adds nothing of its own.
 */
package com.calmelio.ctm.android.call.gui;

import com.calmelio.ctm.android.call.Destroyable;

public interface VideoLayerRemote extends Positionable, Destroyable, Renderable {
	
}
