/*
 * Hosts the GL view that draws the current plane. onStart creates a GLSurfaceView with a
 * PlaneRenderer as both renderer and touch listener, but only when the config chooser reports
 * client version 2 or higher. onStop discards both. The plane is also stored here, so setPlane may
 * be called before onStart and the renderer built later still receives it.
 */
package com.calmelio.ctm.android.call.gui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class PlaneViewGroup extends ViewGroup
{
	public PlaneViewGroup(Context context)
	{
		super(context);
	}

	public PlaneViewGroup(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public PlaneViewGroup(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public synchronized Plane getPlane()
	{
		return m_plane;
	}

	public synchronized void setPlane(Plane plane)
	{
		if (m_planeRenderer != null) m_planeRenderer.setPlane(plane);
		
		// Draw continuously while a plane is shown, and only on request when there is none.
		if (plane != null)
			onResume();
		else
			onPause();
		
		// Requests one frame so the change appears even in when-dirty mode.
		if (m_glSurfaceView != null) m_glSurfaceView.requestRender();
		
		m_plane = plane;
	}
	
	public synchronized void onStart()
	{
		if (m_glSurfaceView == null && m_eglContextClientVersion >= 2)
		{
			m_planeRenderer = new PlaneRenderer();
			m_planeRenderer.setPlane(m_plane);

			m_glSurfaceView = new GLSurfaceView(getContext());
			m_glSurfaceView.getHolder().setFormat(PixelFormat.RGB_888);
			m_glSurfaceView.setEGLContextClientVersion(m_eglContextClientVersion);
			m_glSurfaceView.setEGLConfigChooser(m_eglConfigChooser);
			m_glSurfaceView.setRenderer(m_planeRenderer);
			m_glSurfaceView.setOnTouchListener(m_planeRenderer);
			// Index 0 puts the GL view behind any other children.
			addView(m_glSurfaceView, 0);
			requestLayout();
		}
	}
	
	public synchronized void onStop()
	{
		if (m_glSurfaceView != null)
		{
			removeView(m_glSurfaceView);
			m_glSurfaceView = null;
			m_planeRenderer = null;
		}
	}

	protected synchronized void onPause()
	{
		if (m_glSurfaceView != null) m_glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	protected synchronized void onResume()
	{
		if (m_glSurfaceView != null) m_glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	}

	@Override
	protected synchronized void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int width = r - l;
		int height = b - t;

		// The GL view always fills this group, in its local coordinates.
		if (m_glSurfaceView != null) m_glSurfaceView.layout(0, 0, width, height);
	}

	private GLSurfaceView m_glSurfaceView;
	private PlaneRenderer m_planeRenderer;
	private Plane m_plane;

	private PlaneEGLConfigChooser m_eglConfigChooser = new PlaneEGLConfigChooser();
	private final int m_eglContextClientVersion = m_eglConfigChooser.getEGLContextClientVersion();
}
