package com.calmelio.ctm.android.meeting;

/**
 * <p>
 * Video layout information.
 */
public interface IVideoLayout {
	/**
	 * <p>
	 * Get the current geometry of this video layout.
	 * 
	 * @return current geometry of this video layout
	 */
	public String getCurrentGeometry();

	/**
	 * <p>
	 * Get supported geometries of this video layout.
	 * 
	 * @return supported geometries of this video layout
	 */
	public String[] getGeometries();

	/**
	 * <p>
	 * Get the ID of this video layout.
	 * 
	 * @return ID of this video layout
	 */
	public String getLayoutID();

	/**
	 * <p>
	 * Get the name of this video layout.
	 * 
	 * @return name of this video layout
	 */
	public String getLayoutName();

	/**
	 * <p>
	 * Check if this video layout is dynamic.
	 * 
	 * @return <code>true</code> if this layout is dynamic; <code>false</code> otherwise
	 */
	public boolean isDynamic();

	/**
	 * <p>
	 * Check if user can turn frame title on/off.
	 * 
	 * @return <code>true</code> if user can turn frame title on/off; <code>false</code> otherwise
	 */
	public boolean isFrameTitleAvailable();

	/**
	 * <p>
	 * Check if frame title is turned on.
	 * 
	 * @return <code>true</code> if frame title is turned on; <code>false</code> otherwise
	 */
	public boolean isFrameTitleOn();

	/**
	 * <p>
	 * Check if user can turn "no self see" on/off.
	 * 
	 * @return <code>true</code> if user can turn "no self see" on/off; <code>false</code> otherwise
	 */
	public boolean isNoSelfSeeAvailable();

	/**
	 * <p>
	 * Check if "no self see" is turned on.
	 * 
	 * @return <code>true</code> if "no self see" is turned on; <code>false</code> otherwise
	 */
	public boolean isNoSelfSeeOn();
}
