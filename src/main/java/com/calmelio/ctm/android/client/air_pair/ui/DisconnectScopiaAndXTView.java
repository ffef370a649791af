/*
 * Linear layout with disconnect, keep and cancel buttons. init binds them to an IAirPairUIListener
 * supplied through setAirPairUIListener, and clicks are ignored while no listener is set.
 */
package com.calmelio.ctm.android.client.air_pair.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.calmelio.ctm.android.client.R;
import com.calmelio.ctm.android.client.air_pair.IAirPairUIListener;
import com.calmelio.ctm.android.client.views.IControlledView;

/**
 * Dialog for disconnect Scopia and XT devices
 */
@SuppressLint("NewApi")
public class DisconnectScopiaAndXTView extends LinearLayout implements IControlledView {
	/**
	 * Read at click time, so it may be set before or after init; while it is null, every button
	 * does nothing.
	 */
	private IAirPairUIListener airPairUIListener;

	public DisconnectScopiaAndXTView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DisconnectScopiaAndXTView(Context context) {
		super(context);
	}

	@Override
	public void init() {
		// init must run after inflation, because it looks up the three button ids among this
		// layout's children.
		findViewById(R.id.disconnectXTButton).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (airPairUIListener != null) {
					airPairUIListener.onUIEventDisconnect(false);
				}
			}
		});
		findViewById(R.id.keepXTButton).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (airPairUIListener != null) {
					// The keep button passes true and the disconnect button passes false to the
					// same callback.
					airPairUIListener.onUIEventDisconnect(true);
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
	}

	@Override
	public void cleanup() {
	}

	public void setAirPairUIListener(IAirPairUIListener listener) {
		airPairUIListener = listener;
	}
}
