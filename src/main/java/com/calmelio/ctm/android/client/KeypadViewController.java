/*
 * Forwards each key pressed on the keypad view to the meeting controller as a DTMF tone, on the
 * calling thread, and shows any exception as an error instead of letting it propagate.
 */
package com.calmelio.ctm.android.client;

import android.app.Activity;

import com.calmelio.ctm.android.client.util.ErrorHelper;
import com.calmelio.ctm.android.client.views.KeypadView;

public class KeypadViewController extends AbstractViewController<KeypadView> implements KeypadView.Listener {
	
	public KeypadViewController(Activity activity) {
		super(activity);
	}
	
	@Override
	public void onKeyPressed(String key) {
		try {
			meetingController.sendDTMF(key);
		}
		catch(Exception e) {
			ErrorHelper.showError(activity, e);
		}
	}
	
	@Override
	public void onCreateView(KeypadView view) {
		super.onCreateView(view);
		this.view.setListener(this);
	}
	
}
