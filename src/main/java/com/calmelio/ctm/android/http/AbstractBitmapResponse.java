package com.calmelio.ctm.android.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * <p>
 * Use this class when issuing an HTTP request for downloading an image from the
 * remote server. Overrider {@link #processResponseData(InputStream, int)} in
 * derivative classes for XML, JSON or other image formats.
 * 
 */
public class AbstractBitmapResponse extends AbstractHTTPResponse {
	
	private Bitmap bmp;
	
	public Bitmap getBitmap() {
		return bmp;
	}
	
	/**
	 * Decodes the whole stream into one bitmap and ignores the length; the bitmap is null if the
	 * data can't be decoded.
	 */
	@Override
	protected void processResponseData(InputStream is, int len) throws Exception {
		bmp = BitmapFactory.decodeStream(is);
	}
	
}
