/*
 * Base Activity for an in-meeting screen that binds to the application's shared MeetingController
 * and closes itself at once if no meeting is active. It registers for connection and participant
 * events, drives the microphone mute menu item and the mute notifications, and routes lifecycle
 * callbacks to the conference view and the air-pair controller. Going to the background can mute
 * the microphone and release the camera, and onRestart restores both. Audio-focus loss and
 * backgrounding each record whether they changed audio state, so that only they undo it, and
 * moderator mute changes that arrive meanwhile wait in pendingIsAudioMicMutedAtServer. Subclasses
 * handle orientation and notification margins, and must assign planeViewGroup and
 * notificationContainer before these are used.
 */
package com.calmelio.ctm.android.client;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.calmelio.ctm.android.call.CallError;
import com.calmelio.ctm.android.call.CallState;
import com.calmelio.ctm.android.call.IParticipant;
import com.calmelio.ctm.android.call.VideoCamera;
import com.calmelio.ctm.android.call.events.ParticipantEventListener;
import com.calmelio.ctm.android.client.air_pair.AbstractAirPairController;
import com.calmelio.ctm.android.client.air_pair.IAirPairController;
import com.calmelio.ctm.android.client.air_pair.ui.SearchXTFragment;
import com.calmelio.ctm.android.client.util.AsyncTaskHelper;
import com.calmelio.ctm.android.client.util.CompatibilityHelper;
import com.calmelio.ctm.android.client.util.ErrorHelper;
import com.calmelio.ctm.android.client.util.ModeratorHelper;
import com.calmelio.ctm.android.client.util.NetworkHelper;
import com.calmelio.ctm.android.client.util.NotificationHelper;
import com.calmelio.ctm.android.client.util.NotificationHelper.NotificationIdentifier;
import com.calmelio.ctm.android.client.views.ConferenceView;
import com.calmelio.ctm.android.meeting.IMeeting;
import com.calmelio.ctm.android.meeting.MeetingController;
import com.calmelio.ctm.android.meeting.events.ConnectionEventListener;
import com.calmelio.ctm.util.AudioHandlingHelper;
import com.calmelio.ctm.util.IAudioMeetingContainer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
@SuppressWarnings("deprecation")
public abstract class AbstractMeetingContainer extends Activity implements ConnectionEventListener, ParticipantEventListener, IAudioMeetingContainer, IAirPairController {

	protected MeetingController meetingController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("CUDT", "AbstractMeetingContainer::onCreate()");

		// The controller comes from the application object, so every meeting screen shares one
		// instance and one meeting.
		meetingController = ((MobileApp) getApplication()).getMeetingController();
		meetingController.setActivity(getActivity());
		IMeeting meeting = meetingController.getMeeting();

		// With no meeting, or a call still in the Initialized state, the activity finishes without
		// building its controllers, which is why onDestroy null-checks them and meetingController.
		if (meeting == null || meetingController.getCallState() == CallState.Initialized) {
			meetingController = null;
			finish();
		} else {

			settings = getSharedPreferences(getApplicationInfo().packageName, Context.MODE_PRIVATE);

			// In presentation-only mode the join-muted flag stays false; otherwise it is true if
			// either the meeting or the user preference asks for it, e.g. meeting false and
			// preference true gives true.
			if (! settings.getBoolean("presentationOnly", false)) { isJoiningWithMicMuted = meeting.muteMicOnJoin() || settings.getBoolean("muteMicrophoneOnJoin", false); }
			bPrefs_AutoMuteMicInBkGnd = settings.getBoolean("autoMuteMicInBkGnd", false);

			meetingController.addConnectionEventListener(this);
			meetingController.addParticipantEventListener(this);

			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			airPairController = createAirPairController(this, meetingController);
			kodController = new KoDController(this, meetingController);
			audioHandlingHelper  = meetingController.getAudioHandlingHelper();
			// The meeting already exists, so the connected handling runs directly here: it makes
			// the active network preferred and informs the audio helper.
			onConnected();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Before onResume the change is not applied here; onResume reads the current orientation
		// itself.
		if (isResumed) {
			setOrientation(newConfig.orientation);
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onStart() {
		super.onStart();
		planeViewGroup.onStart();
		airPairController.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isResumed = true;
		setOrientation(getResources().getConfiguration().orientation);
		// The join-muted notice is posted on every resume while the flag holds;
		// onPrepareOptionsMenu clears the flag.
		if (isJoiningWithMicMuted) {
			if (settings.getBoolean("notifyMicMutedOnJoin", true)) {
				NotificationHelper.postNotification(this, NotificationIdentifier.MIC_MUTED_ON_JOIN);
				onNotificationShown();
			}
		}
	}

	@Override
	protected void onPause() {
		isResumed = false;
		super.onPause();
	}

	@Override
	protected void onStop() {
		planeViewGroup.onStop();

		// A finishing activity clears all notifications; otherwise it is going to the background,
		// so a background notice carrying the meeting ID (empty if the meeting is gone) is posted
		// and audio and camera are released.
		if (isFinishing()) {
			NotificationHelper.cancelAllNotifications(this);
		}
		else {
			IMeeting meeting = meetingController.getMeeting();
			String meetingID = meeting != null ? meeting.getMeetingID() : "";
			NotificationHelper.postNotification(this, NotificationIdentifier.MOVING_TO_BACKGROUND, meetingID);
			onMovedToBackground();
		}

		airPairController.onStop();
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The mute notifications and the in-app notification container are dropped before state is
		// saved.
		NotificationHelper.cancelNotification(this, NotificationIdentifier.MIC_MUTED_ON_JOIN);
		NotificationHelper.cancelNotification(this, NotificationIdentifier.MIC_MUTED_BY_MODERATOR);
		NotificationHelper.cancelNotification(this, NotificationIdentifier.MIC_UNMUTED_BY_MODERATOR);
		hideNotifications();
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestart() {
		// onRestart only follows onStop, so this undoes what onMovedToBackground did.
		NotificationHelper.cancelNotification(this, NotificationIdentifier.MOVING_TO_BACKGROUND);
		onRestoredFromBackground();
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (airPairController != null) {
			airPairController.onDestroy();
		}
		if (kodController != null) {
			kodController.onDestroy();
		}

		// The meeting is disconnected only when the activity is destroyed without finish() having
		// been called; disconnect() itself falls back to finish() if disconnecting throws.
		if (! this.isFinishing()) {
			disconnect();
		}

		if (meetingController != null) {
			meetingController.removeConnectionEventListener(this);
			meetingController.removeParticipantEventListener(this);
			meetingController = null;
		}
		super.onDestroy();
	}

	protected abstract void setOrientation(int orientation);

	@SuppressLint("NewApi")
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		if (isFinishing()) {
			return true;
		}

		// Presentation-only mode or a connected air-pair hides the item; otherwise a server-side
		// mute shows the locked icon, a pending join mute shows muted, and anything else mirrors
		// the controller's microphone state.
		MenuItem item = menu.findItem(R.id.menu_mute_item);
		if (item != null) {
			if (settings != null && ! settings.getBoolean("presentationOnly", false) && ! getAirPairController().isConnected()) {
				IParticipant local = meetingController.getLocalParticipant();
				if ((local != null) && local.isAudioMutedAtServer()) {
					updateMuteMenuItem(item, true, true);
				}
				else if ( isJoiningWithMicMuted ) {
					updateMuteMenuItem(item, true, false);
				}
				else {
					updateMuteMenuItem(item, meetingController.isMicrophoneMuted(), false);
				}
			} else {
				item.setVisible(false);
			}
		}
		// Cleared after the first menu preparation, so the join mute is shown once and later menus
		// follow the controller.
		isJoiningWithMicMuted = false;

		item = menu.findItem(R.id.menu_stats_item);
		if (item != null) {
			item.setVisible(settings.getBoolean("showCallStatistics", false));
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch ( item.getItemId() ) {
			case R.id.menu_mute_item:
				onMuteClicked(item);
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onConnected() {
		NetworkHelper.setActiveNetworkAsPreferred(this);
		if (audioHandlingHelper != null) { audioHandlingHelper.onConnected(this); }
	}

	@Override
	public void onConnectionRetry(Integer attemptsNumber, Integer maxAttempts) {
	}

	@Override
	public void onDisconnected(CallError error) {
		// Reverses the network preference set in onConnected before closing the screen.
		NetworkHelper.restorePreferredNetwork(this);
		if (audioHandlingHelper != null) { audioHandlingHelper.onDisconnected(error); }
		finish();
	}

	@Override
	public void onParticipantDidEnter(IParticipant participant) {
	}

	@Override
	public void onParticipantDidLeave(IParticipant participant) {
	}

	@Override
	public void onParticipantIsAudioMutedAtServer(IParticipant participant, Boolean isAudioMicMutedAtServer) {
		// Only the local participant matters. If the mic is live, the moderator notice goes out
		// now. If focus loss or backgrounding caused the mute, the first event is held and an
		// opposite later event cancels it, e.g. true then false leaves null and nothing is shown
		// on restore. A mute the user chose produces no notice.
		if (participant.isLocal()) {
			invalidateOptionsMenu();
			if (! meetingController.isMicrophoneMuted()) {
				sendAudioMutedByModeratorNotification(isAudioMicMutedAtServer);
			}
			else if ( bAudioMicMutedByFocusLoss || bAudioMicMutedByMoveToBackground ) {
				if (pendingIsAudioMicMutedAtServer == null) {
					pendingIsAudioMicMutedAtServer = isAudioMicMutedAtServer;
				}
				else if ( isAudioMicMutedAtServer != pendingIsAudioMicMutedAtServer.booleanValue() ) {
					pendingIsAudioMicMutedAtServer = null;
				}
			}
		}
	}

	@Override
	public void onParticipantIsChatCapable(IParticipant participant, Boolean isChatCapable) {
	}
	@Override
	public void onParticipantIsFeccCapable(IParticipant participant, Boolean isFecc) {
	}
	@Override
	public void onParticipantDidSendChatMessage(IParticipant participant, String message, Boolean isPrivate, Date timestamp) {
	}
	@Override
	public void onParticipantIsVideoMutedAtServer(IParticipant participant, Boolean isVideoMutedAtServer) {
	}
	@Override
	public void onParticipantHasContentSrc(IParticipant participant, Boolean hasContentSource) {
	}
	@Override
	public void onParticipantIsSendingContent(IParticipant participant, Boolean isSendingContent) {
	}
	@Override
	public void onParticipantHasAudioSrc(IParticipant participant, Boolean hasAudioSource) {
	}
	@Override
	public void onParticipantHasContentSink(IParticipant participant, Boolean hasContentSink) {
	}
	@Override
	public void onParticipantHasAudioSink(IParticipant participant, Boolean hasAudioSink) {
	}
	@Override
	public void onParticipantHasVideoSrc(IParticipant participant, Boolean hasVideoSource) {
		if (participant.isLocal()) {
			// The menu refresh runs 100 ms later on this thread's looper, and any error it throws
			// is ignored.
			Handler handler = new Handler(); 
	    	final Activity activity = this;
		    handler.postDelayed(new Runnable() { 
		    	public void run() {
					try {
						CompatibilityHelper.invalidateOptionsMenu(activity);
					}
					catch ( Throwable ignore) {
					}
		    	} 
		    }, 100); 
		}
	}
	@Override
	public void onParticipantIsModerating(IParticipant participant, Boolean isRunningTheMeeting) {
	}
	@Override
	public void onParticipantIsSendingVideo(IParticipant participant, Boolean isSendingVideo) {
	}
	@Override
	public void onParticipantIsSendingAudio(IParticipant participant, Boolean isSendingAudio) {
	}
	@Override
	public void onParticipantIsReceivingAudio(IParticipant participant, Boolean isReceivingAudio) {
	}
	@Override
	public void onParticipantHasVideoSink(IParticipant participant, Boolean hasVideoSink) {
	}
	@Override
	public void onParticipantIsReceivingVideo(IParticipant participant, Boolean isReceivingVideo) {
	}
	@Override
	public void onParticipantIsReceivingContent(IParticipant participant, Boolean isReceivingContent) {
	}
	@Override
	public void onParticipantIsPresenting(IParticipant participant, Boolean isPresenting) {
	}
	@Override
	public void onParticipantIsLecturing(IParticipant participant, Boolean isLecturing) {
	}
	@Override
	public void onParticipantIsSpeaking(IParticipant participant, Boolean isSpeaking) {
	}
	@Override
	public void onParticipantIsRequesting(IParticipant participant, Boolean isRequesting) {
	}

	/**
	 * When the notification container is visible, it is animated to the margin that matches the
	 * new action-bar state.
	 */
	public void adjustActionBarVisibility(boolean showActionBar) {
		if (actionBar != null) {
			if ( showActionBar ) {
				actionBar.show();
			}
			else {
				actionBar.hide();
			}

			if ( notificationContainer.isShown() ) {
				adjustNotificationContainerMargins(showActionBar, true);
			}
		}
	}
	
	protected abstract int getNotificationContainerMargin(boolean showActionBar);

	protected abstract void onNotificationShown();

	protected void disconnect() {
		try {
			meetingController.disconnect();
		} catch (Exception e) {
			Log.i("AbstractMeetingContainer", "Error while disconnecting from the meeting", e);
			finish();
		}
	}

	protected ConferenceView getPlaneViewGroup() {
		return planeViewGroup;
	}

	/**
	 * Returns true only if a visible notification was actually removed.
	 */
	protected boolean hideNotifications() {
		if ( notificationContainer.isShown() ) {
			CompatibilityHelper.removeFragment(this, "NotificationFragment");
			notificationContainer.setVisibility( View.GONE );
			return true;
		}
		return false;
	}

	protected void onMuteClicked(MenuItem item) {
		// The checked state is the inverse of the mute state (see updateMuteMenuItem): checked
		// means the mic is live, so this click mutes it.
		boolean isMuteChecked = item.isChecked();
		
		if (isMuteChecked) {
			audioHandlingHelper.logAudioModesAndStreamTypes("AbstractMeetingContainer::onMuteClicked");
			meetingController.muteMicrophone();
			// Passes true, so the item now shows the muted state.
			this.updateMuteMenuItem(item, isMuteChecked, false);
		}
		else {
			IParticipant local = meetingController.getLocalParticipant();
			// A server-side mute can only be lifted through the moderator path. The notice that
			// this user's own unmute would otherwise trigger is suppressed, and suppression is
			// lifted again if the unmute fails or is canceled.
			if ( (local != null) && local.isAudioMutedAtServer() ) {
				NotificationHelper.suppressNextNotification(NotificationIdentifier.MIC_UNMUTED_BY_MODERATOR, true);
				final String cuid = local.getCUID();
				final Activity activity = this;
				ModeratorHelper.ensureModerator(this, meetingController, new ModeratorHelper.ModeratorPermissionListener() {
					@Override
					public void onModeratorActionAllowed() {
						(new AsyncTaskHelper.ManagedTask<Void, Void, Throwable>(this) {
	
							@Override
							protected Throwable doTaskInBackground(Void... params) {
								// The server unmute runs off the UI thread and returns any
								// Throwable instead of throwing it, so onResult can report it on
								// the UI thread.
								try {
									meetingController.unmuteParticipant(cuid);
									return null;
								} catch (Throwable t) {
									return t;
								}
							}
	
							@Override
							protected void onResult(Throwable result) {
								if (result == null) {
									// Only after the server has unmuted is the local mic unmuted;
									// the menu is then rebuilt rather than edited in place.
									meetingController.unmuteMicrophone();
									invalidateOptionsMenu();
								}
								else {
									NotificationHelper.suppressNextNotification(NotificationIdentifier.MIC_UNMUTED_BY_MODERATOR, false);
									Log.e("MeetingTabContainer", "Error while unmuting participant's audio", result);
									ErrorHelper.showError(activity, result);
								}
							}
	
						}).execute();
					}
					
					@Override
					public void onModeratorActionCanceled() {
						NotificationHelper.suppressNextNotification(NotificationIdentifier.MIC_UNMUTED_BY_MODERATOR, false);
						ErrorHelper.showError(activity,
								R.string.str_Audio_YouHaveBeenMutedByTheModerator,
								R.string.str_Audio_PleaseWaitForTheModeratorToUnmuteYou, null, null);
					}
				});
			}
			else {
				// Passes false, so the item now shows the unmuted state.
				meetingController.unmuteMicrophone();
				this.updateMuteMenuItem(item, isMuteChecked, false);
			}
		}
	}

	protected void updateMuteMenuItem(MenuItem item, boolean bMutedAtClient, boolean bMutedAtServer) {
		// The final checked state is always the opposite of bMutedAtClient, which onMuteClicked
		// relies on to pick its action.
		if (bMutedAtClient) {
			item.setChecked(true);
			item.setTitle(R.string.str_unmute);
			if ( bMutedAtServer ) {
				item.setIcon(R.drawable.ic_menu_mic_muted_locked);
			}
			else {
				item.setIcon(R.drawable.ic_menu_mic_muted);
			}
			item.setChecked(false);
		}
		else {
			item.setChecked(false);
			item.setTitle(R.string.str_mute);
			item.setIcon(R.drawable.ic_menu_mic);
			item.setChecked(true);

			// Unmuting makes the join-muted notice obsolete.
			NotificationHelper.cancelNotification(this, NotificationIdentifier.MIC_MUTED_ON_JOIN);
		}
	}

	protected void adjustNotificationContainerMargins(boolean showActionBar, boolean animate) {
		final int topMargin = getNotificationContainerMargin(showActionBar);

		if (animate) {
			// Delta is the target minus the current margin; e.g. current 0 and target 48 moves the
			// container down 48 px over 150 ms, while upward moves take 250 ms. The layout
			// parameter itself is updated only when the animation ends.
			int delta = topMargin - ((RelativeLayout.LayoutParams) notificationContainer.getLayoutParams()).topMargin;
			if (delta != 0) {
				final TranslateAnimation animation = new TranslateAnimation(0, 0, 0, delta);
				animation.setDuration(delta < 0 ? 250 : 150);
				animation.setFillEnabled(true);
				animation.setAnimationListener(new Animation.AnimationListener() {
	
					@Override
					public void onAnimationStart(Animation animation) {
	
					}
	
					@Override
					public void onAnimationRepeat(Animation animation) {
	
					}
	
					@Override
					public void onAnimationEnd(Animation animation) {
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) notificationContainer.getLayoutParams();
						lp.topMargin = topMargin;
						notificationContainer.setLayoutParams(lp);
					}
				});
	
				notificationContainer.startAnimation(animation);
			}
		}
		else {
			// The non-animated path sets the margin directly and skips relayout when it already
			// matches.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) notificationContainer.getLayoutParams();
			if (lp.topMargin != topMargin) {
				lp.topMargin = topMargin;
				notificationContainer.setLayoutParams(lp);
			}
		}
	}

	///////////////////////
	////// Handle AirPair
	@Override
	public AbstractAirPairController getAirPairController() {
		return airPairController;
	}

	protected AbstractAirPairController createAirPairController(Activity activity, MeetingController meetingController) {
		// The anonymous controller records every dialog fragment it shows, so hideFragments can
		// dismiss them all.
		return new AbstractAirPairController(activity, meetingController) {

			private List<String> airPairDialogsList = new ArrayList<String>();

			@Override
			public void showFragment(String fragmentName) {
				// The short name is qualified with SearchXTFragment's package, and hideFragments
				// looks fragments up by this same string as their tag.
				fragmentName = SearchXTFragment.class.getPackage().getName() + "." + fragmentName;
				airPairDialogsList.add(fragmentName);
				CompatibilityHelper.showFragment(activity, fragmentName, null);
			}

			@Override
			public void hideFragments() {
				FragmentManager manager = activity.getFragmentManager();
				// Dismisses the newest first and skips names with no live fragment; every fragment
				// found is cast to DialogFragment, and the list is emptied afterwards.
				for (int i = airPairDialogsList.size() - 1; i >= 0; i--) {
					Fragment fragment = manager.findFragmentByTag(airPairDialogsList.get(i));
					if (fragment != null) {
						((DialogFragment) fragment).dismiss();
					}
				}
				airPairDialogsList.clear();
			}
		};

	}

	///////////////////////
	////// Activity context

	public Activity getActivity() {
		return this;
	}

	/**
	 * Set in onCreate and cleared by the first onPrepareOptionsMenu.
	 */
	private boolean isJoiningWithMicMuted;
	private boolean bPrefs_AutoMuteMicInBkGnd;
	/**
	 * True when the mic was live at focus loss; the source was then disengaged rather than muted,
	 * and focus gain re-engages it.
	 */
	private boolean bAudioMicMutedByFocusLoss;
	private boolean bAudioSpeakerMutedByFocusLoss;
	/**
	 * True only if backgrounding itself muted the mic, so a restore never unmutes a mic the user
	 * had muted.
	 */
	private boolean bAudioMicMutedByMoveToBackground;

	private AbstractAirPairController airPairController;

	private KoDController kodController;
	protected int orientation = Configuration.ORIENTATION_UNDEFINED;
	protected ActionBar actionBar;
	AudioHandlingHelper audioHandlingHelper;
 
	private void onMovedToBackground() {
		if (bPrefs_AutoMuteMicInBkGnd) {
			// E.g. with auto-mute on and the mic live, it is muted and the flag set; an already
			// muted mic leaves the flag false.
			bAudioMicMutedByMoveToBackground = ! meetingController.isMicrophoneMuted();
			if(bAudioMicMutedByMoveToBackground)
				meetingController.muteMicrophone();
		}
		// The current camera is remembered and released, and the restore reselects it.
		selectCameraOnRestore = meetingController.selectedVideoCamera();
		if (selectCameraOnRestore != null) {
			meetingController.useVideoCamera(null);
		}
	}

	private void onRestoredFromBackground() {
		if (bAudioMicMutedByMoveToBackground) {
			meetingController.unmuteMicrophone();
			bAudioMicMutedByMoveToBackground = false;
			// Moderator changes held while muted are delivered once the mic is live again.
			if ( pendingIsAudioMicMutedAtServer != null ) {
				CompatibilityHelper.invalidateOptionsMenu(this);
				sendAudioMutedByModeratorNotification(pendingIsAudioMicMutedAtServer);
				pendingIsAudioMicMutedAtServer = null;
			}
		}
		if (selectCameraOnRestore != null) {
			meetingController.useVideoCamera(selectCameraOnRestore);
			selectCameraOnRestore = null;
		}
	}

	private void sendAudioMutedByModeratorNotification(boolean bMuted) {
		// The margin is set without animation before the notice appears. Each notice cancels its
		// opposite and is gated by a preference that defaults to true.
		adjustNotificationContainerMargins(actionBar != null && actionBar.isShowing(), false);

		if ( bMuted ) {
			if (settings.getBoolean("notifyMicMutedByModerator", true)) {
				NotificationHelper.cancelNotification(this, NotificationIdentifier.MIC_UNMUTED_BY_MODERATOR);
				NotificationHelper.postNotification(this, NotificationIdentifier.MIC_MUTED_BY_MODERATOR);
				onNotificationShown();
			}
		}
		else if (settings.getBoolean("notifyMicUnmutedByModerator", true)) {
			NotificationHelper.cancelNotification(this, NotificationIdentifier.MIC_MUTED_BY_MODERATOR);
			NotificationHelper.postNotification(this, NotificationIdentifier.MIC_UNMUTED_BY_MODERATOR);
			onNotificationShown();
		}
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void onAudioFocusLost() {
		// Records whether the mic was live, then disengages the audio source regardless of its
		// state.
		bAudioMicMutedByFocusLoss = ! meetingController.isMicrophoneMuted();
		Log.i("CUDT", "AbstractMeetingContainer::OnAudioFocusLost() bAudioMicMutedByFocusLoss=[" + bAudioMicMutedByFocusLoss + "]");
		meetingController.setAudioSrcDisengaged(true);
		
		// The speaker is muted only if it was audible, and the flag records that so focus gain
		// unmutes only what was muted here.
		bAudioSpeakerMutedByFocusLoss = ! meetingController.isSpeakerMuted();
		Log.i("CUDT", "AbstractMeetingContainer::OnAudioFocusLost() bAudioSpeakerMutedByFocusLoss=[" + this.bAudioSpeakerMutedByFocusLoss + "]");
		if(bAudioSpeakerMutedByFocusLoss)
			meetingController.muteSpeaker(true);
	}

	@Override
	public void onAudioFocusGained() {
		Log.i("CUDT", "AbstractMeetingContainer::onAudioFocusGained() bAudioMicMutedByFocusLoss=[" + bAudioMicMutedByFocusLoss + "]");
		meetingController.setAudioSrcDisengaged(false);
		if (bAudioMicMutedByFocusLoss) {
			bAudioMicMutedByFocusLoss = false;
			// A moderator change held during the focus loss is delivered now.
			if ( pendingIsAudioMicMutedAtServer != null ) {
				CompatibilityHelper.invalidateOptionsMenu(this);
				sendAudioMutedByModeratorNotification(pendingIsAudioMicMutedAtServer);
				pendingIsAudioMicMutedAtServer = null;
			}
		}

		if ( bAudioSpeakerMutedByFocusLoss ) {
			Log.i("CUDT", "AbstractMeetingContainer::onAudioFocusGained() bAudioSpeakerMutedByFocusLoss=[" + bAudioSpeakerMutedByFocusLoss + "]");
			meetingController.muteSpeaker(false);
			bAudioSpeakerMutedByFocusLoss = false;
			// Audio output is refreshed after the speaker is unmuted.
			audioHandlingHelper.updateAudioOutput();
		}
	}

	/**
	 * The camera in use at backgrounding, or null if there was none or it has been restored.
	 */
	private VideoCamera selectCameraOnRestore;
	/**
	 * Null means no held moderator change; otherwise it holds the latest server mute state to
	 * report.
	 */
	private Boolean pendingIsAudioMicMutedAtServer;
	private boolean isResumed;
	protected SharedPreferences settings;
	protected RelativeLayout notificationContainer;
	protected ConferenceView planeViewGroup;

}
