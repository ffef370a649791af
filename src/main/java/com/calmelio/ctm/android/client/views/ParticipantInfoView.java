/*
 * Shows call statistics as rows of the form "local / remote". updateStatistics reads eight values
 * from each of two IChannelStatistics objects and turns numbers into text. It passes each pair
 * through formatRow, which writes a dash for a missing value and shortens long text with
 * checkLength. init must run first.
 */
package com.calmelio.ctm.android.client.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmelio.ctm.android.call.IChannelStatistics;
import com.calmelio.ctm.android.call.VideoDecodeSize;
import com.calmelio.ctm.android.client.R;

public class ParticipantInfoView extends LinearLayout implements
		IControlledView {

	private TextView audioCodecView;
	private TextView videoCodecView;
	private TextView videoSpeedView;
	private TextView videoResolutionView;
	private TextView bandwidthView;
	private TextView lossView;
	private TextView contentCodecView;
	private TextView contentResolutionView;

	public ParticipantInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ParticipantInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ParticipantInfoView(Context context) {
		super(context);
	}

	@Override
	public void cleanup() {

	}

	@Override
	public void init() {
		audioCodecView = (TextView) findViewById(R.id.participantAudioCodec);
		bandwidthView = (TextView) findViewById(R.id.participantBandwidth);
		contentCodecView = (TextView) findViewById(R.id.participantContentCodec);
		contentResolutionView = (TextView) findViewById(R.id.participantContentResolution);
		lossView = (TextView) findViewById(R.id.participantLoss);
		videoCodecView = (TextView) findViewById(R.id.participantVideoCodec);
		videoResolutionView = (TextView) findViewById(R.id.participantVideoResolution);
		videoSpeedView = (TextView) findViewById(R.id.participantVideoSpeed);
	}

	public void updateStatistics(IChannelStatistics localStats, IChannelStatistics remoteStats) {
		audioCodecView.setText(formatRow(localStats.getAudioCodec(), remoteStats.getAudioCodec()));
		videoCodecView.setText(formatRow(localStats.getVideoCodec(), remoteStats.getVideoCodec()));
		// Frame rate is rounded to one decimal: 29.97 becomes round(299.7) = 300, then 300 / 10d =
		// 30.0.
		videoSpeedView.setText(formatRow(String.valueOf(Math.round(localStats.getFrameRate() * 10d) / 10d), String.valueOf(Math.round(remoteStats.getFrameRate() * 10d) / 10d)));
		videoResolutionView.setText(formatRow(VideoDecodeSize.getNameForVideoSize(localStats.getVideoSize()), VideoDecodeSize.getNameForVideoSize(remoteStats.getVideoSize())));
		bandwidthView.setText(formatRow(String.valueOf(localStats.getLocalKbps()), String.valueOf(remoteStats.getLocalKbps())));
		// Packet loss is scaled by 100 and rounded: 0.034 becomes round(3.4f) = 3, shown as "3%".
		lossView.setText(formatRow(Math.round(localStats.getPacketLoss() * 100f) + "%", Math.round(remoteStats.getPacketLoss() * 100f) + "%"));
		contentCodecView.setText(formatRow(localStats.getDataCodec(), remoteStats.getDataCodec()));
		contentResolutionView.setText(formatRow(VideoDecodeSize.getNameForVideoSize(localStats.getDataSize()), VideoDecodeSize.getNameForVideoSize(remoteStats.getDataSize())));
	}
	
	/**
	 * A null or empty side becomes "-", so ("H.264", null) gives "H.264 / -".
	 */
	private String formatRow(String local, String remote) {
		StringBuilder s = new StringBuilder();
		if (local != null && local.length() > 0) {
			s.append(checkLength(local, 5, 12));
		} else {
			s.append('-');
		}
		s.append(' ');
		s.append('/');
		s.append(' ');
		if (remote != null && remote.length() > 0) {
			s.append(checkLength(remote, 5, 12));
		} else {
			s.append('-');
		}
		return s.toString();
	}

	/**
	 * Text of up to max characters is kept as is. Longer text is cut at the last space whose index
	 * lies between min and max, or, if there is none, cut to max-3 characters plus "...", which
	 * gives exactly max characters. Example with min 5, max 12: "Siren 14 Stereo Mode" has spaces
	 * at 5, 8 and 15, so lastIndex ends at 8 and the result is "Siren 14". "ABCDEFGHIJKLMNOP" has
	 * no space, so the result is "ABCDEFGHI...".
	 */
	private String checkLength(String data, int min, int max) {
		if (data.length() > max)
		{
			int lastIndex = min - 1;	
			int index = lastIndex;
			// The search starts at index min, so earlier spaces are ignored. It stops when no
			// space remains (indexOf returns -1) or the next space lies past max.
			while(((index = data.indexOf(' ', index + 1)) > 0) &&
					index <= max)
			{
				lastIndex = index;
			}
			// lastIndex keeps its start value of min-1 when no space was found in range, so this
			// test sends that case to the ellipsis branch.
			if (lastIndex >= min)
			{
				data = data.substring(0, lastIndex);
			}
			else
			{	
				data = data.substring(0, max - 3) + "...";
			}
		} 

		return data;
	}

}
