/*
 * Dialog view with two modes chosen by setXT. While connecting, it shows a progress indicator and
 * a linking message naming the endpoint, with the action buttons hidden. Once connected, it shows
 * the disconnect, keep and cancel buttons. init must run before setXT, because it looks up the
 * views that setXT changes. The listener receives every button action.
 */
package com.calmelio.ctm.android.client.air_pair.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.calmelio.ctm.android.air_pair.AirPairXT;
import com.calmelio.ctm.android.client.R;
import com.calmelio.ctm.android.client.air_pair.IAirPairUIListener;
import com.calmelio.ctm.android.client.util.ActionBarHelper;
import com.calmelio.ctm.android.client.views.IControlledView;

/**
 * Dialog for disconnect XT device
 */
@SuppressLint("NewApi")
public class DisconnectXTView extends BoundedRelativeLayout implements IControlledView {
	private IAirPairUIListener airPairUIListener;
	private View titleView;
	private TextView messageTextView;
	private View progressView;
	private View buttonsLayout;
	/**
	 * Set by setXT and read by the cancel button, so cancelling during a connection attempt
	 * disconnects instead.
	 */
	private boolean isConnecting;

	public DisconnectXTView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DisconnectXTView(Context context) {
		super(context);
	}

	@Override
	public void init() {
		titleView = findViewById(R.id.title);
		// Sets the title's layout height to the action bar height before the first layout pass.
		titleView.getLayoutParams().height = ActionBarHelper.getActionBarHeight(getContext());
		buttonsLayout = findViewById(R.id.buttonsLayout);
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
					airPairUIListener.onUIEventDisconnect(true);
				}
			}
		});

		findViewById(R.id.cancelButton).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (airPairUIListener != null) {
					if (isConnecting) {
						airPairUIListener.onUIEventDisconnect(false); // always disconnect while connecting
					} else {
						airPairUIListener.onUIEventCancel();
					}
				}
			}
		});
		messageTextView = (TextView) findViewById(R.id.unlinkText);
		progressView = findViewById(R.id.connectingProgress);
	}

	@Override
	public void cleanup() {
	}

	public void setAirPairUIListener(IAirPairUIListener listener) {
		airPairUIListener = listener;
	}

	public void setXT(AirPairXT xt, boolean isConnecting) {
		this.isConnecting = isConnecting;
		
		if (isConnecting) {
			// xt must be non-null in this branch; the other branch ignores it.
			String linkingMessage = getResources().getString(R.string.str_AirPair_LinkingWithEP, xt.getDisplayedName());
			// A resource id of 0 removes the title background.
			setViewBackgroundWithoutResettingPadding(titleView, 0);
			progressView.setVisibility(View.VISIBLE);
			messageTextView.setText(linkingMessage);
			messageTextView.setVisibility(View.VISIBLE);
			buttonsLayout.setVisibility(View.GONE);
		} else {
			setViewBackgroundWithoutResettingPadding(titleView, R.drawable.ab_transparent_dark_holo);
			// INVISIBLE rather than GONE keeps the progress view's space in the layout.
			progressView.setVisibility(View.INVISIBLE);
			messageTextView.setVisibility(View.GONE);
			buttonsLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * setBackgroundResource can replace the view's padding with the drawable's own padding, so the
	 * four values are saved first and reapplied afterwards.
	 */
	private void setViewBackgroundWithoutResettingPadding(final View v, final int backgroundResId) {
		final int paddingBottom = v.getPaddingBottom(), paddingLeft = v.getPaddingLeft();
		final int paddingRight = v.getPaddingRight(), paddingTop = v.getPaddingTop();
		v.setBackgroundResource(backgroundResId);
		v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	}
}
