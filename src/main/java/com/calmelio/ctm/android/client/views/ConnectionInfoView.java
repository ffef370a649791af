/*
 * Edits the server address and login credentials, and shows the app version. init() looks up the
 * fields and wires the Done and Info buttons. Done hands the three current texts to the listener.
 * The back key asks the listener's onCancelClicked, whose result decides whether the key is
 * consumed. On tablets, init adds a popup background and padding, and hideCredentials collapses
 * the login section and pushes the server title down.
 */
package com.calmelio.ctm.android.client.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmelio.ctm.android.client.MobileApp;
import com.calmelio.ctm.android.client.R;
import com.calmelio.ctm.android.gui.DisplayMetricsHelper;

public class ConnectionInfoView extends RelativeLayout {
	EditText loginField;
	EditText passwordField;
	EditText serverAddressField;
	Button doneButton;
	Button infoButton;
	Listener listener;

	public ConnectionInfoView(Context context) {
		super(context);
	}

	public ConnectionInfoView(Context context, AttributeSet attrs){
		super(context,attrs);
	}
	
	public void init() {
		serverAddressField = (EditText) findViewById(R.id.serverAddressField);
		loginField = (EditText)findViewById(R.id.loginField);
		passwordField = (EditText) findViewById(R.id.passwordField);
		passwordField.setTypeface(Typeface.DEFAULT);
		
		doneButton = (Button) findViewById(R.id.doneButton);
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// Texts are read at click time, in the order server, login, password, matching
					// the onDoneClicked parameters.
					listener.onDoneClicked(
						serverAddressField.getText().toString(),
						loginField.getText().toString(),
						passwordField.getText().toString()
					);				
				}
			}
		});
		
		infoButton = (Button) findViewById(R.id.infoButton);
		infoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onInfoClicked();
				}
			}
		});
		
		String ver = getContext().getString(R.string.str_version) + "  " + MobileApp.getVersion();
		TextView label = (TextView) findViewById(R.id.versionLabel);
		label.setText( ver );

		if (MobileApp.isRunningOnTablet()) {
			LinearLayout ll = (LinearLayout) findViewById(R.id.connectioninfowrapper);
			ll.setBackgroundResource(R.drawable.connection_popup);
			// The padding values are raw pixels, not density-scaled.
			ll.setPadding(56, 72, 56, 72);
		} 
	}

	public void hideInfoButton() {
		infoButton.setVisibility( View.GONE );
	}
	
	public void updateLoginName(String name) {
		loginField.setText(name);
		// Puts the cursor at the end of the new text; a null name puts it at position 0.
		loginField.setSelection(name != null ? name.length() : 0);
	}
	
	public void updatePassword(String password) {
		passwordField.setText(password);
		passwordField.setSelection(password != null ? password.length() : 0);
	}
	
	public void updateServerAddress(String serverAddress) {
		serverAddressField.setText(serverAddress);
		serverAddressField.setSelection(serverAddress != null ? serverAddress.length() : 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event ) {
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// hide keyboard automatically when the user leaves the display edit mode
		imm.hideSoftInputFromWindow(serverAddressField.getWindowToken(), 0);
		
		// Returning false leaves the touch unconsumed, so it still goes to the parent after the
		// keyboard is hidden.
		return false;
	}
	
	public void setListener(Listener listener) {
		this.listener = listener;
	}
	
	public static interface Listener {

		void onInfoClicked();

		void onDoneClicked(String serverAddress, String login, String password);
		
		/**
		 * Its result becomes the return value of onKeyDown for the back key.
		 */
		boolean onCancelClicked();
	}

	/**
	 * Back with a listener set lets the listener decide; other keys, or back with no listener,
	 * fall through to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (listener != null) {
				return listener.onCancelClicked();
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Relies on init() having run, because loginField and passwordField are dereferenced.
	 */
	public void hideCredentials() {
        loginField.setVisibility(GONE);
        passwordField.setVisibility(GONE);
        View loginCredentialsTitle = findViewById(R.id.loginCredentialsTitle);
        loginCredentialsTitle.setVisibility(GONE);
        
        if (MobileApp.isRunningOnTablet()) {
            View serverAddressTitle = findViewById(R.id.serverAddressTitle);
			LinearLayout.LayoutParams  lp = (LinearLayout.LayoutParams) serverAddressTitle.getLayoutParams();
			DisplayMetricsHelper dm = new DisplayMetricsHelper(getContext());
			// 30 dp, e.g. 45 px at density 1.5.
			lp.topMargin = (int) (30 * dm.getDensity());
			serverAddressTitle.setLayoutParams(lp);
		} 
        
	}
}
