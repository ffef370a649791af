/*
 * Contract for a GL-drawn slide strip that is placed, rendered and handed gestures. It holds a
 * slide count, takes regular and full-size bitmaps by slide index, toggles navigation and reports
 * through a delegate.
 */
package com.calmelio.ctm.android.call.gui;

import android.graphics.Bitmap;

public interface SliderLayer extends Positionable, Renderable, MultiTouchGestureListener
{
	public void setVisibility(boolean visible);
	public void setDelegate(SliderLayerDelegate delegate);
	public void removeAllSlides();
	public void resetAllSlides();
	public void addSlides(int count);
	public void showNavigation();
	public void hideNavigation();
	public int getNavigationHeight();
	public void setOverlayInsetTop(int insetTop);
	public void setSlide(int slideIndex, Bitmap bitmap);
	public void setFullSizeSlide(int slideIndex, Bitmap bitmap);
	public boolean needsFullSizeSlide(int slideIndex);
}
