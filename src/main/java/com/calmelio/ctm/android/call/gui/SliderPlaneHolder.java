/*
 * Accepts the SliderPlane that the implementer should use.
 */
package com.calmelio.ctm.android.call.gui;

public interface SliderPlaneHolder
{
	public void setSliderPlane(SliderPlane sliderPlane);
}
