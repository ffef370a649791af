/*
 * Stand-in for the native library cudt: the slide strip. It keeps the slide count, which slides
 * have their full-size image, navigation, visibility and bounds, and answers from them; it draws
 * nothing. Reset and a tap call the delegate; while it shows slides, it asks the delegate for them as the
 * native layer does when it draws (later, on the main thread): the strip's thumbnails (all of them) and the page's
 * full-size slide with its neighbour.
 */
package com.calmelio.ctm.stubs.cudt;

import java.util.BitSet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.calmelio.ctm.android.cudt.CUDTSliderLayer;
import com.calmelio.ctm.android.cudt.CUDTSliderLayerDelegate;

@Implements(CUDTSliderLayer.class)
public class ShadowCUDTSliderLayer extends ShadowCUDTObject {

	/** The native slider behind the handle. */
	static class Slider {
		CUDTSliderLayerDelegate m_delegate;
		int m_count;
		int m_thumbHeight;
		BitSet m_thumbs = new BitSet();
		BitSet m_fullSize = new BitSet();
		boolean m_navigation;
		boolean m_visible;
		int m_x, m_y, m_width, m_height;
		boolean m_down;
		float m_downX, m_downY;
	}

	/** The tap slop, in pixels. */
	private static final float TAP = 10f;

	private static volatile ShadowCUDTSliderLayer s_last;

	/** For tests: the slider made last. */
	public static ShadowCUDTSliderLayer last() {
		return s_last;
	}

	/** For tests: e.g. "5 slides, thumbnails {0, 1}, full size {0}, navigation shown". */
	@Override
	public String toString() {
		Slider slider = slider();
		synchronized (slider) {
			return slider.m_count + " slides, thumbnails " + slider.m_thumbs + ", full size " + slider.m_fullSize
					+ (slider.m_navigation ? ", navigation shown" : "");
		}
	}

	/** For tests: where the strip is shown, e.g. "0,0 1280x800" (x and y from the bottom left), or "hidden". */
	public String place() {
		Slider slider = slider();
		synchronized (slider) {
			return slider.m_visible ? slider.m_x + "," + slider.m_y + " " + slider.m_width + "x" + slider.m_height : "hidden";
		}
	}

	/** Later, on the main thread: the ranges of slides that a visible slider shows. */
	private void askForSlides() {
		final Slider slider = slider();
		new Handler(Looper.getMainLooper()).post(() -> {
			CUDTSliderLayerDelegate delegate;
			int count;
			synchronized (slider) {
				delegate = slider.m_delegate;
				count = slider.m_visible ? slider.m_count : 0;
			}
			if (delegate != null && count > 0) {
				delegate.onVisibleRange(0, count - 1, 0);
				delegate.onFullSizeRange(0, Math.min(1, count - 1), 0);
			}
		});
	}

	@Implementation
	protected static void initIDs() {
	}

	/**
	 * The slider behind the handle; once destroyed, a blank one whose changes go nowhere.
	 */
	private Slider slider() {
		Object slider = object();
		return slider != null ? (Slider) slider : new Slider();
	}

	/**
	 * Callers pass (thumbnail width, thumbnail height, density) as the last three arguments; the
	 * bitmaps are not read.
	 */
	@Implementation
	protected void init(Bitmap sliderPageLayerBackground, Bitmap sliderButtonLeftTile, Bitmap sliderButtonRightTile,
			Bitmap sliderButtonActionTile, Bitmap bustleLayerForegroundBitmap, Bitmap bustleLayerBackgroundBitmap,
			Bitmap liveLayerDefaultBitmap, Bitmap liveOverlayBitmap, Bitmap replayOverlayBitmap, int thumbWidth,
			int thumbHeight, float density) {
		Slider slider = new Slider();
		slider.m_thumbHeight = thumbHeight;
		setObject(attach(slider));
		s_last = this;
	}

	@Implementation
	protected void setDelegate(CUDTSliderLayerDelegate delegate) {
		Slider slider = slider();
		synchronized (slider) {
			slider.m_delegate = delegate;
		}
	}

	@Implementation
	protected void resetAllSlides() {
		Slider slider = slider();
		CUDTSliderLayerDelegate delegate;
		synchronized (slider) {
			slider.m_thumbs.clear();
			slider.m_fullSize.clear();
			delegate = slider.m_delegate;
		}
		if (delegate != null) {
			delegate.onSliderLayerResetAllSlides();
		}
		askForSlides();
	}

	@Implementation
	protected void removeAllSlides() {
		Slider slider = slider();
		synchronized (slider) {
			slider.m_count = 0;
			slider.m_thumbs.clear();
			slider.m_fullSize.clear();
		}
	}

	@Implementation
	protected void addSlides(int count) {
		Slider slider = slider();
		synchronized (slider) {
			if (count > 0) {
				slider.m_count += count;
			}
		}
		askForSlides();
	}

	@Implementation
	protected void setSlide(int index, Bitmap slideIcon) {
		Slider slider = slider();
		synchronized (slider) {
			if (index >= 0 && index < slider.m_count) {
				slider.m_thumbs.set(index);
			}
		}
	}

	@Implementation
	protected void setFullSizeSlide(int index, Bitmap slideImage) {
		Slider slider = slider();
		synchronized (slider) {
			if (index >= 0 && index < slider.m_count) {
				slider.m_fullSize.set(index);
			}
		}
	}

	/**
	 * Callers pass a slide index.
	 */
	@Implementation
	protected boolean needsFullSizeSlide(int index) {
		Slider slider = slider();
		synchronized (slider) {
			return index >= 0 && index < slider.m_count && !slider.m_fullSize.get(index);
		}
	}

	@Implementation
	protected void setOverlayInsetTop(int overlayInsetTop) {
		given("setOverlayInsetTop", overlayInsetTop);
	}

	@Implementation
	protected void setVisibility(boolean isVisible) {
		Slider slider = slider();
		synchronized (slider) {
			slider.m_visible = isVisible;
		}
		askForSlides();
	}

	@Implementation
	protected void setBounds(int x, int y, int width, int height) {
		Slider slider = slider();
		synchronized (slider) {
			slider.m_x = x;
			slider.m_y = y;
			slider.m_width = width;
			slider.m_height = height;
		}
	}

	@Implementation
	protected void setPosition(int x, int y) {
		Slider slider = slider();
		synchronized (slider) {
			slider.m_x = x;
			slider.m_y = y;
		}
	}

	@Implementation
	protected void hideNavigation() {
		Slider slider = slider();
		synchronized (slider) {
			slider.m_navigation = false;
		}
	}

	@Implementation
	protected void showNavigation() {
		Slider slider = slider();
		synchronized (slider) {
			slider.m_navigation = true;
		}
	}

	@Implementation
	protected int getNavigationHeight() {
		Slider slider = slider();
		synchronized (slider) {
			return slider.m_navigation ? slider.m_thumbHeight : 0;
		}
	}

	@Implementation
	protected void onDrawFrame(double time) {
		given("onDrawFrame", time);
	}

	@Implementation
	protected void onSurfaceCreated() {
		given("onSurfaceCreated");
	}

	@Implementation
	protected void onSurfaceChanged(int width, int height) {
		given("onSurfaceChanged", width, height);
	}

	/**
	 * Claims the gesture when the strip is visible and the point is inside its bounds.
	 */
	@Implementation
	protected boolean onTouchDown(double time, float pointX, float pointY) {
		Slider slider = slider();
		synchronized (slider) {
			slider.m_down = slider.m_visible
					&& slider.m_x <= pointX && pointX <= slider.m_x + slider.m_width
					&& slider.m_y <= pointY && pointY <= slider.m_y + slider.m_height;
			slider.m_downX = pointX;
			slider.m_downY = pointY;
			return slider.m_down;
		}
	}

	@Implementation
	protected void onTouchMove(double time, float pointX, float pointY) {
		given("onTouchMove", time, pointX, pointY);
	}

	/**
	 * An up close to its down is a tap on the page.
	 */
	@Implementation
	protected void onTouchUp(double time, float pointX, float pointY) {
		Slider slider = slider();
		CUDTSliderLayerDelegate delegate = null;
		synchronized (slider) {
			if (slider.m_down && Math.hypot(pointX - slider.m_downX, pointY - slider.m_downY) <= TAP) {
				delegate = slider.m_delegate;
			}
			slider.m_down = false;
		}
		if (delegate != null) {
			delegate.onSingleTapPageLayer();
		}
	}

	@Implementation
	protected void onTouchCancel(double time) {
		Slider slider = slider();
		synchronized (slider) {
			slider.m_down = false;
		}
	}

	@Implementation
	protected void onTouchScaleBegan(double time) {
		given("onTouchScaleBegan", time);
	}

	@Implementation
	protected void onTouchScaleChanged(double time, float scaleFactor) {
		given("onTouchScaleChanged", time, scaleFactor);
	}

	@Implementation
	protected void onTouchScaleEnded(double time) {
		given("onTouchScaleEnded", time);
	}

	@Implementation
	protected void onTouchTransfer(double time, float velocityX, float velocityY) {
		given("onTouchTransfer", time, velocityX, velocityY);
	}
}
