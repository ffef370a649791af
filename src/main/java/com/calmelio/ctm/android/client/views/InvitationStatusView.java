/*
 * Shows invitation progress with a label, a status line, a progress bar and a cancel button.
 * init() looks up all four child views and wires the cancel click to the listener, so it must run
 * before any other method. cleanup() does nothing, so the listener stays attached afterwards.
 */
package com.calmelio.ctm.android.client.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmelio.ctm.android.client.R;

public class InvitationStatusView extends RelativeLayout implements IControlledView {
	Button cancelButton;
	ProgressBar progressBar;
	TextView labelView;
	TextView statusView;
	Listener listener;

	public InvitationStatusView(Context context) {
		super(context);
	}

	public InvitationStatusView(Context context, AttributeSet attrs){
		super(context,attrs);
	}
	
	public InvitationStatusView(Context context, AttributeSet attrs, int defStyle){
		super(context,attrs,defStyle);
	}

	public void init() {
		cancelButton = (Button) findViewById(R.id.invitationCancelButton);
		// The listener is read at click time, so setListener may be called before or after init.
		cancelButton.setOnClickListener(new View.OnClickListener() {      
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCancelClicked();
				}
			}
		});
		progressBar = (ProgressBar) findViewById(R.id.inviationProgressBar);
		labelView = (TextView) findViewById(R.id.invitationStatusLabel);
		statusView = (TextView) findViewById(R.id.invitationStatusView);
	}

	public void enableCancelButton(boolean enable) {
		cancelButton.setEnabled(enable);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}
	
	public void showCancelButton(boolean show) {
		// GONE rather than INVISIBLE, so the hidden button gives up its space in the layout.
		cancelButton.setVisibility(show ? View.VISIBLE : View.GONE);
	}
	
	public void showProgressBar(boolean show) {
	    progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
	}    

	/**
	 * Intentionally empty: the listener is not cleared here.
	 */
	@Override
	public void cleanup() {
		
	}

	public void updateLabel(String label) {
		labelView.setText(label);
	}
	public void updateStatus(String status) {
		statusView.setText(status);
	}
	
	public static interface Listener {
		void onCancelClicked();
	}

}
