/*
 * Holds one snapshot of call statistics: a sending and a receiving channel record, the network
 * name, its bar count, two reason codes and two CPU figures, all supplied in one constructor call.
 * It hands them back through the ICallStatistics getters. The fields are assigned only in the
 * constructor, and the class has no setters.
 */
package com.calmelio.ctm.android.call;

/**
 * Communicates a call statistics from media processing core to controller and
 * then to clients.
 */
public class CallStatistics implements ICallStatistics {
	/**
	 * Arguments are stored in the order given. The three ints, and likewise the two floats, share
	 * a type, so swapping any two of them still compiles but reports the wrong values.
	 */
	public CallStatistics(IChannelStatistics sendingStatistics, IChannelStatistics receivingStatistics, String network,
			int networkBars, int qualityReason, int netsenseReason, float totalCPU, float clientCPU) {
		m_sendingStatistics = sendingStatistics;
		m_receivingStatistics = receivingStatistics;
		m_network = network;
		m_networkBars = networkBars;
		m_qualityReason = qualityReason;
		m_netsenseReason = netsenseReason;
		m_totalCPU = totalCPU;
		m_clientCPU = clientCPU;
	}

	/** {@inheritDoc} */
	public IChannelStatistics getSendingStatistics() {
		return m_sendingStatistics;
	}

	/** {@inheritDoc} */
	public IChannelStatistics getReceivingStatistics() {
		return m_receivingStatistics;
	}

	/** {@inheritDoc} */
	public String getNetwork() {
		return m_network;
	}

	/** {@inheritDoc} */
	public int getNetworkBars() {
		return m_networkBars;
	}

	/** {@inheritDoc} */
	public int getQualityReason() {
		return m_qualityReason;
	}

	/** {@inheritDoc} */
	public int getNetsenseReason() {
		return m_netsenseReason;
	}

	/** {@inheritDoc} */
	public float getTotalCPU() {
		return m_totalCPU;
	}

	/** {@inheritDoc} */
	public float getClientCPU() {
		return m_clientCPU;
	}

	/**
	 * The channel records are kept by reference and may be null if the caller passes null.
	 */
	private IChannelStatistics m_sendingStatistics, m_receivingStatistics;
	private String m_network;
	private int m_networkBars, m_qualityReason, m_netsenseReason;
	private float m_totalCPU, m_clientCPU;
}
