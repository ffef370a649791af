/*
 * Shows a title-less notification dialog whose NotificationViewController is filled from the
 * fragment arguments "title", "message" and an optional "NotificationIdentifier". The view comes
 * from the notification layout, and screen orientation changes are ignored.
 */
package com.calmelio.ctm.android.client;

import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.calmelio.ctm.android.client.util.NotificationHelper;
import com.calmelio.ctm.android.client.views.NotificationView;

@TargetApi(11)
public class NotificationFragment extends AbstractDialogFragment<NotificationView> {

	public NotificationFragment() {
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.NotificationDialog_Holo);
	}

	@Override
	protected NotificationViewController createViewController() {
		final NotificationViewController viewController = new NotificationViewController(getActivity());

		final Bundle args = getArguments();
		// Without arguments the controller keeps a null title, message and identifier, so
		// dismissing it removes the fragment by tag instead of cancelling a notification.
		if (args != null) {
			viewController.setTitle(args.getString("title"));
			viewController.setMessage(args.getString("message"));

			final String notificationIdentifier = args.getString("NotificationIdentifier");
			if (notificationIdentifier != null) {
				// The argument must be the exact name of an enum constant; Enum.valueOf throws
				// IllegalArgumentException for any other string.
				viewController.setNotificationIdentifier(NotificationHelper.NotificationIdentifier.valueOf(notificationIdentifier));
			}
		}

		return viewController;
	}

	@Override
	protected NotificationView createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return (NotificationView) inflater.inflate(R.layout.notification, container, false);
	}

	@Override
	protected void setOrientation(int screenOrientation) {
		// do nothing
	}

}
