/*
 * Polls a participant's call statistics about once a second while the screen is resumed. onResume
 * sets isRunning and starts the first fetch. Each fetch runs getParticipantStatistics in the
 * background, and its result on the main thread updates the view and schedules the next refresh
 * 1000 ms later. onPause and onDestroy remove the pending refresh. An error is shown to the user
 * and ends the loop until the next onResume.
 */
package com.calmelio.ctm.android.client;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.calmelio.ctm.android.call.ICallStatistics;
import com.calmelio.ctm.android.client.util.AsyncTaskHelper;
import com.calmelio.ctm.android.client.util.ErrorHelper;
import com.calmelio.ctm.android.client.views.ParticipantInfoView;

public class ParticipantInfoViewController extends AbstractViewController<ParticipantInfoView> {

	private final static String TAG = "ParticipantInfoViewController";

	/**
	 * Participant id that the fragment sets before the first onResume; it is passed on each
	 * statistics request.
	 */
	String cuid;
	/**
	 * Set by onResume and cleared by onPause; it is checked both before starting a fetch and
	 * before scheduling the next one.
	 */
	volatile boolean isRunning;
	final Handler handler = new Handler();

	Runnable refresh = new Runnable() {

		@Override
		public void run() {
			updateStats();
		}
	};

	// /////////////////////////////////////////////////////////////////////////
	// Constructor :
	// /////////////////////////////////////////////////////////////////////////
	public ParticipantInfoViewController(Activity activity) {
		super(activity);
	}

	// /////////////////////////////////////////////////////////////////////////
	// API
	// /////////////////////////////////////////////////////////////////////////

	@Override
	public void onResume() {
		super.onResume();
		isRunning = true;
		updateStats();
	}

	@Override
	public void onPause() {
		isRunning = false;
		handler.removeCallbacks(refresh);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(refresh);
		super.onDestroy();
	}

	public void setParticipantID(String cuid) {
		this.cuid = cuid;
	}

	// /////////////////////////////////////////////////////////////////////////
	// Util methods :
	// /////////////////////////////////////////////////////////////////////////
	void updateStats() {
		try {
			if (isRunning) {
				new AsyncTaskHelper.ManagedTask<String, Void, ICallStatistics>(this) {
					Throwable error;

					@Override
					protected ICallStatistics doTaskInBackground(String... params) {
						ICallStatistics stats = null;
						try {
							stats = meetingController.getParticipantStatistics(cuid);
						} catch (Throwable e) {
							// The exception is kept rather than rethrown, so onResult on the main
							// thread can log and display it.
							error = e;
						}
						return stats;
					}

					@Override
					protected void onResult(ICallStatistics stats) {
						if (error == null) {
							view.updateStatistics(stats.getSendingStatistics(), stats.getReceivingStatistics());
							if (isRunning) {
								// A fetch from before a pause and resume may also end here; one
								// refresh stays pending.
								handler.removeCallbacks(refresh);
								handler.postDelayed(refresh, 1000);
							}
						} else {
							// No refresh is posted on this path, so polling stops until the next
							// onResume.
							Log.e(TAG, "Error while getting participant stats", error);
							ErrorHelper.showError(activity, error);
						}
					}
				}.execute();
			}
		} catch (Exception e) {
			// Covers failures while creating or starting the task; these are only logged, and no
			// further refresh is scheduled.
			Log.e(TAG, "Error while refreshing statistics", e);
		}
	}
}
