package com.calmelio.ctm.android.call;

/**
 * This interface presents a call statistics interface from media core adapter.
 */
public interface ICallStatistics {
	/** Gets sending channel statistics. */
	IChannelStatistics getSendingStatistics();

	/** Gets receiving channel statistics. */
	IChannelStatistics getReceivingStatistics();

	/** Gets the network name. */
	String getNetwork();

	/** Gets the user experience quality indicator. */
	int getNetworkBars();

	/** Gets the quality reason. */
	int getQualityReason();

	/** Gets the NetSense reason. */
	int getNetsenseReason();

	/** Gets the total CPU utilization percentage of mobile on average. */
	float getTotalCPU();

	/** Gets the client CPU utilization percentage of mobile on average. */
	float getClientCPU();
}
