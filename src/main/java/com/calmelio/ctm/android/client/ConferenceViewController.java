/*
 * Video controller behind the conference tab. It owns one VideoPlane, registers it for video
 * events and hands it to the holder in onResume, and undoes both in reverse order in onPause.
 * Plane gestures arrive through VideoPlaneDelegate. Size and single tap go only to the optional
 * Listener, while long press, double tap and drag always act on the meeting controller.
 */
package com.calmelio.ctm.android.client;

import android.app.Activity;
import android.graphics.Point;

import com.calmelio.ctm.android.call.gui.VideoPlane;
import com.calmelio.ctm.android.call.gui.VideoPlaneDelegate;
import com.calmelio.ctm.android.call.gui.VideoPlaneHolder;
import com.calmelio.ctm.android.client.views.PosterView;
import com.calmelio.ctm.android.meeting.IMeeting;
import com.calmelio.ctm.android.meeting.IPolicies;

/**
 * Hands the video plane to its holder while resumed and turns gestures on the remote video into
 * meeting requests.
 */
public class ConferenceViewController extends AbstractViewController<PosterView> implements VideoPlaneDelegate {

	private final VideoPlaneHolder videoPlaneHolder;
	private final VideoPlane videoPlane;
	private Listener listener;

	public ConferenceViewController(Activity activity, VideoPlaneHolder videoPlaneHolder) {
		super(activity);
		this.videoPlaneHolder = videoPlaneHolder;

		// The delegate is set before the plane listens, because a known remote size is replayed
		// to it at once.
		videoPlane = new VideoPlane(activity);
		videoPlane.setVideoPlaneDelegate(this);
		videoPlane.setRunningOnTablet(MobileApp.isRunningOnTablet());
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public boolean hasVideo() {
		IMeeting meeting = meetingController.getMeeting();
		IPolicies policies = meetingController.getPolicies();
		// Video needs a meeting with video enabled; missing policies allow it, and present ones
		// must permit it. Example: video enabled and policies null gives true.
		return meeting != null && meeting.isVideoEnabled() && (policies == null || policies.canDoVideo());
	}

	@Override
	public void onResume() {
		super.onResume();

		meetingController.addVideoEventListener(videoPlane);
		videoPlaneHolder.setVideoPlane(videoPlane);

		// With a listener (tablet) the poster belongs to the combined controller.
		if (listener == null) {
			if (hasVideo()) {
				view.hidePoster();
			}
			else {
				view.showPoster();
			}
		}
	}

	@Override
	public void onPause() {
		// The holder drops the plane before the plane stops receiving events, the reverse of the
		// order in onResume.
		videoPlaneHolder.setVideoPlane(null);
		meetingController.removeVideoEventListener(videoPlane);

		super.onPause();
	}

	@Override
	public void onVideoPlaneSize(int width, int height) {
		// Without a listener, size reports and single taps are dropped.
		if (listener != null) {
			listener.onVideoPlaneSize(width, height);
		}
	}

	@Override
	public void onVideoPlaneSingleTap() {
		if (listener != null) {
			listener.onVideoPlaneSingleTap();
		}
	}

	@Override
	public void onVideoPlaneLongPress() {
		// Opens a new options dialog on every long press and passes the tablet flag through.
		new RemoteVideoOptionsDialog(activity, meetingController, MobileApp.isRunningOnTablet()).show();
	}

	@Override
	public void onVideoPlaneDoubleTap(Point p) {
		// The point is passed unchanged to the meeting controller.
		meetingController.toggleZoomToParticipant(p);
	}

	@Override
	public void onVideoPlaneDragAndDrop(Point p1, Point p2) {
		meetingController.dragAndDropParticipant(p1, p2);
	}

	/**
	 * Receives the two plane events that this controller does not handle itself.
	 */
	public static interface Listener {
		void onVideoPlaneSize(int width, int height);

		void onVideoPlaneSingleTap();
	}
}
