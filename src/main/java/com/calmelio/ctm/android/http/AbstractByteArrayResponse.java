package com.calmelio.ctm.android.http;

import java.io.InputStream;

/**
 * <p>
 * Use this class when issuing an HTTP request to download a binary file from a
 * remote server.
 * </p>
 * <p>
 * Override {@link #processResponseData(InputStream, int)} in derivative classes
 * for XML, JSON and other formats.
 * </p>
 * 
 */
public abstract class AbstractByteArrayResponse extends AbstractHTTPResponse {
	
	private static final int BUFFER_SIZE = 8192;	
	private byte[] data;
	
	protected AbstractByteArrayResponse() {
	}
	
	@Override
	protected void processResponseData(InputStream is, int originalLen) throws Exception {
		
		byte[] buffer = null;
		
		// A positive length sizes the buffer exactly; zero or a negative (unknown) length starts
		// with 8192 bytes and grows.
		if (originalLen > 0) {
			buffer = new byte[originalLen];
		} else {
			buffer = new byte[BUFFER_SIZE]; // buffered read
		}
		
		int cur = 0, len = 0;
		while (true) {
			len = is.read(buffer, cur, buffer.length - cur);
			if (len < 0) {
				break;
			}
			cur += len;
			// A full buffer grows by 8192 bytes unless it already holds exactly the announced
			// length, in which case reading stops without waiting for end of stream.
			if (cur == buffer.length) {
				if (cur != originalLen) {
					byte[] newBuffer = new byte[buffer.length + BUFFER_SIZE];
					System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
					buffer = newBuffer;
				} else {
					break;
				}
			}
		}
		
		// Trims the buffer to the bytes actually read, e.g. 10000 bytes read into a 16384-byte
		// buffer are copied into a 10000-byte array.
		if (buffer.length == cur) {
			data = buffer;
		} else {
			data = new byte[cur];
			System.arraycopy(buffer, 0, data, 0, cur);
		}
		
	}
	
	/**
	 * Null until a response has been processed.
	 */
	public byte[] getResponseData() {
		return data;
	}
	
}
