/*
 * Lets the user view and change one participant's video layout, kept in sync with the server.
 * While a personal layout is available, the controller refetches it every 2000 ms. If the server
 * reports that no personal layout is available, it first switches the participant to one and then
 * fetches again. If that also fails, it shows a no-layouts view and stops polling. Geometry
 * choices update the UI at once, pause refreshing and invalidate any fetch in flight. A later
 * fetch confirms the choice or rolls it back.
 */
package com.calmelio.ctm.android.client;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.calmelio.ctm.android.client.util.AsyncTaskHelper;
import com.calmelio.ctm.android.client.util.CompatibilityHelper;
import com.calmelio.ctm.android.client.util.ErrorHelper;
import com.calmelio.ctm.android.client.views.ParticipantVideoLayoutView;
import com.calmelio.ctm.android.meeting.Errors;
import com.calmelio.ctm.android.meeting.IVideoLayout;
import com.calmelio.ctm.android.meeting.MeetingException;

/**
 * Updates content of the participant video layout list periodically.
 * Reorder and geometry changes are sent directly to the server.
 */
public class ParticipantVideoLayoutViewController extends AbstractViewController<ParticipantVideoLayoutView>
		implements ParticipantVideoLayoutView.Listener {

	private final static String TAG = "ParticipantVideoLayoutViewController";

	String cuid;
	/**
	 * True between onResume and onPause; results that arrive while it is false are dropped.
	 */
	volatile boolean isRunning;
	/**
	 * Set while a geometry change is with the server, so a refresh Runnable that fires meanwhile
	 * does nothing.
	 */
	volatile boolean pauseRefreshing;
	final Handler handler = new Handler();
	/**
	 * null until the first fetch finishes, TRUE after a successful fetch, FALSE once no personal
	 * layout could be obtained; onResume uses it to choose between a first load, a silent refresh
	 * or nothing.
	 */
	Boolean hasPersonalVideoLayout;
	/**
	 * Counts the fetches started and the geometry selections; a fetch whose count is no longer the
	 * latest drops its result, so one refresh loop runs and a selection is not undone.
	 */
	int fetches;

	Runnable refresh = new Runnable() {

		@Override
		public void run() {
			if (!pauseRefreshing) {
				updateVideoLayoutInfo(false, false);
			}
		}
	};

	// /////////////////////////////////////////////////////////////////////////
	// Constructor :
	// /////////////////////////////////////////////////////////////////////////
	public ParticipantVideoLayoutViewController(Activity activity) {
		super(activity);
	}

	// /////////////////////////////////////////////////////////////////////////
	// API
	// /////////////////////////////////////////////////////////////////////////
	@Override
	public void onCreateView(ParticipantVideoLayoutView view) {
		super.onCreateView(view);

		view.setListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		isRunning = true;

		if (hasPersonalVideoLayout == null) {
			// Only the first load shows the progress bar; later resumes refresh without it.
			updateVideoLayoutInfo(true, true);
		} else if (hasPersonalVideoLayout) {
			updateVideoLayoutInfo(false, false);
		}
		// else do nothing because user is not allowed to change participant layout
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

	@Override
	public void processUpdateLayout(final int fromIndex, final int toIndex) {
		new AsyncTaskHelper.ManagedTask<Void, Void, Void>(this) {
			Throwable error;

			@Override
			protected Void doTaskInBackground(Void... params) {
				try {
					meetingController.dragAndDropParticipant(cuid, fromIndex, toIndex);
				} catch (Throwable e) {
					error = e;
				}
				return null;
			}

			@Override
			protected void onResult(Void result) {
				if (error != null) {
					Log.e(TAG, "Error while performing drag and drop in participant layout", error);
					ErrorHelper.showError(activity, error);
				}
			}
		}.execute();
	}

	@Override
	public void onGeometrySelected(final String geometry) {
		// Stops the pending refresh, and drops the answer of a fetch under way, before the optimistic
		// UI update; the server call below either confirms it or rolls it back.
		handler.removeCallbacks(refresh);
		fetches++;
		pauseRefreshing = true;

		// The view is updated before the server answers; a null geometry sets the first flag, the
		// slot that updateGeometryList fills from isDynamic().
		view.updateGeometrySelection(geometry == null, geometry);

		new AsyncTaskHelper.ManagedTask<Void, Void, Throwable>(this) {

			@Override
			protected Throwable doTaskInBackground(Void... params) {
				try {
					meetingController.changeParticipantLayout(cuid, geometry);
				} catch (Throwable e) {
					return e;
				}
				return null;
			}

			@Override
			protected void onResult(Throwable result) {
				// Refreshing resumes whether the change succeeded or failed.
				pauseRefreshing = false;

				if (result == null) {
					if (isRunning) {
						// A null geometry triggers an immediate fetch; a concrete one waits the
						// usual 2000 ms before the next refresh.
						if (geometry == null) {
							updateVideoLayoutInfo(false, false);
						} else {
							handler.postDelayed(refresh, 2000);
						}
					}
				} else { // show error and rollback
					Log.e(TAG, "Error while changing layout geometry", result);
					ErrorHelper.showError(activity, result);
					// Rolls back by reloading the server's current layout; updateVideoLayoutInfo
					// does nothing if the screen has paused.
					updateVideoLayoutInfo(false, false);
				}
			}
		}.execute();
	}

	@Override
	public void onStatisticsButtonClicked() {
		final Bundle args = new Bundle(1);
		args.putString("participantId", cuid);
		CompatibilityHelper.showFragment(activity, "ParticipantInfoFragment", args);
	}

	public void setParticipantID(String cuid) {
		this.cuid = cuid;
	}

	// /////////////////////////////////////////////////////////////////////////
	// Util methods :
	// /////////////////////////////////////////////////////////////////////////

	void updateVideoLayoutInfo(boolean useProgressBar, final boolean showGeneralProgress) {
		if (isRunning) {
			if (useProgressBar) {
				view.showProgressBar(true);
			}
			handler.removeCallbacks(refresh);
			// Example: fetch 3 is under way when the user picks a geometry, so fetches becomes 4;
			// fetch 3's result then fails the check below and is dropped.
			final int fetch = ++fetches;

			new AsyncTaskHelper.ManagedTask<Void, Void, IVideoLayout>(this) {
				Throwable error;

				@Override
				protected IVideoLayout doTaskInBackground(Void... params) {
					IVideoLayout videoLayout = null;
					try {
						videoLayout = meetingController.getParticipantLayout(cuid);
					} catch (Throwable e) {
						error = e;
					}
					return videoLayout;
				}

				@Override
				protected void onResult(IVideoLayout videoLayout) {
					// A dropped result posts no refresh, so the newer fetch or the geometry path
					// owns the next one and the loop never doubles.
					if (isRunning && fetch == fetches) {

						if (error == null) {
							// A null layout without an error leaves the list as it is, but still
							// counts as having a personal layout and keeps polling.
							if (videoLayout != null) {
								view.updateGeometryList(videoLayout.isDynamic(), videoLayout.getCurrentGeometry(),
										videoLayout.getGeometries());
							}
							hasPersonalVideoLayout = Boolean.TRUE;
							handler.postDelayed(refresh, 2000);
						} else {
							// error 5080: try switching the participant to a personal layout first
							if (((error instanceof MeetingException) && ((MeetingException) error).getCode() == Errors.PERSONAL_LAYOUT_NOT_AVAILABLE)) {
								changeToPersonalLayout(null, showGeneralProgress);
								// Returning here leaves the progress bar to
								// changeToPersonalLayout's follow-up, which hides it.
								return;
							}
							view.showNoVideoLayoutsAvailableView(activity
									.getString(R.string.str_error_no_personal_layout));
							// FALSE stops polling; onResume will not fetch again for this
							// controller.
							hasPersonalVideoLayout = Boolean.FALSE;
						}
						if (showGeneralProgress) {
							view.showProgressBar(false);
						}

					}
				}
			}.execute();
		}
	}

	/**
	 * Asks the server to give the participant a personal layout, using a null geometry when called
	 * from a failed fetch. On success it fetches the layout again. On failure it shows the same
	 * no-layouts state as updateVideoLayoutInfo, and either way it hides the progress bar when
	 * asked to.
	 */
	void changeToPersonalLayout(final String geometry, final boolean showGeneralProgress) {
		if (isRunning) {
			new AsyncTaskHelper.ManagedTask<Void, Void, Throwable>(this) {

				@Override
				protected Throwable doTaskInBackground(Void... params) {
					try {
						meetingController.changeParticipantLayout(cuid, geometry);
					} catch (Throwable e) {
						return e;
					}
					return null;
				}

				@Override
				protected void onResult(Throwable result) {

					if (isRunning) {
						if (result == null) {
							updateVideoLayoutInfo(false, showGeneralProgress);
						} else {
							view.showNoVideoLayoutsAvailableView(activity
									.getString(R.string.str_error_no_personal_layout));
							hasPersonalVideoLayout = Boolean.FALSE;
							if (showGeneralProgress) {
								view.showProgressBar(false);
							}
						}
					}
				}
			}.execute();
		}
	}
}
