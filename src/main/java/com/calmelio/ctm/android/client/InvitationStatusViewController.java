/*
 * Drives the invitation status dialog by polling the meeting controller in a background task and
 * showing each result. Polling starts on every resume and chains through the Handler, which posts
 * refresh one second after each successful result. It stops when the state is final, on pause, or
 * after an error; isRunning and isEnded gate every round. Cancel first disables its button, then
 * either closes at once or withdraws the invitation in the background before closing.
 */
package com.calmelio.ctm.android.client;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.calmelio.ctm.android.client.util.AsyncTaskHelper;
import com.calmelio.ctm.android.client.util.CompatibilityHelper;
import com.calmelio.ctm.android.client.util.ErrorHelper;
import com.calmelio.ctm.android.client.views.InvitationStatusView;
import com.calmelio.ctm.android.meeting.IInvitationStatus;
import com.calmelio.ctm.android.meeting.IInvitationStatus.State;

/**
 * Polls the state of one invitation once per second until it ends; Cancel withdraws an invitation
 * still in progress and closes the dialog.
 */
public class InvitationStatusViewController extends AbstractViewController<InvitationStatusView> implements InvitationStatusView.Listener {

	private static final String TAG = "InvitationStatusViewController";

	private final String inviteAddress;
	private final String inviteeId;
	/**
	 * Set on resume and cleared on pause; updateStatus and onResult both check it, so a result
	 * that arrives after a pause schedules no further round.
	 */
	volatile boolean isRunning;
	/**
	 * Assigned only from a result, and no poll runs once it is true, so it never goes back to
	 * false and a resumed dialog with a finished invitation starts no poll.
	 */
	boolean isEnded;
	/**
	 * Created on the constructing thread, so refresh runs on that thread's looper.
	 */
	final Handler handler = new Handler();

	private final Runnable refresh = new Runnable() {
		@Override
		public void run() {
			updateStatus();
		}
	};

	public InvitationStatusViewController(Activity activity, String inviteAddress, String inviteeId) {
		super(activity);
		this.inviteAddress = inviteAddress;
		this.inviteeId = inviteeId;
	}

	@Override
	public void onCreateView(InvitationStatusView view) {
		super.onCreateView(view);
		this.view.setListener(this);
		this.view.updateLabel(inviteAddress);
	}

	@Override
	public void onResume() {
		super.onResume();
		isRunning = true;
		updateStatus();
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

	void updateStatus() {
		if (isRunning && !isEnded) {
			new AsyncTaskHelper.ManagedTask<Void, Void, IInvitationStatus>(this) {
				Throwable error;

				@Override
				protected IInvitationStatus doTaskInBackground(Void... params) {
					try {
						return meetingController.checkInvitationStatus(inviteeId);
					} catch (Throwable t) {
						error = t;
					}
					return null;
				}

				@Override
				protected void onResult(IInvitationStatus status) {
					if (error == null) {
						State state = status.getState();
						String text = state.name();
						if (status.getReason() != null && status.getReason().length() > 0) {
							text += " (" + status.getReason() + ")";
						}
						view.updateStatus(text);

						// Connected, Disconnected, Deleted and Failed end polling; any other state
						// keeps the progress bar and checks again 1000 ms later.
						isEnded = state == State.Connected || state == State.Disconnected || state == State.Deleted || state == State.Failed;
						view.showProgressBar(!isEnded);
						if (isRunning && !isEnded) {
							// Removing before posting keeps at most one refresh pending, even if
							// rounds overlap.
							handler.removeCallbacks(refresh);
							handler.postDelayed(refresh, 1000);
						}
					} else {
						// Any error ends the polling until the next resume.
						Log.e(TAG, "Error while checking invitation status", error);
						ErrorHelper.showError(activity, error);
					}
				}
			}.execute();
		}
	}

	@Override
	public void onCancelClicked() {
		view.enableCancelButton(false);
		// Once the invitation has ended there is nothing to withdraw, so the dialog closes without
		// a server call.
		if (isEnded) {
			close();
			return;
		}
		new AsyncTaskHelper.ManagedTask<Void, Void, Throwable>(this) {

			@Override
			protected Throwable doTaskInBackground(Void... params) {
				try {
					meetingController.cancelInvitation(inviteeId);
				} catch (Throwable t) {
					return t;
				}
				return null;
			}

			@Override
			protected void onResult(Throwable t) {
				if (t != null) {
					Log.e(TAG, "Error while cancelling invitation", t);
					ErrorHelper.showError(activity, t);
				}
				// Closes even when cancelling failed, after the error is shown.
				close();
			}
		}.execute();
	}

	void close() {
		// The dialog is found by the name InvitationStatusDialog, which must match the name it was
		// added under.
		CompatibilityHelper.removeFragment(activity, "InvitationStatusDialog");
	}
}
