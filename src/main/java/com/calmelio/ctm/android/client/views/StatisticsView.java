/*
 * Shows a snapshot of call statistics as text. init() looks up the text views and must run before
 * updateStatistics, which fills every field from one ICallStatistics and its sending and receiving
 * channel statistics. Channel rows read "sending / receiving" through formatRow, with "-" in place
 * of a null or empty value; cleanup() does nothing.
 */
package com.calmelio.ctm.android.client.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmelio.ctm.android.call.ICallStatistics;
import com.calmelio.ctm.android.call.IChannelStatistics;
import com.calmelio.ctm.android.call.VideoDecodeSize;
import com.calmelio.ctm.android.client.R;

public class StatisticsView extends RelativeLayout implements IControlledView {

	//UI
	private TextView clientCPUView;
	private TextView deviceCPUView;
	private TextView networkDestinationView;
	private TextView networkEncryptedView;
	private TextView networkSignalingView;
	private TextView currentBWView;
	private TextView bwCapsView;
	private TextView packetLossView;
	private TextView audioCodecView;
	private TextView audioBWView;
	private TextView videoCodecView;
	private TextView videoSpeedView;
	private TextView videoSizeView;
	private TextView videoBWView;
	
	public StatisticsView(Context context) {
		super(context);
	}

	public StatisticsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StatisticsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void init() {
		this.clientCPUView = (TextView)findViewById(R.id.statsClientCPU);
		this.deviceCPUView = (TextView)findViewById(R.id.statsDeviceCPU);
		this.networkDestinationView = (TextView)findViewById(R.id.statsDestination);
		this.networkEncryptedView = (TextView)findViewById(R.id.statsEncrypted);
		this.networkSignalingView = (TextView)findViewById(R.id.statsSignaling);
		this.currentBWView = (TextView)findViewById(R.id.statsCurrentBW);
		this.bwCapsView = (TextView)findViewById(R.id.statsBWCaps);
		this.packetLossView = (TextView)findViewById(R.id.statsPacketLoss);
		this.audioCodecView = (TextView)findViewById(R.id.statsAudioCodec);
		this.audioBWView = (TextView)findViewById(R.id.statsAudioBW);
		this.videoCodecView = (TextView)findViewById(R.id.statsVideoCodec);
		this.videoSpeedView = (TextView)findViewById(R.id.statsVideoSpeed);
		this.videoSizeView = (TextView)findViewById(R.id.statsVideoSize);
		this.videoBWView = (TextView)findViewById(R.id.statsVideoBW);
	}

	@Override
	public void cleanup() {
		//no op	
	}
	
	public void updateStatistics(String destination, ICallStatistics stats, boolean encrypted)
	{
		IChannelStatistics sendStats = stats.getSendingStatistics();
		IChannelStatistics recvStats = stats.getReceivingStatistics();
		// The CPU values are fractions scaled to whole percent: 0.237 becomes 24%.
		clientCPUView.setText(Math.round(stats.getClientCPU()*100)+"%");
		deviceCPUView.setText(Math.round(stats.getTotalCPU()*100)+"%");
		
		// A null destination is shown as an empty field.
		networkDestinationView.setText(destination == null ? "" : destination);
		// Picks a string resource id, so the yes/no text comes from the app's resources.
		networkEncryptedView.setText(encrypted ? R.string.str_yes : R.string.str_no);
		networkSignalingView.setText("HTTP-"+stats.getNetwork());
		
		currentBWView.setText(formatRow(String.valueOf(sendStats.getLocalKbps()), String.valueOf(recvStats.getLocalKbps())));		
		// The bandwidth cap per direction is the smaller of the local and remote maximum: local
		// 1024 and remote 512 show 512.
		bwCapsView.setText(formatRow(String.valueOf(Math.min(sendStats.getLocalMaxKbps(), sendStats.getRemoteMaxKbps())), String.valueOf(Math.min(recvStats.getLocalMaxKbps(), recvStats.getRemoteMaxKbps()))));
		
		// Packet loss is a fraction shown as whole percent, for example 0.05 as 5%.
		packetLossView.setText(formatRow(Math.round(sendStats.getPacketLoss()*100)+"%", Math.round(recvStats.getPacketLoss()*100)+"%"));
		
		audioCodecView.setText(formatRow(getFirstWord(sendStats.getAudioCodec()), getFirstWord(recvStats.getAudioCodec())));
		audioBWView.setText(formatRow(String.valueOf(sendStats.getAudioRate()), String.valueOf(recvStats.getAudioRate())));			

		videoCodecView.setText(formatRow(sendStats.getVideoCodec(), recvStats.getVideoCodec()));
		// Frame rate is rounded to one decimal: 29.97 becomes 299.7, rounds to 300, and divides
		// back to 30.0.
		videoSpeedView.setText(formatRow(String.valueOf(Math.round(sendStats.getFrameRate()*10)/(float)10), String.valueOf(Math.round(recvStats.getFrameRate()*10)/(float)10)));			
		videoSizeView.setText(formatRow(VideoDecodeSize.getNameForVideoSize(sendStats.getVideoSize()), VideoDecodeSize.getNameForVideoSize(recvStats.getVideoSize())));			
		videoBWView.setText(formatRow(String.valueOf(sendStats.getVideoRate()), String.valueOf(recvStats.getVideoRate())));			
	}
	
	/**
	 * Returns the text before the first space, so "ab cd" gives "ab"; with no space, or a space at
	 * index 0, the whole string is returned.
	 */
	private String getFirstWord(String str){
		int space = str.indexOf(' ');
		if(space > 0)
			return str.substring(0, space);
		return str;
	}
	
	/**
	 * Joins two values with " / ", using "-" for null or empty ones: ("512", null) gives "512 /
	 * -".
	 */
	private String formatRow(String left, String right){
		StringBuilder result = new StringBuilder();
		if(left != null && left.length() > 0){
			result.append(left);
		}
		else{
			result.append('-');
		}
		result.append(' ');
		result.append('/');
		result.append(' ');
		if(right != null && right.length() > 0){
			result.append(right);
		}
		else{
			result.append('-');
		}
		return result.toString();
	}
}
