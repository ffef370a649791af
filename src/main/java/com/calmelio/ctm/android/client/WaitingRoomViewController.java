/*
 * Drives the waiting-room screen from meeting state and view clicks. Once the view exists, it
 * registers as the view's listener and as a meeting event listener; onDestroy removes the meeting
 * listener and any pending delayed move. On resume it does one of three things: schedules an
 * automatic request to leave the waiting room for users who can moderate, hides the moderator
 * controls for users who can't use them, or removes the fragment when the meeting has no waiting
 * room. The request runs on a managed background task, and a failure re-enables the moderator PIN
 * button so the user can retry.
 */
package com.calmelio.ctm.android.client;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.calmelio.ctm.android.client.util.AsyncTaskHelper;
import com.calmelio.ctm.android.client.util.CompatibilityHelper;
import com.calmelio.ctm.android.client.util.ErrorHelper;
import com.calmelio.ctm.android.client.util.ModeratorHelper;
import com.calmelio.ctm.android.client.views.WaitingRoomView;
import com.calmelio.ctm.android.meeting.IMeeting;
import com.calmelio.ctm.android.meeting.IPolicies;
import com.calmelio.ctm.android.meeting.events.MeetingEventListener;

public class WaitingRoomViewController extends AbstractViewController<WaitingRoomView> implements MeetingEventListener, WaitingRoomView.Listener {

    /**
     * Created on resume only for users who can moderate and null until then, so every use is
     * null-checked.
     */
    private Handler handler;
    private Runnable moveFromWaitingRoom;

    public WaitingRoomViewController(Activity activity) {
        super(activity);
    }

    @Override
    public void onCreateView(WaitingRoomView view) {
        super.onCreateView(view);
        view.setListener(this);
        this.meetingController.addMeetingEventListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        IMeeting meeting = this.meetingController.getMeeting();
        if (meeting != null && meeting.isWaitingRoomEnabled()) {
            IPolicies policies = this.meetingController.getPolicies();
            if (policies != null && policies.canModerate()) {
                // A resume before the earlier move was sent replaces it.
                if (this.handler != null) {
                    this.handler.removeCallbacks(this.moveFromWaitingRoom);
                }
                this.handler = new Handler();
                this.moveFromWaitingRoom = new Runnable() {
                    @Override
                    public void run() {
                        sendMoveFromWaitingRoomRequest();
                    }
                };
                // The request goes out 2000 ms after resume. The PIN button is disabled because
                // the policies already allow moderating.
                this.handler.postDelayed(this.moveFromWaitingRoom, 2000);
                this.view.enableEnterModeratorPINButton(false);
            }
            else {
                // if not required to moderate, dont show moderator pin options
                if (!meeting.isControlEnabled() ||
                    (meeting.mustSignInToModerate() && this.meetingController.getUser() == null)) {
                    // When neither condition holds, the controls stay, so a user can still enter a
                    // moderator PIN.
                    this.view.hideModeratorControls();
                }
            }
        }
        else {
            // The meeting has no waiting room, so the fragment tagged WaitingRoomFragment is
            // removed from the activity.
            CompatibilityHelper.removeFragment(this.activity, "WaitingRoomFragment");
        }
    }

    @Override
    public void onDestroy() {
        if (this.meetingController != null) {
            // Pairs with the registration in onCreateView, so meeting events stop reaching this
            // controller once the screen is gone.
            this.meetingController.removeMeetingEventListener(this);
        }
        if (this.handler != null) {
            // Drops a move that is still waiting out the 2000 ms delay.
            this.handler.removeCallbacks(this.moveFromWaitingRoom);
        }
        super.onDestroy();
    }

    void sendMoveFromWaitingRoomRequest() {
        new AsyncTaskHelper.ManagedTask<Void, Void, Throwable>(this) {
            @Override
            protected Throwable doTaskInBackground(final Void... params) {
                try {
                    // With no controller nothing is sent, and the task reports success.
                    if (meetingController != null) {
                        meetingController.moveFromWaitingRoom();
                    }
                }
                catch (final Throwable t) {
                    return t;
                }
                return null;
            }

            @Override
            protected void onResult(final Throwable t) {
                if (t != null) {
                    Log.e("WaitingRoomViewController", "Error changing waiting room status", t);
                    ErrorHelper.showError(activity, t);
                    // Re-enables the PIN button so the user can retry, but only while the view
                    // still exists.
                    if (view != null) {
                        view.enableEnterModeratorPINButton(true);
                    }
                }
            }
        }.execute();
    }

    // listener implementation //
    @Override
    public void onCancelClicked() {
        // Cancel leaves through the activity's back handling, because the dialog itself can't be
        // cancelled.
        this.activity.onBackPressed();
    }

    @Override
    public void onEnterModeratorPINClicked() {
        // Disabled first so a second tap can't start another moderator check. The button is
        // re-enabled when the check is cancelled or the request fails.
        this.view.enableEnterModeratorPINButton(false);
        ModeratorHelper.ensureModerator(this.activity, this.meetingController, new ModeratorHelper.ModeratorPermissionListener() {

            @Override
            public void onModeratorActionCanceled() {
                if (view != null) {
                    view.enableEnterModeratorPINButton(true);
                }
            }

            @Override
            public void onModeratorActionAllowed() {
                sendMoveFromWaitingRoomRequest();
            }
        });
    }

    // meeting event listeners
    @Override
    public void onEnterWaitingRoom() {}
    
    @Override
    public void onLeaveWaitingRoom() {
        // Leaving the waiting room closes this screen.
        CompatibilityHelper.removeFragment(this.activity, "WaitingRoomFragment");
    }
    
    /**
     * Lecture-mode, recording and streaming events don't affect the waiting room screen and are
     * ignored.
     */
    @Override
    public void onLectureModeAvailable() {}
    
    @Override
    public void onLectureModeNotAvailable() {}
    
    @Override
    public void onRecordingFinished(final String recordingId) {}
    
    @Override
    public void onRecordingStarted(final String recordingId) {}
    
    @Override
    public void onStreamingDisabled() {}
    
    @Override
    public void onStreamingEnabled() {}
    
    @Override
    public void onStreamingStarted() {}
    
    @Override
    public void onStreamingStopped() {}
}
