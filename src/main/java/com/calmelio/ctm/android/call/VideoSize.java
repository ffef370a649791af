package com.calmelio.ctm.android.call;

/**
 * Immutable width and height of a video stream, as reported by the engine.
 */
public class VideoSize {
	private final int width;
	private final int height;

	public VideoSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * The cast comes before the division, so 1280x720 gives about 1.78 and not 1. A zero height
	 * yields Infinity, or NaN when the width is also zero.
	 */
	public float getAspectRatio() {
		return (float) width / height;
	}

	public String toString() {
		return width + "x" + height;
	}
}
