/*
 * A PIN entry screen for pairing with a device. init looks up the title, the PIN field and the OK
 * and Cancel buttons, then wires them: OK passes the typed text to the listener, and Cancel asks
 * it to disconnect. setXT clears the field, shows or clears the invalid-PIN error and puts the
 * device's displayed name into the title. init must run before setXT, because setXT uses the
 * fields that init assigns. The listener may be set at any time, and clicks are ignored while it
 * is null.
 */
package com.calmelio.ctm.android.client.air_pair.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calmelio.ctm.android.air_pair.AirPairXT;
import com.calmelio.ctm.android.client.R;
import com.calmelio.ctm.android.client.air_pair.IAirPairUIListener;
import com.calmelio.ctm.android.client.util.ActionBarHelper;
import com.calmelio.ctm.android.client.views.IControlledView;

@SuppressLint("NewApi")
public class PinXTView extends BoundedRelativeLayout implements IControlledView {

	public PinXTView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PinXTView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinXTView(Context context) {
		super(context);
	}

	private EditText pinEditText;
	private TextView titleTextView;
	private IAirPairUIListener airPairUIListener;

	@Override
	public void init () {
		titleTextView = (TextView)findViewById(R.id.title);
		// The title is at least as tall as the action bar, so it lines up with the bar's height on
		// every screen size.
		titleTextView.setMinHeight(ActionBarHelper.getActionBarHeight(getContext()));
		pinEditText = (EditText)findViewById(R.id.inputPinEdit);
		final View okButton = findViewById(R.id.okButton);
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (airPairUIListener != null) {
					airPairUIListener.onUIEventPINEntered(pinEditText.getText().toString());
				}
			}
		});
		View cancelButton = findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (airPairUIListener != null) {
					airPairUIListener.onUIEventDisconnect(true);
				}
			}
		});
		pinEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// OK is enabled only while the field holds at least one character. Until the first
				// text change, its enabled state is whatever the layout gives it.
				okButton.setEnabled(pinEditText.getText().toString().length() > 0);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}

	public void setAirPairUIListener (IAirPairUIListener airPairUIListener) {
		this.airPairUIListener = airPairUIListener;
	}

	public void setXT (AirPairXT airpairXT, boolean showValidationError) {
		// Clearing the text fires the watcher from init, which disables OK until a new PIN is
		// typed.
		pinEditText.setText("");
		if (showValidationError) {
			// The error is set after the field is cleared, so a rejected PIN leaves an empty field
			// with the error message on it.
			pinEditText.setError(getContext().getString(R.string.str_AirPair_InvalidEPPIN));
		} else {
			pinEditText.setError(null);
		}
		titleTextView.setText(getResources().getString(R.string.str_AirPair_EnterEPPIN, airpairXT.getDisplayedName()));
	}

	@Override
	public void cleanup () {
	}
}
