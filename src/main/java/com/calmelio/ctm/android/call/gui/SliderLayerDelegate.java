/*
 * Callbacks from a slider layer: slide reset, full-size slide dimensions, visible and full-size
 * index ranges with a step, outlined slide, single tap.
 */
package com.calmelio.ctm.android.call.gui;

public interface SliderLayerDelegate
{
	public void onSliderLayerResetAllSlides();
	public void onFullSizeSlideSize(int width, int height);
	public void onVisibleRange(int firstSlideIndex, int extentSlideCount, int increment);
	public void onFullSizeRange(int firstSlideIndex, int extentSlideCount, int increment);
	public void onOutlinedSlideIndex(int outlinedSlideIndex);
	public void onSingleTapPageLayer();
}
