package com.calmelio.ctm.android.meeting.events;

/**
 * Interface to implement in order to receive content sharing session events
 * 
 */
public interface ContentEventListener
{

	/**
	 * Called when a slider session is started
	 * 
	 * @param userId - the user ID
	 */
	public void onSliderSessionStarted(String userId);

	/**
	 * Called when a slider session is ended
	 * 
	 * @param userId - the user ID
	 */
	public void onSliderSessionStopped(String userId);

	/**
	 * Called when the presenter moves to next/previous slide
	 * 
	 * @param userId - the user ID
	 * @param slideNumber - the current slide number
	 */
	public void onSliderSessionUpdated(String userId, Integer slideNumber);

	/**
	 * Called when presenter shows a webpage
	 * 
	 * @param userId - the user ID
	 * @param url - the web page URL
	 * @param title - the web page title
	 */
	public void onWebSharingSessionStarted(String userId, String url, String title);

	/**
	 * Called when presenter closes a web page
	 * 
	 * @param userId - the user ID
	 */
	public void onWebSharingSessionStopped(String userId);

	/**
	 * Called when presenter moves to another web page
	 * 
	 * @param userId - the user ID
	 * @param url - the web page URL
	 * @param title - the web page title
	 */
	public void onWebSharingSessionUpdated(String userId, String url, String title);
}
