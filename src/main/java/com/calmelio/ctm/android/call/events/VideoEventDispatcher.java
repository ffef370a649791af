/*
 * Passes local and remote video layer objects, their sizes and the local hidden flag to every
 * registered VideoEventListener in turn. Like the other dispatchers, it catches and logs each
 * listener's throwable, so one failing listener does not stop the rest.
 */
package com.calmelio.ctm.android.call.events;

import com.calmelio.ctm.android.call.VideoSize;
import com.calmelio.ctm.android.call.gui.VideoLayerLocal;
import com.calmelio.ctm.android.call.gui.VideoLayerRemote;

public class VideoEventDispatcher extends AbstractEventDispatcher<VideoEventListener> implements VideoEventListener
{
	public void onLocalVideoLayer(VideoLayerLocal localLayer)
	{
		for (final VideoEventListener listener : m_listeners)
		{
			try
			{
				// Every listener gets the same layer object, so if several attach it to views they
				// share one instance.
				listener.onLocalVideoLayer(localLayer);
			}
			catch (Throwable t)
			{
				log(listener, t);
			}
		}
	}

	public void onLocalVideoSize(VideoSize videoSize)
	{
		for (final VideoEventListener listener : m_listeners)
		{
			try
			{
				listener.onLocalVideoSize(videoSize);
			}
			catch (Throwable t)
			{
				log(listener, t);
			}
		}
	}
	
	public void onLocalVideoHidden(Boolean hidden)
	{
		for (final VideoEventListener listener : m_listeners)
		{
			try
			{
				listener.onLocalVideoHidden(hidden);
			}
			catch (Throwable t)
			{
				log(listener, t);
			}
		}
	}

	public void onRemoteVideoLayer(VideoLayerRemote remoteLayer)
	{
		for (final VideoEventListener listener : m_listeners)
		{
			try
			{
				listener.onRemoteVideoLayer(remoteLayer);
			}
			catch (Throwable t)
			{
				log(listener, t);
			}
		}
	}

	public void onRemoteVideoSize(VideoSize videoSize)
	{
		for (final VideoEventListener listener : m_listeners)
		{
			try
			{
				// The VideoSize reaches all listeners by reference, so none receives a private
				// copy.
				listener.onRemoteVideoSize(videoSize);
			}
			catch (Throwable t)
			{
				log(listener, t);
			}
		}
	}
}
