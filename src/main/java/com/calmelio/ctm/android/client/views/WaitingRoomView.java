/*
 * Waiting screen that forwards two user actions to a Listener: a click on the moderator-PIN button
 * and the Back key. The listener may be null. In that case a click does nothing and Back falls
 * through to the default key handling.
 */
package com.calmelio.ctm.android.client.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.calmelio.ctm.android.client.R;

public class WaitingRoomView extends LinearLayout implements IControlledView {

	public interface Listener {

		void onCancelClicked();

		void onEnterModeratorPINClicked();
	}

	Listener listener;
	private Button enterModeratorPINButton;

	public WaitingRoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(11)
	public WaitingRoomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WaitingRoomView(Context context) {
		super(context);
	}

	@Override
	public void init() {
		this.enterModeratorPINButton = (Button) this.findViewById(R.id.enterModeratorPinButton);
		this.enterModeratorPINButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				if (listener != null) {
					listener.onEnterModeratorPINClicked();
				}
			}
		});
		// Taking focus in touch mode lets this view receive key events, which onKeyDown needs to
		// catch Back.
		setFocusableInTouchMode(true);
		requestFocus();
	}

	@Override
	public void cleanup() {
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void enableEnterModeratorPINButton(boolean value) {
		this.enterModeratorPINButton.setEnabled(value);
	}

	public void hideModeratorControls() {
		// The button keeps its space in the layout (INVISIBLE), while the label below is removed
		// from the layout (GONE).
		this.enterModeratorPINButton.setVisibility(View.INVISIBLE);
		View ifYouAreTheModeratorLabel = this.findViewById(R.id.ifYouAreTheModeratorLabel);
		ifYouAreTheModeratorLabel.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only when a listener is set; every other key, and Back without a
		// listener, goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && this.listener != null) {
			this.listener.onCancelClicked();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}
}
