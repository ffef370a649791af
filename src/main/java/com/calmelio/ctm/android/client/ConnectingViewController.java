package com.calmelio.ctm.android.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;

import com.calmelio.ctm.android.call.CallError;
import com.calmelio.ctm.android.client.util.AsyncTaskHelper;
import com.calmelio.ctm.android.client.util.CompatibilityHelper;
import com.calmelio.ctm.android.client.util.ErrorHelper;
import com.calmelio.ctm.android.client.views.ConnectingView;
import com.calmelio.ctm.android.http.HTTPProxyAuthenticationException;
import com.calmelio.ctm.android.meeting.Errors;
import com.calmelio.ctm.android.meeting.IMeeting;
import com.calmelio.ctm.android.meeting.IVirtualRoom;
import com.calmelio.ctm.android.meeting.MeetingException;
import com.calmelio.ctm.android.meeting.MeetingLockedException;
import com.calmelio.ctm.android.meeting.MultipleVirtualRoomsException;
import com.calmelio.ctm.android.meeting.events.ConnectionEventListener;

/**
 * Connects to the meeting named in the intent, asks for what the server requires on the way (PIN,
 * virtual room, knocking) and opens the meeting screen once the call is up. Failures end the
 * activity with the error as extra "Error".
 */
public class ConnectingViewController extends AbstractViewController<ConnectingView> implements ConnectingView.Listener, ConnectionEventListener {

	public static final String EXTRA_DIAL_NUMBER = "DialNumber";
	public static final String EXTRA_PARTICIPANT_NAME = "ParticipantName";
	public static final String EXTRA_DEPLOYMENT_NAME = "DeploymentName";

	private static final String TAG = "ConnectingViewController";

	/**
	 * Null connects to the user's own virtual room; replaced by the number of a chosen room.
	 */
	String dialNumber;
	final String participantName;
	/**
	 * Set only once, by onCancelClicked. From then on, connect errors and disconnect events are
	 * ignored, because the cancel task ends the activity.
	 */
	private boolean isCancelled;

	public ConnectingViewController(Activity activity) {
		super(activity);

		Intent intent = activity.getIntent();
		// May be null, which connects to the user's own virtual room.
		dialNumber = intent.getStringExtra(EXTRA_DIAL_NUMBER);
		participantName = intent.getStringExtra(EXTRA_PARTICIPANT_NAME);
	}

	@Override
	public void onCreateView(ConnectingView view) {
		super.onCreateView(view);

		this.view.setListener(this);
		// The listener is registered before the first connect, so onConnected cannot be missed.
		// onDestroy removes it.
		meetingController.addConnectionEventListener(this);

		if (dialNumber != null) {
			this.view.setTopViewText(String.format(activity.getString(R.string.str_meetingid), dialNumber));
		}
		this.view.setBottomViewText(activity.getString(R.string.str_connecting));

		// The first attempt goes without a PIN and without knocking.
		connect(null, false);
	}

	@Override
	public void onDestroy() {
		meetingController.removeConnectionEventListener(this);
		super.onDestroy();
	}

	/**
	 * Each call starts a new task. The retries from the dialogs call it again with the PIN and
	 * knocking state they want.
	 */
	void connect(final String meetingPIN, final boolean knocking) {
		new AsyncTaskHelper.ManagedTask<Void, Void, IMeeting>(this) {

			Throwable error;

			@Override
			protected IMeeting doTaskInBackground(Void... params) {
				try {
					// Returns once the call is being set up, or null when cancelled; onConnected
					// follows when the call is up.
					return meetingController.connect(participantName, dialNumber, meetingPIN, knocking);
				} catch (Throwable t) {
					error = t;
					return null;
				}
			}

			@Override
			protected void onResult(IMeeting meeting) {
				// A null meeting without an error (cancelled) does nothing here.
				if (error != null && !isCancelled) {
					Log.e(TAG, "Error while connecting", error);
					onConnectFailed(error, meetingPIN, knocking);
				}
			}
		}.execute();
	}

	/**
	 * Asks for what the server wants before connecting again; any other error is shown and ends
	 * the activity. Certificate and proxy errors retry the same connect, as on the welcome screen.
	 */
	void onConnectFailed(final Throwable error, final String meetingPIN, final boolean knocking) {
		final Runnable onCancel = new Runnable() {
			@Override
			public void run() {
				finish(null);
			}
		};

		// The exception types are tested before the generic MeetingException code test. A locked
		// meeting without knocking falls through to the generic error.
		if (error instanceof MultipleVirtualRoomsException) {
			chooseVirtualRoom(((MultipleVirtualRoomsException) error).getVirtualRoomList(), onCancel);
		} else if (error instanceof MeetingLockedException && ((MeetingLockedException) error).getCanKnock()) {
			ErrorHelper.showAlert(activity, 0, R.string.str_knock, new Runnable() {
				@Override
				public void run() {
					// Knocking keeps the PIN that was already given.
					connect(meetingPIN, true);
				}
			}, onCancel);
		} else if (error instanceof MeetingException && Errors.MEETING_PIN_REQUIRED == ((MeetingException) error).getCode()) {
			// A PIN that was sent and refused is asked for again as a wrong one.
			askForMeetingPIN(meetingPIN == null ? R.string.str_error_3005 : R.string.str_error_invalid_pin, knocking, onCancel);
		} else {
			final Runnable onRetry = new Runnable() {
				@Override
				public void run() {
					connect(meetingPIN, knocking);
				}
			};
			final Runnable onFailure = new Runnable() {
				@Override
				public void run() {
					finish(error);
				}
			};
			if (error instanceof HTTPProxyAuthenticationException) {
				ErrorHelper.showProxyAuthenticationError(activity, (HTTPProxyAuthenticationException) error, onRetry, onFailure);
			} else {
				// A certificate error gets the trust prompt, whose Continue retries; any other error
				// (e.g. 4011, knocking refused) ends the activity once its message is closed.
				ErrorHelper.showError(activity, error, onRetry, onFailure, 0);
			}
		}
	}

	void chooseVirtualRoom(final IVirtualRoom[] rooms, final Runnable onCancel) {
		// Names keep the order of rooms, so the clicked index maps back to the same room.
		String[] names = new String[rooms.length];
		for (int i = 0; i < rooms.length; i++) {
			names[i] = rooms[i].getName();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.str_error_5050);
		builder.setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The chosen room replaces dialNumber for all later retries. The PIN is cleared
				// and knocking starts over.
				dialNumber = rooms[which].getNumber();
				view.setTopViewText(rooms[which].getName());
				connect(null, false);
			}
		});
		// Dismissing the list with back or outside ends the activity as cancelled.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				onCancel.run();
			}
		});
		builder.show();
	}

	void askForMeetingPIN(int message, final boolean knocking, final Runnable onCancel) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				onCancel.run();
			}
		});

		final EditText input = new EditText(activity);
		// Digits only, shown masked.
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		input.setHint(R.string.str_pin);
		builder.setView(input);

		builder.setPositiveButton(R.string.str_continue, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// The PIN is trimmed. The knocking state is carried over to the new attempt.
				connect(input.getText().toString().trim(), knocking);
			}
		});
		builder.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// cancel() and not dismiss(), so the cancel listener runs and the activity
				// finishes as cancelled.
				dialog.cancel();
			}
		});

		// Continue stays disabled until at least one character is typed; the button exists only
		// once the dialog is shown.
		final Button button = builder.show().getButton(DialogInterface.BUTTON_POSITIVE);
		button.setEnabled(false);
		input.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Re-evaluated after every edit, so deleting all text disables Continue again.
				button.setEnabled(s.length() > 0);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
	}

	/**
	 * A null error means cancelled; otherwise the error goes back to the welcome screen, which
	 * shows the server settings for connection errors.
	 */
	void finish(Throwable error) {
		if (error == null) {
			activity.setResult(Activity.RESULT_CANCELED);
		} else {
			Intent data = new Intent();
			// Throwable is Serializable, so the error travels in the intent as a Serializable
			// extra.
			data.putExtra("Error", error);
			// RESULT_FIRST_USER marks a failure, apart from RESULT_CANCELED and RESULT_OK.
			activity.setResult(Activity.RESULT_FIRST_USER, data);
		}
		activity.finish();
	}

	@Override
	public void onCancelClicked() {
		// Repeated taps and back presses after the first are ignored.
		if (isCancelled) {
			return;
		}
		isCancelled = true;
		view.enableCancelButton(false);

		// Runs beside the connect task, which may still wait for the server on the serial executor.
		new AsyncTaskHelper.ManagedTask<Void, Void, Void>(this) {

			@Override
			protected Void doTaskInBackground(Void... params) {
				try {
					// Once the call itself is being set up it can only be disconnected.
					if (!meetingController.cancelConnection()) {
						meetingController.disconnect();
					}
				} catch (Throwable t) {
					Log.e(TAG, "Error while cancelling the connection", t);
				}
				return null;
			}

			@Override
			protected void onResult(Void result) {
				// The activity ends as cancelled even when cancelling or disconnecting threw.
				finish(null);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onConnected() {
		// The meeting screen is started before this activity finishes with RESULT_OK.
		activity.startActivity(CompatibilityHelper.createMeetingTabActivityIntent(activity));
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}

	@Override
	public void onDisconnected(final CallError reason) {
		// After a cancel the cancelling task ends the activity.
		if (!activity.isFinishing() && !isCancelled) {
			// The welcome screen shows error 8 itself.
			if (reason != null && 8 != reason.getCode()) {
				// The error is shown without a retry action. Closing it ends the activity with the
				// reason.
				ErrorHelper.showError(activity, reason, null, new Runnable() {
					@Override
					public void run() {
						finish(reason);
					}
				}, 0);
			} else {
				// A null reason ends the activity as cancelled.
				finish(reason);
			}
		}
	}

	@Override
	public void onConnectionRetry(Integer attemptsNumber, Integer maxAttempts) {
		// The string takes the current attempt and the maximum, in that order.
		view.setBottomViewText(String.format(activity.getString(R.string.str_connectionretry), attemptsNumber, maxAttempts));
	}
}
