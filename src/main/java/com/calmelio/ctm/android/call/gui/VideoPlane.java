/*
 * Renders a remote video with a local picture-in-picture overlay on a drawing surface and turns
 * touches on the remote video into delegate callbacks. Surface callbacks go to whichever video
 * layers have arrived, and a layer that arrives later is handed the cached surface size.
 * Video-size, bounds and position events recompute the remote video's fitted rectangle and the
 * overlay's size and margin. The remote-rectangle updates run under m_positionLock, the same lock
 * held while layers draw. The overlay or the gesture detector claims each touch stream on its down
 * event, and the detector reports taps and drags in percent coordinates of the remote video.
 */
package com.calmelio.ctm.android.call.gui;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;

import com.calmelio.ctm.android.call.VideoSize;
import com.calmelio.ctm.android.call.events.VideoEventListener;

public class VideoPlane extends PipPlane implements VideoEventListener{

	protected VideoPlaneDelegate m_videoPlaneDelegate;

	/**
	 * Receiver of the current touch stream, chosen on its down event; null means later events of
	 * that stream are not consumed.
	 */
	private Touchable m_touchable = null;
	
	private PlaneGestureDetector m_planeGestureDetector;
	private PlaneGestureListener m_planeGestureListener = new PlaneGestureAdapter() {
				
		// Maps a touch to percent coordinates of the remote video rectangle, 0 to 100 on each
		// axis, with y flipped so 0 is the bottom edge. It returns null before a rectangle exists
		// or when the touch falls outside it. For a rectangle at x 100 of width 400, a touch at x
		// 300 gives (300 - 100) * 100 / 400 = 50.
		private Point getNormalizedPoint(MotionEvent e) {
			if (m_remoteVideoWidth > 0 && m_remoteVideoHeight > 0) {
				int x = Math.round((e.getX() - m_remoteVideoX) * 100f / m_remoteVideoWidth);
				int y = Math.round((e.getY() - m_remoteVideoY) * 100f / m_remoteVideoHeight);
				if (x >= 0 && x <= 100 && y >= 0 && y <= 100)
					return new Point(x, 100 - y);
			}
			return null;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// The delegate is used without a null check here and in onRemoteVideoSize, so
			// setVideoPlaneDelegate must run before gestures or remote sizes arrive.
			m_videoPlaneDelegate.onVideoPlaneSingleTap();
			return true;
		}
		
		@Override
		public void onLongPress(MotionEvent e) {
			m_videoPlaneDelegate.onVideoPlaneLongPress();
		}
		
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			Point p = getNormalizedPoint(e);
			if (p != null)
				m_videoPlaneDelegate.onVideoPlaneDoubleTap(p);
			return true;
		}
		
		@Override
		public void onScrollEnded(MotionEvent startEvent, MotionEvent endEvent) {
			Point p1 = getNormalizedPoint(startEvent);
			if (p1 != null) {
				Point p2 = getNormalizedPoint(endEvent);
				if (p2 != null)
					m_videoPlaneDelegate.onVideoPlaneDragAndDrop(p1, p2);
			}
		}
	};

    protected VideoLayerLocal m_localVideoLayer;

	protected boolean m_localVideoHidden = true;
	protected float m_localVideoAspectRatio = 16f / 9f;
	
	protected VideoLayerRemote m_remoteVideoLayer;
	protected float m_remoteVideoAspectRatio = 16f / 9f;

	protected int m_remoteVideoX = 0;
	protected int m_remoteVideoY = 0;
	protected int m_remoteVideoWidth = 0;
	protected int m_remoteVideoHeight = 0;
	
	protected int m_surfaceWidth = 0;
	protected int m_surfaceHeight = 0;
	
	protected float m_displayDensity;

	protected boolean m_runningInPip = false;
	protected boolean m_runningOnTablet = false;
	
	/**
	 * Lock order in this class is m_positionLock first, then the instance monitor taken by the
	 * synchronized helpers called under it.
	 */
	protected Object m_positionLock = new Object();
	
	public VideoPlane(Context context) {
		m_displayDensity = context.getResources().getDisplayMetrics().density;
		m_planeGestureDetector = new PlaneGestureDetector(context, m_planeGestureListener);
	}

	public void setRunningInPip(boolean runningInPip) {
		m_runningInPip = runningInPip;
	}
	
	public void setRunningOnTablet(boolean runningTablet) {
		m_runningOnTablet = runningTablet;
	}

	public void setVideoPlaneDelegate(VideoPlaneDelegate videoPlaneDelegate) {
		m_videoPlaneDelegate = videoPlaneDelegate;
	}
	
	@Override
	public void onSurfaceCreated() {
		if (m_remoteVideoLayer != null)
			m_remoteVideoLayer.onSurfaceCreated();
		if (m_localVideoLayer != null)
			m_localVideoLayer.onSurfaceCreated();
	}
	
	@Override
	public void onSurfaceChanged(int width, int height) {
		m_surfaceWidth = width;
		m_surfaceHeight = height;
		if (m_remoteVideoLayer != null)
			m_remoteVideoLayer.onSurfaceChanged(width, height);		
		if (m_localVideoLayer != null)
			m_localVideoLayer.onSurfaceChanged(width, height);
	}
	
	@Override
	public void onDrawFrame(double time) {
		// The overlay animation advances outside the lock; only layer drawing is serialized
		// against rectangle updates.
		updatePipAnimation(time);
		synchronized (m_positionLock) {
			if (m_remoteVideoLayer != null)
				m_remoteVideoLayer.onDrawFrame(time);
			if (m_localVideoLayer != null)
				m_localVideoLayer.onDrawFrame(time);
		}		
	}
	
	@Override
	public boolean onTouchEvent(double time, MotionEvent e, int boundsHeight) {
		int action = e.getActionMasked();
		// Routing is decided once per stream. The overlay gets the first chance while the local
		// video is shown, then the gesture detector, and whichever accepts the down receives every
		// later event until the next down.
		if (action == MotionEvent.ACTION_DOWN) {
			if (!m_localVideoHidden) {
				m_touchable = onPipTouchEvent(time, e, boundsHeight);
				if (m_touchable != null)
					return true;
			}
			if (m_planeGestureDetector.onTouchEvent(time, e, boundsHeight)) {			
				m_touchable = m_planeGestureDetector;
				return true;
			}
			m_touchable = null;
		}
		else if (m_touchable != null) {
			if (m_touchable.onTouchEvent(time, e, boundsHeight))
				return true;
		}
		return false;
	}
	
	@Override
	public synchronized void onLocalVideoHidden(Boolean hidden) {
		setLocalVideoHidden(hidden);
	}
	
	@Override
	public synchronized void onLocalVideoLayer(VideoLayerLocal videoLayer) {
		// A surface may already exist when the layer arrives, so its cached size is pushed to the
		// layer; zero means onSurfaceChanged has not run yet.
		if (m_surfaceWidth > 0 && m_surfaceHeight > 0)
			videoLayer.onSurfaceChanged(m_surfaceWidth, m_surfaceHeight);
		m_localVideoLayer = videoLayer;
		setPip(videoLayer);
		updatePipBounds();
	}

	@Override
	public synchronized void onLocalVideoSize(VideoSize videoSize) {	
		m_localVideoAspectRatio = videoSize.getAspectRatio();
		setLocalVideoRect();
		updatePipBounds();
	}

	@Override
	public synchronized void onRemoteVideoLayer(VideoLayerRemote videoLayer) {
		if (m_surfaceWidth > 0 && m_surfaceHeight > 0)
			videoLayer.onSurfaceChanged(m_surfaceWidth, m_surfaceHeight);
		m_remoteVideoLayer = videoLayer;
	}
	
	@Override
	public void onRemoteVideoSize(VideoSize videoSize) {
		int width = videoSize.getWidth();
		int height = videoSize.getHeight();
		synchronized (this) {
			m_remoteVideoAspectRatio = videoSize.getAspectRatio();
			// 11:9 frames are reported as 4:3 with the width widened by 12/11, e.g. 352x288
			// becomes 352 * 12 / 11 = 384, and 384x288 is 4:3.
			if (m_remoteVideoAspectRatio == 11.0f / 9.0f) {
				m_remoteVideoAspectRatio = 4.0f / 3.0f;
				width = width * 12 / 11;
			}
		}
		// The delegate is called outside both locks, after the instance monitor from the block
		// above is released.
		m_videoPlaneDelegate.onVideoPlaneSize(width, height); 
		synchronized (m_positionLock) {
			setRemoteVideoRect();
		}
	}
	
	@Override
	protected void onBoundsChanged() {
		synchronized (m_positionLock) {
			setRemoteVideoRect();
			setLocalVideoRect();
			updatePipBounds();
		}
	}

	@Override
	protected void onPositionChanged() {
		synchronized (m_positionLock) {
			setRemoteVideoRect();
			setPipPosition();
			updatePipPosition();
		}
	}
	
	@Override
	protected synchronized void onVisibilityChanged() {

	}
		
	private synchronized void setRemoteVideoRect() {
		m_remoteVideoWidth = m_boundsWidth;
		m_remoteVideoHeight = m_boundsHeight;
		// Outside picture-in-picture mode the video is fitted inside the bounds at its own aspect
		// ratio; in that mode it fills the bounds. With 1000x1000 bounds and 16:9 video, height
		// becomes round(1000 / 1.778) = 563 and the rectangle is centered 218 below the bounds'
		// top.
		if (!m_runningInPip) {
			if (m_remoteVideoAspectRatio < m_boundsAspectRatio)
				m_remoteVideoWidth = Math.round(m_remoteVideoHeight * m_remoteVideoAspectRatio);
			else
				m_remoteVideoHeight = Math.round(m_remoteVideoWidth / m_remoteVideoAspectRatio);
		}
		m_remoteVideoX = m_boundsX + (m_boundsWidth - m_remoteVideoWidth) / 2;
		m_remoteVideoY = m_boundsY + (m_boundsHeight - m_remoteVideoHeight) / 2;
		
		if (m_remoteVideoLayer != null)	
			m_remoteVideoLayer.setBounds(m_remoteVideoX, m_remoteVideoY, m_remoteVideoWidth, m_remoteVideoHeight);
	}

	private synchronized void setLocalVideoHidden(boolean hidden) {
		m_localVideoHidden = hidden;
		if (m_localVideoLayer != null)	
			m_localVideoLayer.setHidden(hidden, 0.5, time());
	}
	
	private synchronized void setLocalVideoRect() {
		int pipWidth = 256;
		int pipMargin = 16;
		// On tablets the overlay is a fifth of the bounds width, at least 128, and the margin
		// grows linearly from 4 at width 256 to 16 at 624, so width 440 gives f = 0.5 and margin
		// 10. Phones use width 256, or 336 above density 1.5, with margin 16, and setPipSize
		// always receives the margin plus 4.
		if (m_runningOnTablet) {
			pipWidth = Math.max(128, m_boundsWidth / 5);
			float f = Math.max(0f, Math.min(1f, (m_boundsWidth - 256) / (624f - 256f)));
			pipMargin = Math.round(f * 12) + 4;
		}
		else if (m_displayDensity > 1.5)
			pipWidth = 336;
		setPipSize(m_localVideoAspectRatio, pipWidth, pipWidth, 4 + pipMargin);
		setPipPosition();
	}

}
