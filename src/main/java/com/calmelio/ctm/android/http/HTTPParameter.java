package com.calmelio.ctm.android.http;

/**
 * A class to describe a single HTTP parameter, can be used to choose whether this parameter will be encrypted or not.
 */
public class HTTPParameter {
	public final String name;
	/**
	 * May be null, in which case only the name is sent. When needsEncryption is set, the value is
	 * Blowfish-encrypted with the session ID.
	 */
	public final String value;
	public final boolean needsEncryption;
	
	public HTTPParameter (final String inName, final String inValue, final boolean inNeedsEncryption) {
		name = inName;
		value = inValue;
		needsEncryption = inNeedsEncryption;
	}
}
