/*
 * Shows user notices in two ways. MOVING_TO_BACKGROUND goes to the system notification bar with an
 * intent back to the meeting tab activity. Every other identifier is shown in the app as a
 * "NotificationFragment", placed in R.id.notificationContainer when the activity has one. Title
 * and text are found by reflection on string resources named after the enum ordinal.
 * lastPostedLocally records which identifier owns the fragment on screen. suppressed holds
 * identifiers whose next post is skipped once.
 */
package com.calmelio.ctm.android.client.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.calmelio.ctm.android.client.R;

import java.util.EnumSet;

public class NotificationHelper {
	private static final String CHANNEL_ID = "com.calmelio.ctm.android.client.util.DEFAULT_CHANNEL";
	private static final String CHANNEL_NAME = "Default Channel";
	private static NotificationIdentifier lastPostedLocally;
	private static EnumSet<NotificationIdentifier> suppressed;

	/**
	 * The ordinal picks the resource names and serves as the system notification id, so reordering
	 * or inserting constants changes both.
	 */
	public static enum NotificationIdentifier {
		MOVING_TO_BACKGROUND, MIC_MUTED_ON_JOIN, MIC_MUTED_BY_MODERATOR, MIC_UNMUTED_BY_MODERATOR, AIR_PAIR_LINKING, AIR_PAIR_VALIDATE_PIN, AIR_PAIR_DISCONNECT;
	}

	public static void cancelAllNotifications(final Context context) {
		final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
		// The in-app fragment can only be removed when the context is an Activity.
		if (context instanceof Activity) {
			cancelLocally((Activity) context);
		}
	}

	public static void cancelLocalNotification(final Activity activity, final NotificationIdentifier id) {
		cancelNotification(activity, id, true);
	}

	public static void cancelNotification(final Activity activity, final NotificationIdentifier id) {
		cancelNotification(activity, id, false);
	}

	public static void postNotification(final Activity activity, final NotificationIdentifier id, final Object... args) {
		// remove returns true only when the id was present, so a suppression swallows one post and
		// then clears itself.
		if (suppressed != null && suppressed.remove(id)) {
			return;
		}

		try {
			int n = id.ordinal();
			// Example: MIC_MUTED_ON_JOIN has ordinal 1 and reads str_notification_title_1 and
			// str_notification_text_1, with args filling format placeholders; a missing field
			// throws, is logged below, and nothing is posted.
			int titleRes = R.string.class.getField("str_notification_title_" + n).getInt(null);
			Resources res = activity.getResources();
			String title = res.getString(titleRes, args);
			String text = res.getString(R.string.class.getField("str_notification_text_" + n).getInt(null), args);

			switch (id) {
			case MOVING_TO_BACKGROUND:
				Intent intent = CompatibilityHelper.createMeetingTabActivityIntent(activity);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

				try {
					// An optional ticker resource replaces the title when it exists; if it is
					// absent, the title stays.
					title = res.getString(R.string.class.getField("str_notification_ticker_" + n).getInt(null), args);
				} catch (NoSuchFieldException e) {
				}

				// The PendingIntent will launch activity if the user selects
				// this notification.
				@SuppressWarnings("deprecation")
				PendingIntent contentIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

				final NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
				// From Android O a notification needs a channel; creating it again on each post
				// reuses the existing channel with this id.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
					NotificationChannel notificationChannel = new NotificationChannel(
							CHANNEL_ID,
							CHANNEL_NAME,
							NotificationManager.IMPORTANCE_DEFAULT
					);
					notificationChannel.setShowBadge(true);
					notificationManager.createNotificationChannel(notificationChannel);

					Notification notification = new Notification.Builder(activity, CHANNEL_ID)
							.setContentTitle(title)
							.setContentText(text)
							.setSmallIcon(R.drawable.ic_notification_test)
							.setContentIntent(contentIntent)
							.setShowWhen(true)
							.build();
					// The ordinal is the notification id, which cancelNotification passes to
					// NotificationManager.cancel.
					notificationManager.notify(id.ordinal(), notification);
				} else {
					Notification notification = new Notification.Builder(activity)
							.setContentTitle(title)
							.setContentText(text)
							.setSmallIcon(R.drawable.ic_notification_test)
							.setContentIntent(contentIntent)
							.setShowWhen(true)
							.build();
					notificationManager.notify(id.ordinal(), notification);
				}
				break;
			default:
				postLocally(activity, id, title, text);
			}
		} catch (Throwable t) {
			Log.e("NotificationHelper", "Could not post " + id + " notification locally", t);
		}
	}

	/**
	 * Passing false drops a pending suppression for the id, if there is one.
	 */
	public static void suppressNextNotification(final NotificationIdentifier id, final boolean suppress) {
		if (suppress) {
			if (suppressed == null) {
				suppressed = EnumSet.noneOf(NotificationIdentifier.class);
			}
			suppressed.add(id);
		} else {
			if (suppressed != null) {
				suppressed.remove(id);
			}
		}
	}

	private static final void cancelNotification(final Activity activity, final NotificationIdentifier id, final boolean localOnly) {
		// The in-app fragment is removed only when it belongs to this id, so cancelling another id
		// leaves it on screen.
		if (id == lastPostedLocally) {
			cancelLocally(activity);
		}

		// localOnly leaves any system notification for this id in place.
		if (!localOnly) {
			final NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(id.ordinal());
		}
	}

	private static final void postLocally(final Activity activity, final NotificationIdentifier id, final String title, final String text) {
		try {
			final Bundle args = new Bundle(3);
			args.putString("NotificationIdentifier", id.name());
			args.putString("title", title);
			args.putString("message", text);

			final View notificationContainer = activity.findViewById(R.id.notificationContainer);
			// A previous fragment is removed before the new one is shown, so one in-app notice is
			// on screen at a time.
			if (lastPostedLocally != null) {
				if (notificationContainer != null) {
					CompatibilityHelper.removeFragment(activity, R.id.notificationContainer, "NotificationFragment");
				} else {
					CompatibilityHelper.removeFragment(activity, "NotificationFragment");
				}
			}

			if (notificationContainer != null) {
				// The container may have been set to GONE by cancelLocally, so it is made visible
				// again before use.
				if (!notificationContainer.isShown()) {
					notificationContainer.setVisibility(View.VISIBLE);
				}
				CompatibilityHelper.showFragment(activity, R.id.notificationContainer, "NotificationFragment", args);
				notificationContainer.bringToFront();
			} else {
				CompatibilityHelper.showFragment(activity, "NotificationFragment", args);
			}

			// Recorded only after showing succeeded; if an exception is thrown, the previous value
			// stays.
			lastPostedLocally = id;
		} catch (Throwable t) {
			Log.e("NotificationHelper", "Could not post " + id + " notification", t);
		}
	}

	private static final void cancelLocally(final Activity activity) {
		final View notificationContainer = activity.findViewById(R.id.notificationContainer);
		if (notificationContainer != null) {
			// Only a visible container has its fragment removed and is then hidden;
			// lastPostedLocally is cleared in every case.
			if (notificationContainer.isShown()) {
				CompatibilityHelper.removeFragment(activity, R.id.notificationContainer, "NotificationFragment");
				notificationContainer.setVisibility(View.GONE);
			}
		} else {
			CompatibilityHelper.removeFragment(activity, "NotificationFragment");
		}

		lastPostedLocally = null;
	}
}
