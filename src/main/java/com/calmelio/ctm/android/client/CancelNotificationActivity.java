package com.calmelio.ctm.android.client;

import android.app.Activity;
import android.os.Bundle;

import com.calmelio.ctm.android.client.util.NotificationHelper;

/**
 * Invisible activity that removes the application's notifications and finishes at once.
 */
public class CancelNotificationActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NotificationHelper.cancelAllNotifications(this);
		// Finishing inside onCreate means the activity never becomes visible.
		finish();
	}
}
