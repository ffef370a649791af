/*
 * Entry screen where the user types a meeting ID and picks one of three connect paths. Each path
 * closes the soft keyboard and then notifies the Listener. init looks up the children and wires
 * the clicks, so it must come before the other public methods. hideVirtualRoomButton and
 * setDeploymentName choose which controls appear. The keyboard is raised later from onLayout
 * through the showKeyboard flag, and a tap that nothing else handles hides it again. A clicked
 * button stays selected until resetConnectButtons.
 */
package com.calmelio.ctm.android.client.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmelio.ctm.android.client.MobileApp;
import com.calmelio.ctm.android.client.Preferences;
import com.calmelio.ctm.android.client.R;

public class WelcomeView extends RelativeLayout {

	public interface Listener {
		void onConnectClicked(String meetingId);
		void onVirtualRoomClicked();
	}

	Listener listener;
	EditText meetingIDField;

	private RelativeLayout connectSDLayout;
	private Button connectButton;
	private Button connectVRButton;
	private Button connectXTButton;

	private TextView meetingIDLabel;
	/**
	 * Set by hideVirtualRoomButton and consumed once by the next onLayout, so the keyboard is
	 * requested after the layout pass.
	 */
	private boolean showKeyboard;

	private ImageView preferencesButton;

	public WelcomeView(Context context) {
		super(context);
	}

	public WelcomeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init() {
		this.meetingIDLabel = (TextView) findViewById(R.id.meetingIDLabel);

		this.meetingIDField = (EditText) findViewById(R.id.meetingIDField);

		this.connectButton = (Button) findViewById(R.id.connectButton);
		this.connectVRButton = (Button) findViewById(R.id.connectVRButton);
		this.connectXTButton = (Button) findViewById(R.id.connectXTButton);
		this.connectSDLayout = (RelativeLayout) findViewById(R.id.connectSDLayout);
		this.connectButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marked selected to show the click; resetConnectButtons clears this.
				v.setSelected(true);
				hideKeyboard(); // Close the keyboard before notifying the listener.
				if (listener != null) {
					listener.onConnectClicked(meetingIDField.getText().toString());
				}
			}
		});
		this.connectVRButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setSelected(true);
				hideKeyboard(); // Close the keyboard before notifying the listener.
				if (listener != null) {
					listener.onVirtualRoomClicked();
				}
			}
		});
		this.connectXTButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setSelected(true);
				hideKeyboard(); // Close the keyboard before notifying the listener.
				if (listener != null) {
					// This button sends the fixed meeting ID "1" rather than the text in the
					// field.
					listener.onConnectClicked("1");
				}
			}
		});
		String market_pref = "orange";
		if ("orange".equals(market_pref)){
			// Tapping this menu item starts the Preferences activity from this view's context.
			preferencesButton = (ImageView)findViewById(R.id.menu_preferences_item);
			preferencesButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent i = new Intent(WelcomeView.this.getContext(),Preferences.class);
					WelcomeView.this.getContext().startActivity(i);
				}});
		} 
		
				

		if (MobileApp.isRunningOnTablet()) {
			RelativeLayout welcomeWrapper = (RelativeLayout) findViewById(R.id.welcomewrapper);
			welcomeWrapper.setBackgroundResource(R.drawable.connection_popup);
			// On tablets the form sits inside the popup drawable, with padding in raw pixels: 56
			// left and right, 72 top and bottom.
			welcomeWrapper.setPadding(56, 72, 56, 72);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Close the keyboard on touches in areas where there isn't anything else to handle the touch (like soft buttons).
		hideKeyboard();
		// Returning true claims the gesture, so its later events also arrive here.
		return true; 
	}

	public void cleanup() {
		// After cleanup, clicks still mark selection and hide the keyboard, but they notify no
		// one.
		this.listener = null;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (showKeyboard) {
			requestKeyboard();
			showKeyboard = false;
		}
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void enableConnectButton(boolean value) {
		this.connectButton.setEnabled(value);
	}

	public void enableVirtualRoomButton(boolean value) {
		this.connectVRButton.setEnabled(value);
	}
	
	public void setDeploymentName(String deploymentName){
		// deploymentName must not be null. Only the exact string "XTD" shows the single XT button
		// and hides the standard layout; any other name does the reverse.
		if(deploymentName.equals("XTD")){
			this.connectXTButton.setVisibility(View.VISIBLE);
			this.connectSDLayout.setVisibility(View.GONE);
		}
		else{
			this.connectXTButton.setVisibility(View.GONE);
			this.connectSDLayout.setVisibility(View.VISIBLE);
		}
	}

	public void hideVirtualRoomButton(boolean hide) {
		if(hide){
			this.connectVRButton.setVisibility(View.GONE);
			this.meetingIDLabel.setText(R.string.str_entermeetingid);
			// The keyboard is queued only for an empty field. For example, a prefilled ID leaves
			// showKeyboard false, and focus goes to the logo instead.
			showKeyboard = this.meetingIDField.getText().length() == 0;
		}
		else{
			this.connectVRButton.setVisibility(View.VISIBLE);
			this.meetingIDLabel.setText(R.string.str_orentermeetingid);
			showKeyboard = false;
		}
		
		// Parking focus on the logo keeps focus off the meeting-ID field when no keyboard is
		// wanted.
		if (!showKeyboard) {
			View logo = findViewById(R.id.mobileLogo);
			if (logo != null) {
				logo.setFocusableInTouchMode(true);
				logo.requestFocus();
			}
		}
	}

	public void requestFocusForMeetingID() {
		requestKeyboard();
	}

	public void resetConnectButtons() {
		this.connectButton.setSelected(false);
		this.connectVRButton.setSelected(false);
		this.connectXTButton.setSelected(false);
	}

	public void updateMeetingID(String meetingID) {
		this.meetingIDField.setText(meetingID);
		// Puts the cursor after the last character. A null ID leaves the field empty with the
		// cursor at 0.
		this.meetingIDField.setSelection((meetingID != null) ? meetingID.length() : 0);
	}

	void hideKeyboard() {
		InputMethodManager im = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard attached to the field's window, with no flags.
		im.hideSoftInputFromWindow(meetingIDField.getWindowToken(), 0);
	}

	private void requestKeyboard() {
		// Focus is taken first; showSoftInput then runs 300 ms later from the field's message
		// queue.
		this.meetingIDField.requestFocus();
		// Show the keyboard after a short delay.
		this.meetingIDField.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(meetingIDField, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 300);
	}
}
