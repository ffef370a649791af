/*
 * Callbacks for the local layer, its size and hidden state, and the remote layer and its size;
 * VideoEventDispatcher implements it to fan them out.
 */
package com.calmelio.ctm.android.call.events;

import com.calmelio.ctm.android.call.VideoSize;
import com.calmelio.ctm.android.call.gui.VideoLayerLocal;
import com.calmelio.ctm.android.call.gui.VideoLayerRemote;

public interface VideoEventListener
{
	public void onLocalVideoLayer(VideoLayerLocal localLayer);
	public void onLocalVideoSize(VideoSize videoSize);
	public void onLocalVideoHidden(Boolean hidden);
	
	public void onRemoteVideoLayer(VideoLayerRemote remoteLayer);
	public void onRemoteVideoSize(VideoSize videoSize);
}
