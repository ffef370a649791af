/*
 * Wraps a native slider layer for slide thumbnails and full-size slides, drawn and touched through
 * GL-style frame, surface and touch callbacks. The constructor creates the native side from the
 * given bitmaps and sizes via the private init. Every SliderLayer method except setDelegate maps
 * one-to-one onto a native method. setDelegate wraps the caller's delegate so that native
 * callbacks reach it through CUDTSliderLayerDelegate's main-thread marshalling. destroy comes from
 * CUDTObject.
 */
package com.calmelio.ctm.android.cudt;

import android.graphics.Bitmap;

import com.calmelio.ctm.android.call.gui.SliderLayer;
import com.calmelio.ctm.android.call.gui.SliderLayerDelegate;

public class CUDTSliderLayer extends CUDTObject implements SliderLayer {

	/**
	 * Called from CUDTCallAdapter's static initializer, not from this class.
	 */
	static native void initIDs();

	/**
	 * Uses the no-handle super constructor, because init creates and attaches the native object
	 * from the nine bitmaps, the thumbnail size and the display density.
	 */
	public CUDTSliderLayer(Bitmap sliderPageLayerBackground,
						   Bitmap sliderButtonLeftTile,
						   Bitmap sliderButtonRightTile,
						   Bitmap sliderButtonActionTile,
						   Bitmap bustleLayerForegroundBitmap,
						   Bitmap bustleLayerBackgroundBitmap,
						   Bitmap liveLayerDefaultBitmap,
						   Bitmap liveOverlayBitmap,
						   Bitmap replayOverlayBitmap,
						   int thumbWidth,
						   int thumbHeight,
						   float density) {
		super();
		init(sliderPageLayerBackground,
			 sliderButtonLeftTile,
			 sliderButtonRightTile,
			 sliderButtonActionTile,
			 bustleLayerForegroundBitmap,
			 bustleLayerBackgroundBitmap,
			 liveLayerDefaultBitmap,
			 liveOverlayBitmap,
			 replayOverlayBitmap,
			 thumbWidth,
			 thumbHeight,
			 density);
	}
	
	// implementation of SliderLayer

	@Override
	public void setDelegate(SliderLayerDelegate delegate) {
		// The argument's static type is CUDTSliderLayerDelegate, so this resolves to the private
		// native overload rather than recursing into this method.
		setDelegate(new CUDTSliderLayerDelegate(delegate));
	}

	@Override
	public native void resetAllSlides();

	@Override
	public native void removeAllSlides();

	@Override
	public native void addSlides(int count);

	@Override
	public native void setSlide(int index, Bitmap slideIcon);

	@Override
	public native void setFullSizeSlide(int fullSizeSlideIndex, Bitmap slideImage);

	@Override
	public native void setOverlayInsetTop(int overlayInsetTop);

	@Override
	public native boolean needsFullSizeSlide(int resolution);

	@Override
	public native void setVisibility(boolean isVisible);

	/**
	 * Parameter order is right edge, top, width, height, matching setPosition's right and top.
	 */
	@Override
	public native void setBounds(int right, int top, int width, int height);

	@Override
	public native void setPosition(int right, int top);

	@Override
	public native void hideNavigation();

	@Override
	public native void showNavigation();

	@Override
	public native int getNavigationHeight();

	@Override
	public native void onDrawFrame(double time);

	@Override
	public native void onSurfaceCreated();

	@Override
	public native void onSurfaceChanged(int width, int height);

	@Override
	public native boolean onTouchDown(double time, float pointX, float pointY);

	@Override
	public native void onTouchMove(double time, float pointX, float pointY);

	@Override
	public native void onTouchUp(double time, float pointX, float pointY);

	@Override
	public native void onTouchCancel(double time);

	@Override
	public native void onTouchScaleBegan(double time);

	@Override
	public native void onTouchScaleChanged(double time, float scaleFactor);

	@Override
	public native void onTouchScaleEnded(double time);

	@Override
	public native void onTouchTransfer(double time, float velocityX, float velocityY);
		   
	/**
	 * Called once, from the constructor.
	 */
	private native void init(Bitmap sliderPageLayerBackground,
				 			 Bitmap sliderButtonLeftTile,
				 			 Bitmap sliderButtonRightTile,
				 			 Bitmap sliderButtonActionTile,
				 			 Bitmap bustleLayerForegroundBitmap,
				 			 Bitmap bustleLayerBackgroundBitmap,
				 			 Bitmap liveLayerDefaultBitmap,
				 			 Bitmap liveOverlayBitmap,
				 			 Bitmap replayOverlayBitmap,
				 			 int thumbWidth,
				 			 int thumbHeight,
				 			 float density);

	/**
	 * Receives the main-thread wrapper built by the public setDelegate.
	 */
	private native void setDelegate(CUDTSliderLayerDelegate delegate);
}
