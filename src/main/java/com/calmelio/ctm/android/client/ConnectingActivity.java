package com.calmelio.ctm.android.client;

import android.Manifest;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.calmelio.ctm.android.client.views.ConnectingView;

/**
 * Shown while connecting to a meeting; the controller does the work and sets the result.
 */
public class ConnectingActivity extends Activity {

	private ConnectingViewController controller;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("ConnectingActivity", "onCreate");

		super.onCreate(savedInstanceState);

		// Phones are locked to portrait; tablets may rotate.
		if (!MobileApp.isRunningOnTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Camera and microphone are asked for before the call starts; connecting does not wait for
		// the answer.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestPermissions(new String[] { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO }, 0);
		}

		ConnectingView view = (ConnectingView) getLayoutInflater().inflate(R.layout.connecting, null);
		setContentView(view);

		controller = new ConnectingViewController(this);
		controller.onCreateView(view);
	}

	@Override
	protected void onDestroy() {
		Log.i("ConnectingActivity", "onDestroy");
		// The controller is destroyed before super, so it stops listening for connection events
		// first.
		controller.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		controller.onCancelClicked();
	}
}
