/*
 * Wraps a SliderLayerDelegate so callbacks arriving from any thread reach it sensibly.
 * onVisibleRange, onFullSizeRange, onSingleTapPageLayer and onSliderLayerResetAllSlides run at
 * once when already on the main looper, and are otherwise posted to it. onFullSizeSlideSize and
 * onOutlinedSlideIndex are forwarded on the calling thread.
 */
package com.calmelio.ctm.android.cudt;

import android.os.Handler;
import android.os.Looper;

import com.calmelio.ctm.android.call.gui.SliderLayerDelegate;

public class CUDTSliderLayerDelegate implements SliderLayerDelegate {
	
	/**
	 * Captured once and compared by identity with Looper.myLooper() to detect the main thread.
	 */
	final private Looper m_mainLooper = Looper.getMainLooper();
	final private Handler m_mainLoopHandler = new Handler(m_mainLooper);
	
	final protected SliderLayerDelegate m_delegate;
	
	/**
	 * d is stored as is and dereferenced on every callback.
	 */
	public CUDTSliderLayerDelegate(SliderLayerDelegate d) {
		m_delegate = d;
	}
	
	@Override
	public void onVisibleRange(final int beginIndex, final int firstFullSizeIndex, final int endIndex) {
		// On the main thread the call is synchronous; from any other thread the caller returns
		// before the delegate runs.
		if (m_mainLooper == Looper.myLooper())
			m_delegate.onVisibleRange(beginIndex, firstFullSizeIndex, endIndex);
		else m_mainLoopHandler.post(new Runnable() {
			@Override
			public void run() {
				m_delegate.onVisibleRange(beginIndex, firstFullSizeIndex, endIndex);
			}
		});
	}

	@Override
	public void onFullSizeRange(final int firstIndex, final int lastIndex, final int centerIndex) {
		if (m_mainLooper == Looper.myLooper())
			m_delegate.onFullSizeRange(firstIndex, lastIndex, centerIndex);
		else m_mainLoopHandler.post(new Runnable() {
			@Override
			public void run() {
				m_delegate.onFullSizeRange(firstIndex, lastIndex, centerIndex);
			}
		});
	}
	
	@Override
	public void onFullSizeSlideSize(int width, int height) {
		// Not marshalled: the delegate runs on whatever thread calls this.
		m_delegate.onFullSizeSlideSize(width, height);
	}

	@Override
	public void onOutlinedSlideIndex(int index) {
		m_delegate.onOutlinedSlideIndex(index);
	}

	@Override
	public void onSingleTapPageLayer() {
		if (m_mainLooper == Looper.myLooper())
			m_delegate.onSingleTapPageLayer();
		else m_mainLoopHandler.post(new Runnable() {
			@Override
			public void run() {
				m_delegate.onSingleTapPageLayer();
			}
		});
	}
	
	@Override
	public void onSliderLayerResetAllSlides() {
		if (m_mainLooper == Looper.myLooper())
			m_delegate.onSliderLayerResetAllSlides();
		else m_mainLoopHandler.post(new Runnable() {
			@Override
			public void run() {
				m_delegate.onSliderLayerResetAllSlides();
			}
		});
	}
}
