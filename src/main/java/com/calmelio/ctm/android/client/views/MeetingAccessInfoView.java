/*
 * Shows meeting access text and lets the user send it by email. init finds the text view, sizes
 * the title to the action bar height and wires the email button. updateAccessInfo replaces the
 * text, which the email handler reads at click time, so the mail carries the latest text.
 */
package com.calmelio.ctm.android.client.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmelio.ctm.android.client.R;
import com.calmelio.ctm.android.client.util.ActionBarHelper;

public class MeetingAccessInfoView extends LinearLayout implements IControlledView {

	private TextView meetingAccessView;

	public MeetingAccessInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MeetingAccessInfoView(Context context) {
		super(context);
	}

	@Override
	public void cleanup() { }

	@Override
	public void init() {
		meetingAccessView = (TextView)findViewById(R.id.phoneAccessView);
		// The minimum height comes from ActionBarHelper, so this header is at least as tall as the
		// action bar.
		findViewById(R.id.title).setMinimumHeight(ActionBarHelper.getActionBarHeight(getContext()));
		
		findViewById(R.id.email).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_SEND with type message/rfc822 targets apps that handle mail, and
				// createChooser shows a picker with its own title instead of using a default app.
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("message/rfc822");
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.str_inviteEmailTitle));
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, meetingAccessView.getText().toString()	);
				getContext().startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.str_inviteEmailClientPickerTitle)));
			}
		});
	}
	
	/**
	 * Requires init first, because meetingAccessView stays null until then.
	 */
	public void updateAccessInfo(String accessInfo) {
		meetingAccessView.setText(accessInfo);
	}

}
