package com.calmelio.ctm.android.air_pair;

import org.xml.sax.Attributes;

/**
 * This class represents an XT Info
 */
public class AirPairXT {

	/**
	 * Enum class to be used for the connection availability (when trying to get the XT list from Airpair)
	 * 
	 */
	public enum AirPairConfig {
		AVAILABLE, // XT available
		LOCKED, // XT available, PIN required
		NOT_AVAILABLE; // XT not available
	}

	/**
	 * Enum class to be used for the call status (whether the XT is in a call with TE or not)
	 * 
	 */
	public enum CallStatus {
		NOT_CONNECTED, // The XT is not connected
		BUSY, // The XT is busy
		IN_THE_SAME_MEETING, // The XT is in the same meeting
		ANOTHER; // Any other status
	}

	/**
	 * The XT info fields.
	 */
	private String id;
	private final String ip;
	private String mac;
	private String name;
	private CallStatus callStatus;
	private AirPairConfig airPairConfig;

	/**
	 * Constructor
	 * 
	 * @param attributes
	 *            - The attributes of the xtinfo tag
	 */
	public AirPairXT(Attributes attributes) {
		id = attributes.getValue("id");
		ip = attributes.getValue("ip");
		mac = attributes.getValue("macaddress");
		name = attributes.getValue("displayedname");

		String airPairConfigValue = attributes.getValue("airpairconfig");
		// Any missing or unrecognised airpairconfig value leaves the XT as NOT_AVAILABLE.
		airPairConfig = AirPairConfig.NOT_AVAILABLE;
		if ("Available".equals(airPairConfigValue)) {
			airPairConfig = AirPairConfig.AVAILABLE;
		} else if ("NotAvailable".equals(airPairConfigValue)) {
			airPairConfig = AirPairConfig.NOT_AVAILABLE;
		} else if ("AvailablePINRequired".equals(airPairConfigValue)) {
			airPairConfig = AirPairConfig.LOCKED;
		}

		String callStatusValue = attributes.getValue("callstatus");
		String airPairStatusValue = attributes.getValue("airpairstatus");
		// A "Busy" airpairstatus takes precedence over callstatus; otherwise only "NotConnected"
		// and "ScopiaMeeting" are mapped, and anything else stays ANOTHER.
		callStatus = CallStatus.ANOTHER;
		if ("Busy".equals(airPairStatusValue)) {
			callStatus = CallStatus.BUSY;
		} else if ("NotConnected".equals(callStatusValue)) {
			callStatus = CallStatus.NOT_CONNECTED;
		} else if ("ScopiaMeeting".equals(callStatusValue)) {
			callStatus = CallStatus.IN_THE_SAME_MEETING;
		}
	}

	/**
	 * Constructor
	 * 
	 * @param xtIp
	 *            The XT IP
	 */
	public AirPairXT(String xtIp) {
		// Only the IP is set here; id, mac, name, callStatus and airPairConfig stay null until
		// set.
		ip = xtIp;
	}

	/**
	 * Getter
	 */
	public String getID() {
		return id;
	}

	/**
	 * Setter
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Setter
	 */
	public void setID(String id) {
		this.id = id;
	}

	/**
	 * Getter
	 */
	public String getIP() {
		return ip;
	}

	/**
	 * Getter
	 */
	public String getMacaddress() {
		return mac;
	}

	/**
	 * Getter
	 */
	public String getName() {
		return name;
	}

	/**
	 * Getter
	 */
	public CallStatus getCallStatus() {
		return callStatus;
	}

	/**
	 * Getter
	 */
	public AirPairConfig getAirpairConfig() {
		return airPairConfig;
	}

	/**
	 * Setter
	 */
	public void setAirpairConfig(AirPairConfig value) {
		airPairConfig = value;
	}

	/**
	 * Setter
	 */
	public void setCallStatus(CallStatus value) {
		callStatus = value;
	}

	/**
	 * Identity is the first non-null key of this object in the order id, mac, ip, compared against
	 * the same field of the other object; with all three null, not even this object equals itself.
	 */
	@Override
	public boolean equals(Object o) {
		if (null == o || !(o instanceof AirPairXT)) {
			return false;
		}

		AirPairXT other = (AirPairXT) o;
		String localField = null;
		String otherField = null;
		if (null != id) {
			localField = id;
			otherField = other.getID();
		} else if (null != mac) {
			localField = mac;
			otherField = other.getMacaddress();
		} else if (null != ip) {
			localField = ip;
			otherField = other.getIP();
		}

		if (null != localField) {
			return localField.equals(otherField);
		} else {
			return false;
		}
	}

	/**
	 * Uses the same id, mac, ip priority as equals so that equal objects hash alike; changing
	 * either method alone breaks hashed collections.
	 */
	@Override
	public int hashCode() {
		if (null != id) {
			return id.hashCode();
		}

		if (null != mac) {
			return mac.hashCode();
		}

		if (null != ip) {
			return ip.hashCode();
		}

		return 0;
	}

	/**
	 * @return the name to be displayed. If name exists, return it. Otherwise the IP is stored as name and returned.
	 */
	public String getDisplayedName() {
		// Has a side effect: the first call with no name stores the IP as the name, so later
		// getName calls return the IP too.
		if (null == name) {
			name = ip;
		}
		return name;
	}

}
