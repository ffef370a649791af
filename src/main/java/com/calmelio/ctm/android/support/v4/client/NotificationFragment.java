/*
 * A no-title dialog fragment that shows one in-app notification: the view is inflated from the
 * notification layout, and the controller takes the title, message and NotificationIdentifier name
 * from the fragment arguments.
 */
package com.calmelio.ctm.android.support.v4.client;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.calmelio.ctm.android.client.NotificationViewController;
import com.calmelio.ctm.android.client.util.NotificationHelper;
import com.calmelio.ctm.android.client.views.NotificationView;
import com.calmelio.oem.orange.client.R;

public class NotificationFragment extends AbstractDialogFragment<NotificationView> {

	/**
	 * The style is set in the constructor, so it is in place before the dialog is built.
	 */
	public NotificationFragment() {
		setStyle(DialogFragment.STYLE_NO_TITLE,
				R.style.NotificationDialog);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.calmelio.ctm.android.support.v4.client.AbstractDialogFragment#createView(android.view.LayoutInflater,
	 * android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	protected NotificationView createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return (NotificationView) inflater.inflate(R.layout.notification, container, false);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.calmelio.ctm.android.support.v4.client.AbstractDialogFragment#createViewController()
	 */
	@Override
	protected NotificationViewController createViewController() {
		// Without arguments the controller keeps its defaults for title, message and identifier.
		NotificationViewController controller = new NotificationViewController(getActivity());

		Bundle argumentBundle = getArguments();
		if (argumentBundle != null) {
			controller.setTitle(argumentBundle.getString("title"));
			controller.setMessage(argumentBundle.getString("message"));
			// The identifier comes as the enum constant's name; valueOf throws
			// IllegalArgumentException for a name that is not a constant, and a missing key leaves
			// the identifier unset.
			String argValue = argumentBundle.getString("NotificationIdentifier");
			if (argValue != null) {
				controller.setNotificationIdentifier(NotificationHelper.NotificationIdentifier.valueOf(argValue));
			}
		}

		return controller;
	}
}
