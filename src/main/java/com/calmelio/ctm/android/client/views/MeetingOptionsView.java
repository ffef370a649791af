/*
 * A meeting options panel with toggles for recording, streaming and lock, a call-in info button, a
 * terminate button and three status text lines. Clicks go to one Listener. Each toggle undoes its
 * own flip, so its checked state changes only through the update methods that the owner calls. The
 * owner drives the panel through the enable, hide and update methods. init must run before any
 * other method touches the widgets, and cleanup drops the listener so later clicks are ignored.
 */
package com.calmelio.ctm.android.client.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.calmelio.ctm.android.client.R;

public class MeetingOptionsView extends RelativeLayout implements IControlledView {

	public interface Listener {
		public void onMeetingAccessInfoClicked();
		public void onLockMeetingToggled(boolean locked);
		public void onRecordingToggled(boolean recording);
		public void onStreamingToggled(boolean streaming);
		public void onTerminateMeetingClicked();
	}
	
	ToggleButton recordingButton;
	ToggleButton streamingButton;
	ToggleButton lockMeetingButton;
	View callInInfoView;
	Button terminateButton;

	TextView statusView;
	TextView meetingRateView;
	TextView targetMCUView;

	/**
	 * Null until setListener is called and again after cleanup, so every click handler checks it
	 * before calling.
	 */
	Listener listener;
	
	public MeetingOptionsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MeetingOptionsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MeetingOptionsView(Context context) {
		super(context);
	}

	@Override
	public void cleanup() {
		listener = null;
	}

	@Override
	public void init() {
		recordingButton = (ToggleButton)findViewById(R.id.recordingButton);
		streamingButton = (ToggleButton)findViewById(R.id.streamingButton);
		lockMeetingButton = (ToggleButton)findViewById(R.id.lockMeetingButton);
		callInInfoView = findViewById(R.id.callInInfoButton);
		terminateButton =  (Button) findViewById(R.id.terminateButton);
		
		statusView = (TextView)findViewById(R.id.connectedInfoView);
		meetingRateView = (TextView)findViewById(R.id.meetingRateView);
		targetMCUView = (TextView)findViewById(R.id.targetMCUView);
		
		// A ToggleButton flips its checked state before onClick runs, so isChecked here is the
		// requested new state. Setting it back to !checked undoes the flip, and the button changes
		// only when updateRecording confirms. Example: an unchecked button is clicked, it becomes
		// checked, checked is true, the button is reset to unchecked, and the listener receives
		// true.
		recordingButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final boolean checked = recordingButton.isChecked();
				recordingButton.setChecked(!checked);
				if (listener != null) {
					listener.onRecordingToggled(checked);
				}
			}
		});
		
		// Same revert-and-report pattern as recording; updateStreaming sets the confirmed state.
		streamingButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final boolean checked = streamingButton.isChecked();
				streamingButton.setChecked(!checked);
				if (listener != null) {
					listener.onStreamingToggled(checked);
				}
			}
		});
		
		// Same revert-and-report pattern; updateLockMeeting sets the confirmed state.
		lockMeetingButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final boolean checked = lockMeetingButton.isChecked();
				lockMeetingButton.setChecked(!checked);
				if (listener != null) {
					listener.onLockMeetingToggled(checked);
				}
			}
		});
		
		callInInfoView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onMeetingAccessInfoClicked();
				}
			}
		});
		
		terminateButton.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onTerminateMeetingClicked();
				}
			}
		});
	}
	
	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void enableLockMeeting(boolean enable){
		lockMeetingButton.setEnabled(enable);
	}
	public void enableMeetingAccessInfo(boolean enable){
		callInInfoView.setEnabled(enable);
	}
	public void enableRecording(boolean enable){
		recordingButton.setEnabled(enable);
	}
	public void enableStreaming(boolean enable){
		streamingButton.setEnabled(enable);
	}
	public void enableTerminateMeeting(boolean enable){
		terminateButton.setEnabled(enable);
	}
	
	/**
	 * Hides the label together with the toggle. GONE also removes their space from the layout.
	 */
	public void hideRecording(){
		findViewById(R.id.recordingTitle).setVisibility(View.GONE);
		findViewById(R.id.recordingButton).setVisibility(View.GONE);
	}
	public void hideStreaming(){
		findViewById(R.id.streamingTitle).setVisibility(View.GONE);
		findViewById(R.id.streamingButton).setVisibility(View.GONE);
	}
	
	/**
	 * The title is written into the connected-info view held in statusView.
	 */
	public void setTitle(String title) {
		statusView.setText(title);
	}

	/**
	 * setChecked does not fire the OnClickListener, so confirming a state here never calls back
	 * into the listener.
	 */
	public void updateLockMeeting(boolean locked) {
		lockMeetingButton.setChecked(locked);
	}

	public void updateMCUInfo(String mcuInfo) {
		targetMCUView.setText(mcuInfo);
	}

	public void updateMeetingRate(String meetingRate) {
		meetingRateView.setText(meetingRate);
	}

	public void updateRecording(boolean recording) {
		recordingButton.setChecked(recording);
	}

	public void updateStreaming(boolean streaming) {
		streamingButton.setChecked(streaming);
	}
}
