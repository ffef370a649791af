/*
 * Shows a connecting screen with two status lines, a cancel button and a content area held at a
 * given aspect ratio. Call init() before setListener, because setListener attaches its click
 * handler to the button that init looks up. The handler reads m_listener at click time, so
 * cleanup() silences the button without detaching it. setBottomViewText switches the lower label's
 * bottom margin by text length, and setContentView swaps in a single child and can hide the logo.
 */
package com.calmelio.ctm.android.client.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmelio.ctm.android.client.R;
import com.calmelio.ctm.android.gui.AspectRatioLayout;

public class ConnectingView extends RelativeLayout implements IControlledView {
	private TextView m_belowTextView;
	private TextView m_aboveTextView;
	private Button m_cancelButton;
	Listener m_listener;
	private AspectRatioLayout m_aspectRatioLayout;
	/**
	 * True while the bottom label carries the 2 px margin used for long text; false means the 12
	 * px margin.
	 */
	private boolean resetMargins;

	public ConnectingView(Context context) {
		super(context);
	}

	public ConnectingView(Context context, AttributeSet attrs){
		super(context,attrs);
	}

	/**
	 * Needs init() first, since m_cancelButton is null before then. No handler is attached when
	 * listener is null, so a button never given a listener stays inert.
	 */
	public void setListener(final Listener listener) {
		this.m_listener = listener;

		if (m_listener != null) {
			m_cancelButton.setOnClickListener(new View.OnClickListener() {      
				@Override
				public void onClick(View v) {
					if (m_listener != null) {
						m_listener.onCancelClicked();
					}
				}
			});
		}
	}
	
	public void init() {
		m_aspectRatioLayout = (AspectRatioLayout) findViewById(R.id.aspectRatioLayout);
		m_aboveTextView = (TextView) findViewById(R.id.aboveTextView);
		m_belowTextView = (TextView) findViewById(R.id.belowTextView);
		m_cancelButton = (Button) findViewById(R.id.cancelButton);
	}
	
	/**
	 * Clears the listener only; a cancel click after this does nothing.
	 */
	public void cleanup() {
		m_listener = null;
	}

	public void enableCancelButton(boolean enable) {
		m_cancelButton.setEnabled(enable);
	}

	public void setTopViewText(String status) {
		 m_aboveTextView.setText(status);
	}

	public void setBottomViewText(String status) {
		// Texts under 30 characters get a 12 px bottom margin and longer ones 2 px. The flag makes
		// the layout params change only when the length class flips. Example: a 40-character
		// status followed by "Connecting" (10 characters) restores 12.
		if(status.length()< 30){
			if(resetMargins){
			LayoutParams params = (LayoutParams) m_belowTextView.getLayoutParams();
			params.setMargins(0, 0, 0, 12);
			m_belowTextView.setLayoutParams(params);
			resetMargins = false;
		  }
		} else{
			if(!resetMargins){
			LayoutParams params = (LayoutParams) m_belowTextView.getLayoutParams();
			params.setMargins(0, 0, 0, 2);
			m_belowTextView.setLayoutParams(params);
			resetMargins = true;
		  }
		}
		m_belowTextView.setText(status);
	}

	public void setContentView(View view, float aspectRatio, boolean hideLogo) {
		m_aspectRatioLayout.setAspectRatio(aspectRatio);
		// Clears the previous content so the area holds only the new view.
		m_aspectRatioLayout.removeAllViews();
		m_aspectRatioLayout.addView(view);
		if (hideLogo) {
			// Once hidden, the logo stays hidden; passing hideLogo false does not show it again.
			View logo = this.findViewById(R.id.connectingLogo);
			if (logo != null) {
				logo.setVisibility(View.GONE);
			}
		}
	}

	public static interface Listener {
		void onCancelClicked();
	}
}
