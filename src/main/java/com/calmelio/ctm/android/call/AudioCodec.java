package com.calmelio.ctm.android.call;

/**
 * This type enumerates audio codecs.
 */
public enum AudioCodec {
	/**
	 * The format string for AAC-LC @ 96Kb/s audio codec
	 */
	AAC_LC_96K("AACC.96K"),
	/**
	 * The format string for AAC-LC @ 64Kb/s audio codec
	 */
	AAC_LC_64K("AACC.64K"),
	/**
	 * The format string for AAC-LD @ 96Kb/s audio codec
	 */
	AAC_LD_96K("AACD.96K"),
	/**
	 * The format string for AAC-LD @ 64Kb/s audio codec
	 */
	AAC_LD_64K("AACD.64K"),
	/**
	 * The format string for G.711 A-Law @ 64Kb/s audio codec
	 */
	G_711A("711A"),
	/**
	 * The format string for G.711 U-Law @ 64Kb/s audio codec
	 */
	G_711U("711U"),
	/**
	 * The format string for G.722 @ 64Kb/s audio codec
	 */
	G_722("G722.64K"),
	/**
	 * The format string for G.722.1 @ 24Kb/s audio codec
	 */
	G_7221_24K("7221.24K");

	/**
	 * Returns a format string that is not locale-specific. Intended for storage
	 * and for processing by algorithms.
	 * 
	 * @return a string representing the format to use. This string should not
	 *         be localized.
	 */
	public String getFormat() {
		return m_format;
	}

	/**
	 * Set once by the constructor; each constant maps to exactly one format string, and these
	 * strings are what get joined into the supported audio formats list.
	 */
	private String m_format;

	/**
	 * Enum constructors run once per constant at class load, so each format string is fixed for
	 * the life of the process.
	 */
	AudioCodec(String format) {
		this.m_format = format;
	}

}
