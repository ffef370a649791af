/*
 * A plane that shows a slider layer. Slide management, navigation and GL lifecycle calls pass to
 * the layer unchanged. Touches go to a multi-touch detector whose listener is that same layer.
 * Bounds, position and visibility held by the base class reach the layer through the change hooks,
 * which read the inherited m_bounds and m_visible fields.
 */
package com.calmelio.ctm.android.call.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;

public class SliderPlane extends Plane
{
	public SliderPlane(Context context, SliderLayer sliderLayer)
	{
		m_sliderLayer = sliderLayer;
		// The layer is its own gesture listener, so it gets touches as well as drawing calls.
		m_gestureDetector = new MultiTouchGestureDetector(m_sliderLayer);
	}

	public void addSlides(int count)
	{
		m_sliderLayer.addSlides(count);
	}

	public void removeAllSlides()
	{
		m_sliderLayer.removeAllSlides();
	}

	public void showNavigation()
	{
		m_sliderLayer.showNavigation();
	}
	
	public void hideNavigation()
	{
		m_sliderLayer.hideNavigation();
	}
	
	public int getNavigationHeight()
	{
		return m_sliderLayer.getNavigationHeight();
	}
	
	public void setOverlayInsetTop(int insetTop)
	{
		m_sliderLayer.setOverlayInsetTop(insetTop);
	}
	
	public void setSlide(int slideIndex, Bitmap bitmap)
	{
		m_sliderLayer.setSlide(slideIndex, bitmap);
	}
	
	public void setFullSizeSlide(int slideIndex, Bitmap bitmap)
	{
		m_sliderLayer.setFullSizeSlide(slideIndex, bitmap);
	}
	
	public boolean needsFullSizeSlide(int slideIndex)
	{
		return m_sliderLayer.needsFullSizeSlide(slideIndex);
	}
	
	@Override
	public void onSurfaceCreated()
	{
		m_sliderLayer.onSurfaceCreated();
	}

	@Override
	public void onSurfaceChanged(int width, int height)
	{
		m_sliderLayer.onSurfaceChanged(width, height);
	}

	@Override
	public void onDrawFrame(double time)
	{
		m_sliderLayer.onDrawFrame(time);
	}

	@Override
	public boolean onTouchEvent(double time, MotionEvent event, int boundsHeight)
	{
		// boundsHeight passes through unchanged to the detector.
		return m_gestureDetector.onTouchEvent(time, event, boundsHeight);
	}

	@Override
	protected void onBoundsChanged()
	{
		m_sliderLayer.setBounds(m_boundsX, m_boundsY, m_boundsWidth, m_boundsHeight);
	}

	@Override
	protected void onPositionChanged()
	{
		m_sliderLayer.setPosition(m_boundsX, m_boundsY);
	}

	@Override
	protected void onVisibilityChanged()
	{
		m_sliderLayer.setVisibility(m_visible);
	}
	
	private SliderLayer m_sliderLayer;
	private MultiTouchGestureDetector m_gestureDetector;
}
