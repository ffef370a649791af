/*
 * Placement contract: a full bounds rectangle, or only a new origin.
 */
package com.calmelio.ctm.android.call.gui;

public interface Positionable
{
	public void setBounds(int x, int y, int width, int height);
	public void setPosition(int x, int y);
}
