/*
 * A positionable, destroyable, renderable video layer that can also be hidden over a timed
 * transition, rotated and mirrored.
 */
package com.calmelio.ctm.android.call.gui;

import com.calmelio.ctm.android.call.Destroyable;

public interface VideoLayerLocal extends Positionable, Destroyable, Renderable {
	
	void setHidden(boolean hidden, double transitionDuration, double time);
	
	void setRotated();
	
	void setMirrored(boolean mirrored);
	
}
