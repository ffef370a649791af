/*
 * IP address entry view. The OK button is enabled only when the text splits into four
 * dot-separated parts, and pressing it sends a normalized address to the listener. Cancel reports
 * a cancel event.
 */
package com.calmelio.ctm.android.client.air_pair.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.calmelio.ctm.android.client.R;
import com.calmelio.ctm.android.client.air_pair.IAirPairUIListener;
import com.calmelio.ctm.android.client.util.ActionBarHelper;
import com.calmelio.ctm.android.client.util.IPv4InputFilter;
import com.calmelio.ctm.android.client.views.IControlledView;

/**
 * Dialog for input ip address
 */
@SuppressLint("NewApi")
public class IpXTView extends BoundedRelativeLayout implements IControlledView {
	private EditText ipEditText;
	private IAirPairUIListener airPairUIListener;

	public IpXTView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public IpXTView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IpXTView(Context context) {
		super(context);
	}

	@Override
	public void init() {
		findViewById(R.id.title).setMinimumHeight(ActionBarHelper.getActionBarHeight(getContext()));
		ipEditText = (EditText) findViewById(R.id.inputIpEdit);
		final View okButton = findViewById(R.id.okButton);
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (airPairUIListener != null) {
					StringBuilder builder = new StringBuilder();
					String[] ip = ipEditText.getText().toString().split("\\.");
					for (String subIP : ip) {
						builder.append(Integer.valueOf(subIP));
						builder.append(".");
					}
					builder.delete(builder.length() - 1, builder.length());
					airPairUIListener.onUIEventIPEntered(builder.toString());
				}
			}
		});

		findViewById(R.id.cancelButton).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (airPairUIListener != null) {
					airPairUIListener.onUIEventCancel();
				}
			}
		});
		InputFilter[] filterArray = new InputFilter[1];
		filterArray[0] = new IPv4InputFilter();
		// setFilters replaces any input filters declared in the layout with this IPv4 filter
		// alone.
		ipEditText.setFilters(filterArray);
		ipEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// String.split drops trailing empty parts, so "1.2.3." gives 3 parts and keeps OK
				// disabled. Until the first edit, the button keeps the enabled state set in the
				// layout.
				okButton.setEnabled(ipEditText.getText().toString().split("\\.").length == 4);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	@Override
	public void cleanup() {
	}
	
	public void setAirPairUIListener(IAirPairUIListener ipListener) {
		airPairUIListener = ipListener;
	}
}
