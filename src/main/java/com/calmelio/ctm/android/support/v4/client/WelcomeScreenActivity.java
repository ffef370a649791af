/*
 * Acts as the start screen. It inflates the main layout, wraps it in a
 * WelcomeScreenViewController, and forwards activity results, restarts and destruction to that
 * controller. During onCreate the controller gets the main view first, then any "URL" intent
 * extra, then the welcome and connection_info views, in that order. Phones are locked to portrait;
 * tablets keep free rotation. The MOVING_TO_BACKGROUND notification is cleared on restart and on
 * destroy.
 */
package com.calmelio.ctm.android.support.v4.client;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;

import com.calmelio.ctm.android.client.MobileApp;
import com.calmelio.ctm.android.client.Preferences;
import com.calmelio.ctm.android.client.WelcomeScreenViewController;
import com.calmelio.ctm.android.client.util.NotificationHelper;
import com.calmelio.ctm.android.client.util.NotificationHelper.NotificationIdentifier;
import com.calmelio.ctm.android.client.views.ConnectionInfoView;
import com.calmelio.ctm.android.client.views.WelcomeScreenView;
import com.calmelio.ctm.android.client.views.WelcomeView;
import com.calmelio.oem.orange.client.R;

/**
 * Welcome screen; a URL passed in the "URL" intent extra is handed to the controller.
 */
public class WelcomeScreenActivity extends FragmentActivity {

	private WelcomeScreenViewController controller;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("WelcomeScreenActivity", "onCreate");

		super.onCreate(savedInstanceState);

		if (!MobileApp.isRunningOnTablet()) {
			// Only non-tablet devices are forced to portrait.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The root is null and attachToRoot is false because setContentView attaches the view. The
		// root element must be a WelcomeScreenView for the cast below.
		View mainView = inflater.inflate(R.layout.main, null, false);
		setContentView(mainView);
		
		controller = new WelcomeScreenViewController(this);
		controller.onCreateView((WelcomeScreenView) mainView);

		Bundle extras = getIntent().getExtras();
		// With no extras, or no "URL" string among them, nothing is passed on and onCreate just
		// continues to add the sub-views.
		if (extras != null) {
			String address = extras.getString("URL");
			if (address != null) {
				controller.handleURL(address);
			}
		}

		// add welcome view
		View welcomeView = inflater.inflate(R.layout.welcome, null, false);
		controller.addWelcomeView((WelcomeView) welcomeView);

		// add connection_info view
		View connectionInfoView = inflater.inflate(R.layout.connection_info, null, false);
		controller.addConnectionInfoView((ConnectionInfoView) connectionInfoView);
	}

	@Override
	protected void onDestroy() {
		Log.i("WelcomeScreenActivity", "onDestroy");
		NotificationHelper.cancelNotification(this, NotificationIdentifier.MOVING_TO_BACKGROUND);
		if (controller != null) {
			controller.onDestroy();
			// Nulling the field lets a repeated onDestroy skip the controller.
			controller = null;
		}
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// There is no null check, so this relies on onCreate having run and onDestroy not yet
		// having run.
		controller.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.options, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Each time the menu would be prepared, the Preferences activity is started instead.
		this.startActivity(new Intent(this, Preferences.class));
		// Returning false keeps the options menu from being displayed.
		return false;
	}

	@Override
	public void onRestart() {
		Log.d("WelcomeScreenActivity", "onRestart");
		NotificationHelper.cancelNotification(this, NotificationIdentifier.MOVING_TO_BACKGROUND);

		super.onRestart();

		// Called after super.onRestart, when the stopped activity is about to become visible
		// again.
		controller.onRestart();
	}

}
