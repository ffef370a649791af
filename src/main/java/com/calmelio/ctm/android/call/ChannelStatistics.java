/*
 * Carries one direction's media statistics: loss and frame rate, kbps bounds, per-stream rates,
 * codec names and video and data sizes. It exposes them through the IChannelStatistics getters.
 * Every value comes from the single constructor, and nothing changes afterwards in the shown code.
 */
package com.calmelio.ctm.android.call;

/**
 * Class to communicate statistics between media processing core and clients.
 */
public class ChannelStatistics implements IChannelStatistics {
	/**
	 * Takes fifteen positional arguments, many of them ints or Strings that sit next to each
	 * other. Swapping two arguments of the same type compiles without error but fills the wrong
	 * getters, so callers must follow this exact order.
	 */
	public ChannelStatistics(float packetLoss, float frameRate, int networkBars, int localKbps, int localMinKbps,
			int localMaxKbps, int remoteMaxKbps, int audioRate, int videoRate, int dataRate, String audioCodec,
			String videoCodec, String dataCodec, VideoSize videoSize, VideoSize dataSize) {

		m_packetLoss = packetLoss;
		m_frameRate = frameRate;
		m_networkBars = networkBars;

		// The local current, minimum and maximum kbps and the remote maximum kbps are stored as
		// given. Nothing checks, for example, that the minimum does not exceed the maximum.
		m_localKbps = localKbps;
		m_localMinKbps = localMinKbps;
		m_localMaxKbps = localMaxKbps;
		m_remoteMaxKbps = remoteMaxKbps;

		m_audioRate = audioRate;
		m_videoRate = videoRate;
		m_dataRate = dataRate;

		// Codec names are kept as strings as reported, not as AudioCodec values.
		m_audioCodec = audioCodec;
		m_videoCodec = videoCodec;
		m_dataCodec = dataCodec;

		// VideoSize objects are kept by reference, so whoever builds this record also owns those
		// objects.
		m_videoSize = videoSize;
		m_dataSize = dataSize;
	}

	/** {@inheritDoc} */
	public float getPacketLoss() {
		return m_packetLoss;
	}

	/** {@inheritDoc} */
	public float getFrameRate() {
		return m_frameRate;
	}

	/** {@inheritDoc} */
	public int getNetworkBars() {
		return m_networkBars;
	}

	/** {@inheritDoc} */
	public int getLocalKbps() {
		return m_localKbps;
	}

	/** {@inheritDoc} */
	public int getLocalMinKbps() {
		return m_localMinKbps;
	}

	/** {@inheritDoc} */
	public int getLocalMaxKbps() {
		return m_localMaxKbps;
	}

	/** {@inheritDoc} */
	public int getRemoteMaxKbps() {
		return m_remoteMaxKbps;
	}

	/** {@inheritDoc} */
	public int getAudioRate() {
		return m_audioRate;
	}

	/** {@inheritDoc} */
	public int getVideoRate() {
		return m_videoRate;
	}

	/** {@inheritDoc} */
	public int getDataRate() {
		return m_dataRate;
	}

	/** {@inheritDoc} */
	public String getAudioCodec() {
		return m_audioCodec;
	}

	/** {@inheritDoc} */
	public String getVideoCodec() {
		return m_videoCodec;
	}

	/** {@inheritDoc} */
	public String getDataCodec() {
		return m_dataCodec;
	}

	/** {@inheritDoc} */
	public VideoSize getVideoSize() {
		return m_videoSize;
	}

	/** {@inheritDoc} */
	public VideoSize getDataSize() {
		return m_dataSize;
	}

	private float m_packetLoss;
	private float m_frameRate;
	private int m_networkBars;

	private int m_localKbps;
	private int m_localMinKbps;
	private int m_localMaxKbps;
	private int m_remoteMaxKbps;

	private int m_audioRate;
	private int m_videoRate;
	private int m_dataRate;

	private String m_audioCodec;
	private String m_videoCodec;
	private String m_dataCodec;

	private VideoSize m_videoSize;
	private VideoSize m_dataSize;
}
