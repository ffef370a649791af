package com.calmelio.ctm.android.meeting;

/**
 * <p>
 * Virtual room information.
 */
public interface IVirtualRoom {
	/**
	 * <p>
	 * Get the name.
	 * 
	 * @return name
	 */
	public String getName();

	/**
	 * <p>
	 * Get the number.
	 * 
	 * @return number
	 */
	public String getNumber();
}
