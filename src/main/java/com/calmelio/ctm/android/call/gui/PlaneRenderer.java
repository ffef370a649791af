package com.calmelio.ctm.android.call.gui;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the current plane and routes touches to it. Every plane ever set is kept and is told about
 * surface changes.
 */
public class PlaneRenderer implements GLSurfaceView.Renderer, View.OnTouchListener
{
	public synchronized Plane getPlane()
	{
		return m_plane;
	}

	/**
	 * Hides the old plane and shows the new one. A plane added after the surface exists is set up
	 * on the GL thread before the next frame, because onSurfaceCreated will not run again for it.
	 */
	public synchronized void setPlane(Plane plane)
	{
		if (m_plane != null) m_plane.setVisibility(false);
		
		if (plane != null)
		{
			synchronized (m_planes)
			{
				if (!m_planes.contains(plane))
				{
					m_planes.add(plane);
					
					if (m_surfaceWidth > 0 && m_surfaceHeight > 0)
					{
						m_newPlanes.add(plane);
					}
				}
			}
			
			plane.setVisibility(true);
		}
		
		m_plane = plane;
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		synchronized (m_planes)
		{
			m_newPlanes.clear();
			for (Plane plane : m_planes)
				plane.onSurfaceCreated();
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		gl.glViewport(0, 0, width, height);
		
		synchronized (m_planes)
		{
			m_surfaceWidth = width;
			m_surfaceHeight = height;
			for (Plane plane : m_planes)
			{
				plane.onSurfaceChanged(m_surfaceWidth, m_surfaceHeight);
				plane.setBounds(0, 0, m_surfaceWidth, m_surfaceHeight);
			}
		}
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		synchronized (m_planes)
		{
			for (Plane plane : m_newPlanes)
			{
				plane.onSurfaceCreated();
				plane.onSurfaceChanged(m_surfaceWidth, m_surfaceHeight);
				plane.setBounds(0, 0, m_surfaceWidth, m_surfaceHeight);
			}
			m_newPlanes.clear();
		}

		// Gets the current plane through the synchronized getter, since the GL thread races with
		// setPlane.
		double time = Plane.time();
		Plane plane = getPlane();
		if (plane != null) plane.onDrawFrame(time);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		double time = Plane.time();

		Plane plane = getPlane();
		if (plane != null)
		{
			// The surface height lets the plane flip y to bottom-up.
			return plane.onTouchEvent(time, event, m_surfaceHeight);
		}
		
		return false;
	}

	private List<Plane> m_planes = new ArrayList<Plane>(2);
	/** Planes set after the surface was created, set up at the next frame */
	private List<Plane> m_newPlanes = new ArrayList<Plane>(2);
	private Plane m_plane = null;

	private int m_surfaceWidth = 0;
	private int m_surfaceHeight = 0;
}
