/*
 * Hands the local video SurfaceView to every registered listener in turn, logging and moving past
 * any listener that throws.
 */
package com.calmelio.ctm.android.call.events;

import android.view.SurfaceView;

public class LocalVideoViewDispatcher extends AbstractEventDispatcher<LocalVideoViewListener> implements LocalVideoViewListener
{
	public void onLocalVideoView(SurfaceView view)
	{
		for (final LocalVideoViewListener listener : m_listeners)
		{
			try
			{
				listener.onLocalVideoView(view);
			}
			catch (Throwable t)
			{
				log(listener, t);
			}
		}
	}
}
