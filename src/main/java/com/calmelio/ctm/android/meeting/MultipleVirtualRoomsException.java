/*
 * Carries an error id and extra info to MeetingException along with an array of virtual rooms,
 * which is stored and returned as the same reference.
 */
package com.calmelio.ctm.android.meeting;

public class MultipleVirtualRoomsException extends MeetingException {
	private static final long serialVersionUID = 8311505319543907034L;

	private IVirtualRoom[] virtualRooms;

	public MultipleVirtualRoomsException(int id, String extraInfo, IVirtualRoom[] virtualRooms) {
		super(id, extraInfo);
		this.virtualRooms = virtualRooms;
	}

	public IVirtualRoom[] getVirtualRoomList() {
		return virtualRooms;
	}
}
