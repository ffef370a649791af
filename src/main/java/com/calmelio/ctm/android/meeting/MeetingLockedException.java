/*
 * Signals a locked meeting, passing the error id and extra info to MeetingException and keeping a
 * fixed flag that tells whether knocking is possible.
 */
package com.calmelio.ctm.android.meeting;

public class MeetingLockedException extends MeetingException {
	private static final long serialVersionUID = -1027655328748880826L;

	private final boolean canKnock;

	public MeetingLockedException(int id, String extraInfo, boolean canKnock) {
		super(id, extraInfo);
		this.canKnock = canKnock;
	}

	public boolean getCanKnock() {
		return canKnock;
	}
}
