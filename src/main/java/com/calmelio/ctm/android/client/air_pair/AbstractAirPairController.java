/*
 * Pairs the meeting on this device with an XT and keeps the screen and the local audio and video
 * in step with that link. UI events from fragments arrive through the IAirPairUIListener methods
 * and become AirPairManager calls. The manager's results come back through the inner
 * AirPairListener, which mutes local media on connect, restores it on disconnect, and refreshes
 * the poster and tabs. Callbacks can arrive while the activity is stopped, so they set deferred
 * flags that onStart replays and clears. The constructor registers the controller for participant
 * events; onDestroy unregisters it and releases the manager, and subclasses supply showFragment
 * and hideFragments.
 */
package com.calmelio.ctm.android.client.air_pair;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TabHost;

import com.calmelio.ctm.android.air_pair.AirPairXT;
import com.calmelio.ctm.android.air_pair.AirPairXT.AirPairConfig;
import com.calmelio.ctm.android.air_pair.AirPairXT.CallStatus;
import com.calmelio.ctm.android.call.IParticipant;
import com.calmelio.ctm.android.call.VideoCamera;
import com.calmelio.ctm.android.call.events.ParticipantEventListener;
import com.calmelio.ctm.android.client.AbstractFragment;
import com.calmelio.ctm.android.client.MobileApp;
import com.calmelio.ctm.android.client.R;
import com.calmelio.ctm.android.client.air_pair.ui.SearchXTView;
import com.calmelio.ctm.android.client.tablet.ConferenceAndPresentationFragment;
import com.calmelio.ctm.android.client.util.ErrorHelper;
import com.calmelio.ctm.android.client.util.NotificationHelper;
import com.calmelio.ctm.android.client.util.NotificationHelper.NotificationIdentifier;
import com.calmelio.ctm.android.client.views.PosterView;
import com.calmelio.ctm.android.meeting.MeetingController;
import com.calmelio.ctm.android.support.v4.client.MeetingTabContainer.MeetingTabs;
import com.calmelio.ctm.android.support.v4.client.air_pair.ui.DisconnectScopiaAndXTFragment;
import com.calmelio.ctm.android.support.v4.client.air_pair.ui.SearchXTFragment;

import java.util.Date;
import java.util.List;

/**
 * Base class for AirPair control on "Meeting" and "Conference" screens
 *
 */
public abstract class AbstractAirPairController implements IAirPairUIListener, IAirPairState, ParticipantEventListener {
    
    /**
     * Milliseconds (120000 = two minutes) before showFragmentWithTimeout hides the dialog it
     * opened.
     */
    private static final long DIALOG_TIMEOUT = 120000;
    protected final Activity activity;
    private final MeetingController meetingController;

    protected final AirPairManager airPairManager;

    /**
     * These three fields hold the camera and mute states saved by enableAudioVideo(false) so that
     * enableAudioVideo(true) can put them back.
     */
    private VideoCamera selectedVideoCamera;
    private boolean isMicrophoneMuted;
    private boolean isSpeakerMuted;
    /**
     * Set by disconnect(Runnable) and run from onDisconnected after the confirmation dialog is
     * dismissed; onShow resets it to null.
     */
    private Runnable runAfterXTDisconnected;
    /**
     * True from onPinRequired until a PIN is submitted or a connection succeeds; while connecting,
     * onShow uses it to choose the PIN dialog over the disconnect dialog.
     */
    private boolean isPinRequired;
    /**
     * XT from the last onPinRequired; onUIEventPINEntered connects to it, so a PIN must not be
     * submitted before that callback has set it.
     */
    private AirPairXT lockedXT;
    /**
     * Bound to the main looper and used for the dialog timeout and the delayed PIN replay;
     * onDestroy drops every pending callback on it.
     */
    private final Handler uiHandler;
    /**
     * True between onStart and onStop; the listener callbacks touch fragments only when it is set
     * and otherwise record a deferred flag.
     */
    private boolean isActivityVisible;
    /**
     * This and the next two flags record UI work that arrived while the activity was stopped;
     * onStart performs each one and then clears it.
     */
    private boolean isHideFragments;
    private boolean isUpdateFragments;
    private boolean isUIEventEnterPIN;
    private AirPairListener airPairListener;
    /**
     * Last choice passed to onUIEventDisconnect; enableAudioVideo(true) keeps the microphone muted
     * while it is true.
     */
    private boolean isKeepXTInTheMeeting;
    /**
     * Whether the last PIN request reported a failed attempt; it is exposed through isPinFailed
     * and passed along when a deferred PIN prompt is replayed.
     */
    private boolean isPinFailed;

    public AbstractAirPairController(Activity activity, MeetingController meetingController) {
        this.activity = activity;
        this.meetingController = meetingController;
        // Registration lets onParticipantDidLeave notice the paired XT leaving; onDestroy removes
        // it again.
        this.meetingController.addParticipantEventListener(this);
        
        airPairManager = new AirPairManager(meetingController);
        uiHandler = new Handler(Looper.getMainLooper());
        airPairListener = new AirPairListener();
        // The manager reports every connection, detection and PIN event to this one listener
        // instance.
        airPairManager.setAirPairListener(airPairListener);
    }

    public void onStart() {
        isActivityVisible = true;
        if (isHideFragments) {
            hideFragments();
        }
        if (isUpdateFragments) {
            updateConferenceAndPresentationFragments(true);
        }
        if (isUIEventEnterPIN) {
            // The PIN prompt is replayed 100 ms later through the listener, using the manager's
            // current XT and the stored failure flag, rather than run inline in onStart.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    airPairListener.onPinRequired(airPairManager.getXT(), isPinFailed);
                }
            }, 100);
        }
        // Clearing all three flags means each deferred action runs at most once per start.
        isHideFragments = false;
        isUpdateFragments = false;
        isUIEventEnterPIN = false;
    }
    
    public void onShow() {
        // Drops any callback left from an earlier disconnect request, so only a disconnect started
        // through disconnect(Runnable) afterwards runs one.
        runAfterXTDisconnected = null;
        // The dialog is chosen from state: connecting with a PIN pending shows the PIN dialog,
        // fully idle shows the search dialog, and anything else (connected, or connecting without
        // a PIN) shows the disconnect dialog.
        if (airPairManager.isConnecting() && isPinRequired) {
            showFragmentWithTimeout("InputPinXTFragment");
        } else if (!airPairManager.isConnected() && !airPairManager.isConnecting()) {
            showFragmentWithTimeout("SearchXTFragment");
        } else {
            showFragmentWithTimeout("DisconnectXTFragment");
        }
        
        // Detection starts only when idle, not already detecting, the search view exists and no XT
        // has been found yet; an earlier non-empty list is left on screen.
        if (!airPairManager.isConnected() && !airPairManager.isConnecting() && !airPairManager.isDetecting()) {
            SearchXTView v = getSearchXTView();
            if (v != null && airPairManager.getDetectedXTList().isEmpty()) {
                v.showProgress(true);
                airPairManager.detect();
            }
        }
    }

    public void onHide() {
        hideFragments();
    }

    public void onStop() {
        isActivityVisible = false;
    }

    public void onDestroy() {
        // Unregisters first, then cancels pending timeouts and replays so none can touch
        // fragments, and releases the manager last.
        meetingController.removeParticipantEventListener(this);
        uiHandler.removeCallbacksAndMessages(null);
        airPairManager.release();
    }

    /**
     * UI callbacks
     */
    @Override
    public void onUIEventConnect(AirPairXT xt) {
        // XTs that are busy or in another call are ignored, as are those whose config is
        // NOT_AVAILABLE; config values other than LOCKED and AVAILABLE also do nothing.
        if (xt.getCallStatus() == CallStatus.BUSY || xt.getCallStatus() == CallStatus.ANOTHER) {
            return;
        }

        if (xt.getAirpairConfig() == AirPairConfig.NOT_AVAILABLE) {
            return;
        }

        if (xt.getAirpairConfig() == AirPairConfig.LOCKED) {
            NotificationHelper.postNotification(activity, NotificationIdentifier.AIR_PAIR_LINKING, xt.getDisplayedName());
            // A locked XT is also connected without a PIN; a PIN request from the manager then
            // arrives through onPinRequired.
            airPairManager.connect(xt, null);
            
            hideFragments();
        } else if (xt.getAirpairConfig() == AirPairConfig.AVAILABLE) {
            NotificationHelper.postNotification(activity, NotificationIdentifier.AIR_PAIR_LINKING, xt.getDisplayedName());
            airPairManager.connect(xt, null);
            hideFragments();
        }
    }

	@Override
	public void onUIEventDisconnect(boolean isKeepXTInTheMeeting) {
		// Stored before disconnecting so that enableAudioVideo(true), run when the disconnect
		// completes, still sees the choice.
		this.isKeepXTInTheMeeting = isKeepXTInTheMeeting;
        hideFragments();
        AirPairXT xt = airPairManager.getXT();
        // An empty name is posted when no XT is currently set.
        NotificationHelper.postNotification(activity, NotificationIdentifier.AIR_PAIR_DISCONNECT, xt != null ? xt.getDisplayedName() : "");
        airPairManager.disconnect(isKeepXTInTheMeeting);
    }

    @Override
    public void onUIEventDetect() {
        if (!airPairManager.isDetecting()) {
            airPairManager.detect();
        }
    }

    @Override
    public void onUIEventEnterIP() {
        showFragmentWithTimeout("InputIpXTFragment");
        showSoftKeyboard();
        // Detection is cancelled because the user will type a name or address instead of choosing
        // from the list.
        airPairManager.cancelDetection();
    }

    @Override
    public void onUIEventEnterPIN() {
        showFragmentWithTimeout("InputPinXTFragment");
        showSoftKeyboard();
    }

    @Override
    public void onUIEventPINEntered(String PIN) {
        hideFragments();
        // Relies on lockedXT set by onPinRequired; the pending-PIN flag is cleared only after the
        // connect call is issued.
        NotificationHelper.postNotification(activity, NotificationIdentifier.AIR_PAIR_VALIDATE_PIN, lockedXT.getDisplayedName());
        airPairManager.connect(lockedXT, PIN);
        isPinRequired = false;
    }

    @Override
    public void onUIEventIPEntered(String nameOrIP) {
        hideFragments();
        NotificationHelper.postNotification(activity, NotificationIdentifier.AIR_PAIR_LINKING, nameOrIP);
        airPairManager.connect(nameOrIP);
    }
    
    @Override
    public void onUIEventCancel() {
        hideFragments();
    }

    @SuppressLint("NewApi")
    public void disconnect(Runnable runAfterXTDisconnected) {
        if (activity instanceof FragmentActivity) {
        	FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
            new DisconnectScopiaAndXTFragment().show(fm, "DisconnectScopiaAndXTFragment");
        }
        else {
            new com.calmelio.ctm.android.client.air_pair.ui.DisconnectScopiaAndXTFragment().show(activity.getFragmentManager(), "DisconnectScopiaAndXTFragment");
        }
        this.runAfterXTDisconnected = runAfterXTDisconnected;
    }
    
    // Get ref to SearchXTView
    @SuppressLint("NewApi")
    private SearchXTView getSearchXTView() {
        SearchXTView v = null;
        if (activity instanceof FragmentActivity) {
            FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
            Fragment f = fm.findFragmentByTag(SearchXTFragment.class.getName());
            if (f != null) {
                v = (SearchXTView)((SearchXTFragment)f).getFragmentView();
            }
        }
        else {
            android.app.FragmentManager fm = activity.getFragmentManager();
            android.app.Fragment f = fm.findFragmentByTag(com.calmelio.ctm.android.client.air_pair.ui.SearchXTFragment.class.getName());
            if (f != null) {
            	v = (SearchXTView)((com.calmelio.ctm.android.client.air_pair.ui.SearchXTFragment)f).getView();
            }         
        }
        return v;
    }
    
    public abstract void hideFragments();
    
    public abstract void showFragment(String fragmenTag);

    public boolean isConnected() {
        return airPairManager.isConnected();
    }
    
    public boolean isConnecting() {
        return airPairManager.isConnecting();
    }
    
    public boolean isDetecting() {
        return airPairManager.isDetecting();
    }
    
    public AirPairXT getXT() {
        return airPairManager.getXT();
    }
    
    public List<AirPairXT> getDetectedXTList() {
        return airPairManager.getDetectedXTList();
    }

    public boolean isPinFailed() {
        return isPinFailed;
    }
    
    @SuppressLint("NewApi")
    public void updateConferenceAndPresentationFragments(boolean updateTabs) {
        PosterView v = null;
        // Set poster to Conference/Meeting Fragment
        if (activity instanceof FragmentActivity) {
            FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
            Fragment f = fm.findFragmentByTag(MeetingTabs.CONFERENCE.name());
            if (f != null) {
            	ViewGroup root = (ViewGroup)((com.calmelio.ctm.android.support.v4.client.ConferenceFragment)f).getView();
                // A missing root or a root with no children gives no poster, and the poster update
                // is skipped.
                v = (PosterView) (root == null || root.getChildCount() == 0 ? null : root.getChildAt(0));
            }            
        }
        else {
            AbstractFragment f = (AbstractFragment) activity.getFragmentManager().findFragmentByTag(MeetingTabs.CONFERENCE.name());
            if (f == null) {
                f = (AbstractFragment) activity.getFragmentManager().findFragmentByTag(ConferenceAndPresentationFragment.class
                        .getName());
            }
            if (f != null) {
                v = (PosterView) f.getView();
            }              
        }
        if (v != null) {
            if (airPairManager.isConnected()) {
                // show poster unless a tablet shows presentation content
                if (meetingController.getSlideCount() <= 0 || !MobileApp.isRunningOnTablet()) {
                    v.showPoster();
                    // The string resource is formatted with the linked XT's displayed name.
                    v.setText(String.format(activity.getString(R.string.str_AirPair_LinkWithEP),
                            airPairManager.getXT().getDisplayedName()));
                }
            } else {
                // Without a link, the poster is hidden when the meeting has video; otherwise the
                // no-video text is shown.
                if (meetingController.getMeeting().isVideoEnabled()) {
                    v.hidePoster();
                } else {
                    v.setText(meetingController.getContext().getString(R.string.str_novideo));
                }
            }
        }
        if (updateTabs) {
            if (meetingController.getSlideCount() > 0) {
                if (activity instanceof FragmentActivity) {
                    TabHost tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
                    tabHost.setCurrentTab(MeetingTabs.PRESENTATION.ordinal());
                }
                else {
                    int position = com.calmelio.ctm.android.client.MeetingTabContainer.MeetingTabs.PRESENTATION.ordinal();
                    // The navigation index is applied only if the action bar has that many items,
                    // which avoids selecting an item that does not exist.
                    if (position < activity.getActionBar().getNavigationItemCount()) {
                        activity.getActionBar().setSelectedNavigationItem(position);
                    }                	
                }
            } else {
                if (activity instanceof FragmentActivity) {
                    TabHost tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
                    tabHost.setCurrentTab(MeetingTabs.CONFERENCE.ordinal());
                }
                else {
                    int position = com.calmelio.ctm.android.client.MeetingTabContainer.MeetingTabs.CONFERENCE.ordinal();
                    if (position < activity.getActionBar().getNavigationItemCount()) {
                        activity.getActionBar().setSelectedNavigationItem(position);
                    }                	
                }
            }
        }
    }

    @SuppressLint("NewApi")
    private void enableAudioVideo(boolean enable) {
        if (enable) {
            meetingController.resumeRemoteVideo();
            if (isMicrophoneMuted || isKeepXTInTheMeeting) {
                meetingController.muteMicrophone();
            } else {
                meetingController.unmuteMicrophone();
            }
            meetingController.muteSpeaker(isSpeakerMuted);
            meetingController.useVideoCamera(selectedVideoCamera);
        } else {
            isMicrophoneMuted = meetingController.isMicrophoneMuted();
            isSpeakerMuted = meetingController.isSpeakerMuted();
            selectedVideoCamera = meetingController.selectedVideoCamera();
            meetingController.muteMicrophone();
            meetingController.muteSpeaker(true);
            meetingController.useVideoCamera(null);
            meetingController.pauseRemoteVideo();
        }
        // The options menu is invalidated so it is rebuilt against the new mute and camera state.
        if (activity instanceof FragmentActivity) {
            ((FragmentActivity) activity).supportInvalidateOptionsMenu();           
        }
        else {
            activity.invalidateOptionsMenu();
        }
    }

    private void showFragmentWithTimeout(String fragmenTag) {
        // Every pending message on the handler is removed, including a queued PIN replay or an
        // older timeout, so only the newest dialog timer remains.
        uiHandler.removeCallbacksAndMessages(null);
        uiHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (isActivityVisible) {
                    hideFragments();
                } else {
                    isHideFragments = true;
                }
            }
        }, DIALOG_TIMEOUT);
        showFragment(fragmenTag);
    }

    private void showSoftKeyboard() {
        // The handler belongs to the calling thread's looper; the 200 ms delay lets the dialog
        // appear before the keyboard is toggled.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }
        }, 200);
    }
    
    /**
     * AirPair listener implementation class
     *
     */
    private class AirPairListener implements IAirPairListener {

        @Override
        public void onConnected(AirPairXT xt) {
            // After a link is made, the linking and PIN notifications are cleared, local media is
            // muted, and the fragments are refreshed or flagged for onStart.
            isPinRequired = false;
            NotificationHelper.cancelLocalNotification(activity, NotificationIdentifier.AIR_PAIR_LINKING);
            NotificationHelper.cancelLocalNotification(activity, NotificationIdentifier.AIR_PAIR_VALIDATE_PIN);
            SearchXTView v = getSearchXTView();
            if (v != null) {
                v.setDetectedXT(airPairManager.getDetectedXTList());
            }
            // Saves the current audio and video state before muting, so it must run before any
            // enableAudioVideo(true).
            enableAudioVideo(false);
            if (isActivityVisible) {
                updateConferenceAndPresentationFragments(true);
            } else {
                isUpdateFragments = true;
            }
            if (isActivityVisible) {
                hideFragments();
            } else {
                isHideFragments = true;
            }
        }

        @Override
        public void onDisconnected(boolean isKeepXTInTheMeeting) {
        	// When the XT stays in the meeting the phone is not restored, so it does not rejoin
        	// with audio and video. Nor once the call has ended: its end makes the XT leave too.
        	if (!isKeepXTInTheMeeting && meetingController.getMeeting() != null) {
                enableAudioVideo(true);
                if (isActivityVisible) {
                    updateConferenceAndPresentationFragments(true);
                } else {
                    isUpdateFragments = true;
                }        		
        	}
            // The confirmation dialog is dismissed through whichever fragment manager shows it
            // before the callback runs.
            if (runAfterXTDisconnected != null) {
                if (activity instanceof FragmentActivity) {
                    FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
                    android.support.v4.app.DialogFragment df = (android.support.v4.app.DialogFragment)fm.findFragmentByTag("DisconnectScopiaAndXTFragment");
                    if (df != null) {
                        df.dismiss();
                    }                    
                }
                else {
                    android.app.DialogFragment df = (android.app.DialogFragment)activity.getFragmentManager().findFragmentByTag("DisconnectScopiaAndXTFragment");
                    if (df != null) {
                        df.dismiss();
                    }
                }
                runAfterXTDisconnected.run();
            }
        }

        @Override
        public void onDetected(List<AirPairXT> xtList) {
            SearchXTView v = getSearchXTView();
            if (v != null) {
                // The list shown is read back from the manager rather than taken from the callback
                // argument.
                v.setDetectedXT(airPairManager.getDetectedXTList());
                v.showProgress(false);
            }
        }

        @Override
        public void onConnectionFailed(AirPairXT xt) {
            // Connection failed error message
            if (xt != null && xt.getAirpairConfig() == AirPairConfig.NOT_AVAILABLE) {
                ErrorHelper.showError(activity, 0, R.string.str_AirPair_EPNoLongerAvailable,
                        null, null, xt.getDisplayedName());
            } else {
                ErrorHelper.showError(activity, R.string.str_AirPair_Link, R.string.str_AirPair_ErrorMsg,
                        null, null, new Object[0]);
            }
            if (isActivityVisible) {
                hideFragments();
            } else {
                isHideFragments = true;
            }
        }

        @Override
        public void onPinRequired(AirPairXT xt, boolean isFailed) {
            NotificationHelper.cancelLocalNotification(activity, NotificationIdentifier.AIR_PAIR_LINKING);
            NotificationHelper.cancelLocalNotification(activity, NotificationIdentifier.AIR_PAIR_VALIDATE_PIN);
            // Stores the PIN state, then either shows the PIN dialog at once or sets the flag so
            // that onStart replays the prompt 100 ms after the activity becomes visible.
            isPinFailed = isFailed;
            lockedXT = xt;
            isPinRequired = true;
            if (isActivityVisible) {
                hideFragments();
                onUIEventEnterPIN();
            } else {
                isUIEventEnterPIN = true;
            }
        }
    }
    
    // do nothing participants events
    @Override public void onParticipantDidEnter(IParticipant participant) { }
    @Override public void onParticipantIsLecturing(IParticipant participant, Boolean isLecturing) { }
    @Override public void onParticipantHasAudioSrc(IParticipant participant, Boolean hasAudioSrc) { }
    @Override public void onParticipantHasVideoSrc(IParticipant participant, Boolean hasVideoSrc) { }
    @Override public void onParticipantHasContentSrc(IParticipant participant, Boolean hasContentSrc) { }
    @Override public void onParticipantHasAudioSink(IParticipant participant, Boolean hasAudioSink) { }
    @Override public void onParticipantHasVideoSink(IParticipant participant, Boolean hasVideoSink) { }
    @Override public void onParticipantHasContentSink(IParticipant participant, Boolean hasContentSink) { }
    @Override public void onParticipantIsSendingAudio(IParticipant participant, Boolean isSendingAudio) { }
    @Override public void onParticipantIsSendingVideo(IParticipant participant, Boolean isSendingVideo) { }
    @Override public void onParticipantIsSendingContent(IParticipant participant, Boolean isSendingContent) { }
    @Override public void onParticipantIsReceivingAudio(IParticipant participant, Boolean isReceivingAudio) { }
    @Override public void onParticipantIsReceivingVideo(IParticipant participant, Boolean isReceivingVideo) { }
    @Override public void onParticipantIsReceivingContent(IParticipant participant, Boolean isReceivingContent) { }
    @Override public void onParticipantIsChatCapable(IParticipant participant, Boolean isChatCapable) { }
    @Override public void onParticipantIsFeccCapable(IParticipant participant, Boolean isFeccCapable) { }
    @Override public void onParticipantIsSpeaking(IParticipant participant, Boolean isSpeaking) { }
    @Override public void onParticipantDidSendChatMessage(IParticipant participant, String message, Boolean isPrivate, Date time) { }
    @Override public void onParticipantIsRequesting(IParticipant participant, Boolean isRequesting) { }
    @Override public void onParticipantIsAudioMutedAtServer(IParticipant participant, Boolean isAudioMutedAtServer) { }
    @Override public void onParticipantIsVideoMutedAtServer(IParticipant participant, Boolean isVideoMutedAtServer) { }
    @Override public void onParticipantIsModerating(IParticipant participant, Boolean isModerating) { }
    @Override public void onParticipantIsPresenting(IParticipant participant, Boolean isPresenting) { }
    
    @Override
    public void onParticipantDidLeave(IParticipant participant) {
        if (airPairManager.isConnected()) {
            if (participant.getCUID().equalsIgnoreCase(airPairManager.getXT().getID())) {
                airPairManager.disconnect(true);
            }
        }
    }
}
