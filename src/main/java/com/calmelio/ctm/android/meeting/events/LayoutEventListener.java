package com.calmelio.ctm.android.meeting.events;

import com.calmelio.ctm.android.meeting.IVideoLayout;

/**
 * Interface to implement in order to receive video-layout events
 */
public interface LayoutEventListener
{
	/**
	 * Called when the layout is changed
	 * @param newLayoutId - the new layout ID
	 */
	public void onCurrentLayoutChanged(String newLayoutId);

	/**
	 * Called when the layout geometry is changed
	 * @param channelId - the channel ID
	 * @param newGeometry - the new layout geometry
	 */
	public void onCurrentGeometryChanged(String channelId, String newGeometry);

	/**
	 * Called when the frame title state changed
	 * @param channelId - the channel ID
	 * @param isEnabled - Determines if the frame titles are available for the current layout
	 * @param isShow - Determines if the frame titles are shown or hidden
	 */
	public void onFrameTitleStateChanged(String channelId, Boolean isEnabled, Boolean isShow);

	/**
	 * Called when the no self see mode changed
	 * @param channelId - the channel ID
	 * @param isEnabled - describes whether no self see mode is available for the current layout
	 * @param isShow - describes whether no self see mode is on or off
	 */
	public void onNoSelfSeeModeChanged(String channelId, Boolean isEnabled, Boolean isShow);

	/**
	 * Called when a dynamic layout mode is changed
	 * @param channelId - the channel ID
	 * @param isLayoutDynamic - if true, the call layout mode is dynamic. if false it is not
	 */
	public void onDynamicModeChanged(String channelId, Boolean isLayoutDynamic);

	/**
	 * Called when drag and drop of videos canvas is enabled.
	 */
	public void onDragAndDropAvailable();
	
	/**
	 * Called when drag and drop of videos canvas is canceled.
	 */
	public void onDragAndDropNotAvailable();

	/**
	 * Called when a list of new layouts are obtained
	 * @param layoutList the list of the available layouts
	 */
	public void onNewLayouts(IVideoLayout[] layoutList);
}
