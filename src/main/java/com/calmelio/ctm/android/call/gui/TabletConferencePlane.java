/*
 * Arranges a video plane and a presentation (slider) plane inside this plane's bounds. It shows
 * one plane full size, or both: in landscape the second is a picture-in-picture, otherwise the two
 * are stacked halves. Setters change state under the write lock and then call updatePlaneLayout,
 * which picks the primary and secondary planes that drawing, touch and visibility read under the
 * read lock. Registered planes receive the surface callbacks, and a plane registered once the
 * surface has a size is brought up to date at the start of the next onDrawFrame.
 */
package com.calmelio.ctm.android.call.gui;

import android.content.res.Configuration;
import android.view.MotionEvent;

import com.calmelio.ctm.android.call.VideoDecodeSize;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock.ReadLock;
import java.util.concurrent.locks.ReentrantReadWriteLock.WriteLock;

public class TabletConferencePlane extends PipPlane implements VideoPlaneHolder, SliderPlaneHolder {
	
	/**
	 * In the two-plane values the plane named first is primary and the one after WITH is
	 * secondary.
	 */
	public enum PlaneLayout {
		VIDEO,
		PRESENTATION,
		VIDEO_WITH_PRESENTATION,
		PRESENTATION_WITH_VIDEO
	}

	/**
	 * Guards the plane references, layout, orientation and sizes; the two plane lists use their
	 * own monitor instead.
	 */
	private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	
	private SliderPlane m_sliderPlane;
	/**
	 * Used as the pip size only when the slider is the secondary plane (VIDEO_WITH_PRESENTATION).
	 */
	private int m_sliderPlaneWidth = VideoDecodeSize.WXGA.getWidth();
	private int m_sliderPlaneHeight = VideoDecodeSize.WXGA.getHeight();
	
	private VideoPlane m_videoPlane;
	private int m_videoPlaneWidth = VideoDecodeSize.W352p.getWidth();
	private int m_videoPlaneHeight = VideoDecodeSize.W352p.getHeight();
	
	/**
	 * Written only by the layout methods; the secondary stays null in single-plane layouts.
	 */
	private Plane m_primaryPlane;
	private Plane m_secondaryPlane;
	
	private PlaneLayout planeLayout;
	/**
	 * Only Configuration.ORIENTATION_LANDSCAPE gives the pip arrangement; any other value gives
	 * the stacked split.
	 */
	private int orientation;
	
	private List<Plane> m_planes = new ArrayList<Plane>(2);
	/** Planes added after the surface was created, set up at the next frame */
	private List<Plane> m_newPlanes = new ArrayList<Plane>(2);

	/**
	 * Zero until onSurfaceChanged runs; addPlane treats a positive size as meaning the surface
	 * already exists.
	 */
	private int m_surfaceWidth = 0;
	private int m_surfaceHeight = 0;
	
	/**
	 * Chosen on ACTION_DOWN and given every later event of the same gesture.
	 */
	private Touchable m_touchable;
	
	/**
	 * A plane added after the surface exists is brought up to date on the GL thread before the next
	 * frame, so a late plane is not left uninitialised; duplicates and null are ignored.
	 */
	private void addPlane(Plane plane) {
		if (plane == null) {
			return;
		}
		synchronized (m_planes) {
			if (!m_planes.contains(plane)) {
				m_planes.add(plane);
				if (m_surfaceWidth > 0 && m_surfaceHeight > 0) {
					m_newPlanes.add(plane);
				}
			}
		}
	}
	
	public TabletConferencePlane() {
		setPipCorner(PipPlane.Corner.NE);
	}
	
	@Override
	public void onSurfaceCreated() {
		synchronized (m_planes) {
			// The queue is emptied because every registered plane gets onSurfaceCreated here
			// anyway.
			m_newPlanes.clear();
			for (Plane plane : m_planes) {
				plane.onSurfaceCreated();
			}
		}
	}
	
	@Override
	public void onSurfaceChanged(int width, int height) {
		synchronized (m_planes) {
			m_surfaceWidth = width;
			m_surfaceHeight = height;
			for (Plane plane : m_planes) {
				plane.onSurfaceChanged(m_surfaceWidth, m_surfaceHeight);
			}
		}
	}

	@Override
	public void onDrawFrame(double elapsedTime) {
		updatePipAnimation(elapsedTime);
		synchronized (m_planes) {
			// Queued planes get both callbacks with the current size before anything is drawn in
			// this frame.
			for (Plane plane : m_newPlanes) {
				plane.onSurfaceCreated();
				plane.onSurfaceChanged(m_surfaceWidth, m_surfaceHeight);
			}
			m_newPlanes.clear();
		}
		final ReadLock readLock = lock.readLock();
		readLock.lock();
		try {
			if (m_primaryPlane != null) {
				m_primaryPlane.onDrawFrame(elapsedTime);
			}
			// The secondary is drawn after the primary, so where the pip overlaps the primary it
			// is painted last.
			if (m_secondaryPlane != null) {
				m_secondaryPlane.onDrawFrame(elapsedTime);
			}
		} finally {
			readLock.unlock();
		}
	}
	
	@Override
	public boolean onTouchEvent(double t, MotionEvent event, int scrHeight) {
		// Hit testing happens only on the down event; moves and ups go to the same target even
		// outside its area.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			final ReadLock readLock = lock.readLock();
			readLock.lock();
			try {
				// The pip handling gets the first chance; a non-null result becomes the target and
				// the down event is consumed without being forwarded.
				m_touchable = onPipTouchEvent(t, event, scrHeight);
				if (m_touchable != null) {
					return true;
				}
				
				// plane coordinates have their origin at the bottom of the screen
				final float x = event.getX();
				// For example, with scrHeight 800 a touch at event y 100 becomes plane y 700.
				final float y = scrHeight - event.getY();
				
				// The primary is tested first, so it wins where both planes contain the point.
				if (m_primaryPlane != null && m_primaryPlane.containsPoint(x, y)) {
					m_touchable = m_primaryPlane;
				} else if (m_secondaryPlane != null && m_secondaryPlane.containsPoint(x, y)) {
					m_touchable = m_secondaryPlane;
				} else {
					m_touchable = null;
				}
			} finally {
				readLock.unlock();
			}
		}
		
		return m_touchable != null && m_touchable.onTouchEvent(t, event, scrHeight);
	}
	
	@Override
	protected void onBoundsChanged() {
		updatePlaneLayout();
	}
	
	@Override
	protected void onPositionChanged() {

	}
	
	@Override
	protected void onVisibilityChanged() {
		final ReadLock readLock = lock.readLock();
		readLock.lock();
		try {
			if (m_primaryPlane != null) {
				m_primaryPlane.setVisibility(m_visible);
			}
			if (m_secondaryPlane != null) {
				m_secondaryPlane.setVisibility(m_visible);
			}
		} finally {
			readLock.unlock();
		}
	}
	
	private void setOverlayInsetTop(int inset) {
		final ReadLock readLock = lock.readLock();
		readLock.lock();
		try {
			if (m_sliderPlane != null) {
				// A non-zero inset goes to the slider only in landscape when it is not the pip; as
				// the pip or in portrait it gets 0.
				if (orientation == Configuration.ORIENTATION_LANDSCAPE && m_sliderPlane != m_secondaryPlane) {
					m_sliderPlane.setOverlayInsetTop(inset);
				} else {
					m_sliderPlane.setOverlayInsetTop(0);
				}
			}
		} finally {
			readLock.unlock();
		}
	}
	
	@Override
	public void setPipInsetTop(int pipInsetTop) {
		super.setPipInsetTop(pipInsetTop);
		setOverlayInsetTop(pipInsetTop);
	}
	
	/**
	 * Does not re-run the layout; the new value takes effect at the next updatePlaneLayout.
	 */
	public void setOrientation(int orientation) {
		final WriteLock writeLock = lock.writeLock();
		writeLock.lock();
		try {
			this.orientation = orientation;
		} finally {
			writeLock.unlock();
		}
	}
	
	public void setPlaneLayout(PlaneLayout planeLayout) {
		boolean updateRequired = false;
		final WriteLock writeLock = lock.writeLock();
		writeLock.lock();
		try {
			if (this.planeLayout != planeLayout) {
				this.planeLayout = planeLayout;
				updateRequired = true;
			}
		} finally {
			writeLock.unlock();
		}
		
		// The layout is redone only when the value changed and this plane is visible.
		if (updateRequired && isVisible()) {
			updatePlaneLayout();
		}
		
		// Reapplied on every call because a layout change can switch whether the slider is the
		// secondary plane.
		setOverlayInsetTop(m_pipInsetTop);
	}
	
	@Override
	public void setSliderPlane(SliderPlane sliderPlane) {
		// Registered before the field changes; a plane added once the surface exists gets its
		// surface state on the GL thread before the next frame.
		addPlane(sliderPlane);
		boolean updateRequired = false;
		final WriteLock writeLock = lock.writeLock();
		writeLock.lock();
		try {
			// Passing the current plane again changes nothing; a replaced plane is hidden but
			// stays registered in m_planes.
			if (m_sliderPlane != sliderPlane) {
				if (m_sliderPlane != null) {
					m_sliderPlane.setVisibility(false);
				}
				m_sliderPlane = sliderPlane;
				updateRequired = true;
			}
		} finally {
			writeLock.unlock();
		}
		if (updateRequired) {
			updatePlaneLayout();
		}
	}
	
	@Override
	public void setVideoPlane(VideoPlane videoPlane) {
		addPlane(videoPlane);
		boolean updateRequired = false;
		final WriteLock writeLock = lock.writeLock();
		writeLock.lock();
		try {
			if (m_videoPlane != videoPlane) {
				if (m_videoPlane != null) {
					m_videoPlane.setVisibility(false);
				}
				m_videoPlane = videoPlane;
				updateRequired = true;
			}
		} finally {
			writeLock.unlock();
		}
		if (updateRequired) {
			updatePlaneLayout();
		}
	}
	
	public void setSliderPlaneSize(int sliderPlaneWidth, int sliderPlaneHeight) {
		boolean updateRequired = false;
		final WriteLock writeLock = lock.writeLock();
		writeLock.lock();
		try {
			if (m_sliderPlaneWidth != sliderPlaneWidth || m_sliderPlaneHeight != sliderPlaneHeight) {
				m_sliderPlaneWidth = sliderPlaneWidth;
				m_sliderPlaneHeight = sliderPlaneHeight;
				// The stored size feeds only the pip, so a relayout is needed only while the
				// slider is the secondary; otherwise it waits for the next layout.
				if (m_sliderPlane == m_secondaryPlane) {
					updateRequired = true;
				}
			}
		} finally {
			writeLock.unlock();
		}
		if (updateRequired) {
			updatePlaneLayout();
		}
	}
	
	public void setVideoPlaneSize(int videoPlaneWidth, int videoPlaneHeight) {
		boolean updateRequired = false;
		final WriteLock writeLock = lock.writeLock();
		writeLock.lock();
		try {
			if (m_videoPlaneWidth != videoPlaneWidth || m_videoPlaneHeight != videoPlaneHeight) {
				m_videoPlaneWidth = videoPlaneWidth;
				m_videoPlaneHeight = videoPlaneHeight;
				if (m_videoPlane == m_secondaryPlane) {
					updateRequired = true;
				}
			}
		} finally {
			writeLock.unlock();
		}
		if (updateRequired) {
			updatePlaneLayout();
		}
	}
	
	private void updatePlaneLayout() {
		final WriteLock writeLock = lock.writeLock();
		writeLock.lock();
		try {
			// planeLayout starts null, so setPlaneLayout must run before any layout is triggered;
			// switching on null throws NullPointerException.
			switch (planeLayout) {
			case VIDEO:
				layoutOnePlane(m_videoPlane, m_sliderPlane);
				break;
				
			case PRESENTATION:
				layoutOnePlane(m_sliderPlane, m_videoPlane);
				break;
				
			case VIDEO_WITH_PRESENTATION:
				layoutTwoPlanes(m_videoPlane, m_sliderPlane, m_sliderPlaneWidth, m_sliderPlaneHeight);
				break;
				
			case PRESENTATION_WITH_VIDEO:
				layoutTwoPlanes(m_sliderPlane, m_videoPlane, m_videoPlaneWidth, m_videoPlaneHeight);
				break;
			}
		} finally {
			writeLock.unlock();
		}
	}
	
	private void layoutOnePlane(Plane primaryPlane, Plane secondaryPlane) {
		// Removes any pip left from a two-plane layout.
		setPip(null);
		
		if (secondaryPlane != null) {
			secondaryPlane.setVisibility(false);
		}
		if (primaryPlane != null) {
			if (!primaryPlane.isVisible()) {
				primaryPlane.setVisibility(true);
			}
			
			primaryPlane.setBounds(m_boundsX, m_boundsY, m_boundsWidth, m_boundsHeight);
		}
		
		this.m_primaryPlane = primaryPlane;
		this.m_secondaryPlane = null;
	}
	
	private void layoutTwoPlanes(Plane primaryPlane, Plane secondaryPlane, int secondaryPlaneWidth, int secondaryPlaneHeight) {
		// With a missing plane this falls back to the single layout; a null primary leaves nothing
		// shown and hides the other plane.
		if (primaryPlane == null || secondaryPlane == null) {
			layoutOnePlane(primaryPlane, secondaryPlane);
			return;
		}
		
		if (!primaryPlane.isVisible()) {
			primaryPlane.setVisibility(true);
		}
		if (!secondaryPlane.isVisible()) {
			secondaryPlane.setVisibility(true);
		}
		
		// In landscape the primary fills the bounds and the secondary becomes the pip, sized by
		// its own aspect ratio.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			primaryPlane.setBounds(m_boundsX, m_boundsY, m_boundsWidth, m_boundsHeight);
			setPip(secondaryPlane);
			setPipSize(secondaryPlaneWidth, secondaryPlaneHeight);
			setPipPosition();
			updatePipBounds();
		} else {
			setPip(null);
			// For example, bounds height 800 gives two 400-pixel halves, the secondary starting at
			// m_boundsY + 400, the upper half since y grows upward; an odd height loses one pixel.
			final int secondaryPlaneY = m_boundsHeight / 2;
			primaryPlane.setBounds(m_boundsX, m_boundsY, m_boundsWidth, secondaryPlaneY);
			secondaryPlane.setBounds(m_boundsX, m_boundsY + secondaryPlaneY, m_boundsWidth, secondaryPlaneY);
		}
		
		this.m_primaryPlane = primaryPlane;
		this.m_secondaryPlane = secondaryPlane;
	}
	
	private void setPipSize(int planeWidth, int planeHeight) {
		final float planeRatio = (float) planeWidth / planeHeight;
		
		final int boundsHalfWidth = m_boundsWidth / 2;
		// Height of a 256-pixel-wide pip at this ratio; for 1280x720 (ratio 1.778) it is 144.
		final int minPipHeight = Math.round(256 / planeRatio);
		// Half the bounds height, but never less than 448.
		final int boundsHalfHeight = Math.max(m_boundsHeight / 2, 448);
		
		int boundsWidth;
		final int boundsHeight;
		
		// a 624 pixel wide plane keeps its own width when half of the bounds is 640 pixels wide
		if (boundsHalfWidth == 640 && planeWidth == 624) {
			boundsWidth = planeWidth;
		} else {
			boundsWidth = boundsHalfWidth;
		}
		boundsWidth = Math.max(boundsWidth, 256);
		boundsHeight = Math.max(minPipHeight, boundsHalfHeight);
		
		// The third argument is the width, cut to height times ratio when the height limit is
		// tighter. For example, bounds 1280x800 and plane 1280x720 give 640 against 448 < 360
		// false, so 640; bounds 2560x1600 and a 4:3 plane give 800 < 960, so 1067.
		setPipSize(planeRatio, 256, boundsHeight < Math.round(boundsWidth / planeRatio) ? Math.round(boundsHeight * planeRatio) : boundsWidth, 0);
	}
}
