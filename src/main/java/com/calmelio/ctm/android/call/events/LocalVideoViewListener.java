/*
 * A single callback receiving a SurfaceView, which LocalVideoViewDispatcher forwards to many.
 */
package com.calmelio.ctm.android.call.events;

import android.view.SurfaceView;

public interface LocalVideoViewListener
{
	public void onLocalVideoView(SurfaceView view);
}
