/*
 * Gates moderator-only actions. ensureModerator reports success at once when the policies allow
 * moderation. It reports a cancel when the meeting cannot be moderated. Otherwise it opens a
 * numeric PIN dialog through loginModerator. The dialog's Continue button runs
 * meetingController.loginModerator on a background ManagedTask and passes the outcome to the
 * ModeratorPermissionListener. The static prompt field holds the open dialog so cancel() can
 * dismiss it from elsewhere.
 */
package com.calmelio.ctm.android.client.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.calmelio.ctm.android.client.R;
import com.calmelio.ctm.android.meeting.IMeeting;
import com.calmelio.ctm.android.meeting.IPolicies;
import com.calmelio.ctm.android.meeting.MeetingController;
import com.calmelio.ctm.android.meeting.MeetingException;

public final class ModeratorHelper {
	/**
	 * The PIN dialog currently open, or null once either button was pressed; each loginModerator
	 * call overwrites it, so only the latest dialog is tracked.
	 */
	static AlertDialog prompt;

	private ModeratorHelper() {
	}

	public static final void ensureModerator(final Context context, final MeetingController meetingController,
			final ModeratorPermissionListener listener) {
		final IPolicies policies = meetingController.getPolicies();
		if (policies != null && policies.canModerate()) {
			listener.onModeratorActionAllowed();
		} else {
			final IMeeting meeting = meetingController.getMeeting();
			// The PIN is asked for only when a meeting exists, control is enabled, and either
			// sign-in is not required or a user is present; any other case ends in
			// onModeratorActionCanceled.
			if (meeting != null && meeting.isControlEnabled() && (!meeting.mustSignInToModerate() || meetingController.getUser() != null)) {
				loginModerator(context, meetingController, listener, R.string.str_entermoderatorpin);
			} else {
				listener.onModeratorActionCanceled();
			}
		}
	}

	static final void loginModerator(final Context context, final MeetingController meetingController,
			final ModeratorPermissionListener listener, int messageRes) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(messageRes);
		builder.setCancelable(true);
		// Both the back key and the Cancel button (through dialog.cancel()) arrive here, so
		// onModeratorActionCanceled is reported from this one place.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				listener.onModeratorActionCanceled();
			}
		});

		final EditText input = new EditText(context);
		// TYPE_NUMBER_VARIATION_PASSWORD needs Honeycomb, so older devices get a plain number
		// field masked by a PasswordTransformationMethod.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		} else {
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			input.setTransformationMethod(new PasswordTransformationMethod());
		}
		builder.setView(input);

		builder.setPositiveButton(R.string.str_continue, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				final String pin = input.getText().toString().trim();
				// Cleared before the login starts so a later cancel() does not fire onCancel for a
				// dialog whose choice was already made.
				prompt = null;
				new AsyncTaskHelper.ManagedTask<Void, Void, Throwable>(context) {

					@Override
					protected Throwable doTaskInBackground(Void... params) {
						// The exception is returned rather than thrown so onResult, back on the
						// calling side, can decide between retrying and failing.
						try {
							meetingController.loginModerator(pin);
							return null;
						} catch (Throwable t) {
							return t;
						}
					}

					@Override
					protected void onResult(Throwable result) {
						if (result == null) {
							listener.onModeratorActionAllowed();
						} else {
							final String TAG = "ModeratorHelper";

							Log.e(TAG, "Error while logging in as a moderator", result);
							// A MeetingException with code 3013 opens a fresh dialog with the
							// str_error_invalid_pin message and the same listener, so the user can
							// retry; any other error is shown through ErrorHelper and reported as
							// a cancel.
							if (result instanceof MeetingException && ((MeetingException) result).getCode() == 3013) {
								loginModerator(context, meetingController, listener, R.string.str_error_invalid_pin);
							} else {
								ErrorHelper.showError(context, result);
								listener.onModeratorActionCanceled();
							}
						}
					}
				}.execute();
			}
		});

		builder.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				prompt = null;
				dialog.cancel();
			}
		});

		prompt = builder.create();
		prompt.setOnShowListener(new DialogInterface.OnShowListener() {
			public void onShow(DialogInterface arg0) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
			}
		});
		prompt.show();

		// getButton only returns the button after show(), so this must come after prompt.show();
		// the button starts disabled and the watcher below enables it once the field holds at
		// least one character.
		final Button button = prompt.getButton(DialogInterface.BUTTON_POSITIVE);
		button.setEnabled(false);

		input.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
				button.setEnabled(s.length() > 0);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
	}

	/**
	 * Receives the result of ensureModerator; after a wrong PIN, the retry dialog reports to the
	 * same listener.
	 */
	public interface ModeratorPermissionListener {
		void onModeratorActionAllowed();

		void onModeratorActionCanceled();
	}

	/**
	 * Cancelling the open dialog runs its cancel listener, which reports
	 * onModeratorActionCanceled; after a button press prompt is null and nothing happens.
	 */
	public static final void cancel() {
		if (prompt != null) {
			prompt.cancel();
		}
	}
}
