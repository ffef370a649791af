/*
 * Turns the meeting login reply into domain objects as XML start tags arrive. A meeting, policies
 * or redundancy element each builds one object from its attributes. Each mcu child of mcus is
 * attached to the meeting. Each virtualroom child of virtualrooms is gathered into a list.
 */
package com.calmelio.ctm.android.http.api;

import com.calmelio.ctm.android.http.AbstractXMLResponse;
import com.calmelio.ctm.android.meeting.IVirtualRoom;
import com.calmelio.ctm.android.meeting.MCUInfo;
import com.calmelio.ctm.android.meeting.Meeting;
import com.calmelio.ctm.android.meeting.Policies;
import com.calmelio.ctm.android.meeting.Redundancy;
import com.calmelio.ctm.android.meeting.VirtualRoom;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * Represents a LoginMeeting response.
 */
public class LoginMeetingResponse extends AbstractXMLResponse {
	private Meeting meeting;
	private Policies policies;
	private Redundancy redundancy;
	
	private ArrayList<VirtualRoom> virtualRooms;

	/**
	 * Gets the Meeting object
	 */
	public Meeting getMeetingInfo() {
		return meeting;
	}

	/**
	 * Gets the Policies object
	 */
	public Policies getPolicies() {
		return policies;
	}

	/**
	 * Gets the redundancy information
	 */
	public Redundancy getRedundancy() {
		return redundancy;
	}
	
	public IVirtualRoom[] getVirtualRoomList() {
		// Returns null, not an empty array, when no virtualroom element was seen, so callers must
		// check for null.
		return (virtualRooms != null) ?virtualRooms.toArray(new IVirtualRoom[0]):null;
	}

	@Override
	protected void xmlElementStarted(String parent, String localName, Attributes atts) {
		if (localName.equals("meeting") == true)
			meeting = new Meeting(atts);
		else if (localName.equals("policies") == true)
			policies = new Policies(atts);
		else if (localName.equals("redundancy") == true)
			redundancy = new Redundancy(atts);
		else if (parent.equals("mcus") == true) {
			// The meeting element must come earlier in the document, since each MCU entry is added
			// to the Meeting object it created.
			if (localName.equals("mcu") == true)
				meeting.addMCUInfo(new MCUInfo(atts));
		} else if (parent.equals("virtualrooms") == true) {
			if (localName.equals("virtualroom") == true) {
				// The list is created only on the first virtualroom, which keeps the getter's null
				// result for the no-room case.
				if (virtualRooms == null)
					virtualRooms = new ArrayList<VirtualRoom>(2);
				virtualRooms.add(new VirtualRoom(atts));
			}
		}
	}
}
