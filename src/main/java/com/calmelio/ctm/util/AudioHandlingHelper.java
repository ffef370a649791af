/*
 * Drives the device audio setup through a call's lifecycle for a meeting container. onConnecting
 * requests audio focus on the preferred stream, applies the preferred AudioManager mode and points
 * the activity's volume keys at the preferred volume stream. onConnected refreshes the container
 * and context, reapplies the volume stream and registers a headset-plug receiver. onDisconnected
 * unregisters that receiver and abandons focus. Preference values come from AudioPrefsHelper, with
 * fixed fallbacks when no helper exists, and the context is a static field shared by every
 * instance and by the static setAudioManagerHardwareMode.
 */
package com.calmelio.ctm.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaRecorder.AudioSource;
import android.util.Log;

import com.calmelio.ctm.android.call.CallError;

@TargetApi(11)
public class AudioHandlingHelper
		implements AudioManager.OnAudioFocusChangeListener
{
	/**
	 * Created in onConnected and unregistered in onDisconnected; it stays null until onConnected
	 * runs with a context.
	 */
	private BroadcastReceiver _headsetListener;

	/**
	 * Static, so assigning it from one instance changes the context seen by every instance and by
	 * setAudioManagerHardwareMode.
	 */
	private static Context _context;
	/**
	 * Written only by the headset receiver; it is false until a plug event arrives, and false
	 * means speaker output in updateAudioOutput.
	 */
	private boolean _bHeadsetPluggedIn = false;
	/**
	 * Null when the container had no context at construction, and each getPrefs helper then
	 * returns its fixed fallback; onConnected does not rebuild it when it replaces the context.
	 */
	AudioPrefsHelper _audioPrefsHelper;
	IAudioMeetingContainer _audioMeetingContainer = null;
	/**
	 * True from the focus request in onConnecting until abandonAudioFocus in onDisconnected;
	 * onAudioFocusChange ignores events while it is false.
	 */
	private boolean isSubscribedForAudioFocus;

	public AudioHandlingHelper(IAudioMeetingContainer container)
	{
		Log.i("CUDT", "AudioHandlingHelper() audiostate");
		_audioMeetingContainer = container;
		// Overwrites the shared static context, including for any other live instance.
		_context = _audioMeetingContainer.getContext();
		if (_context != null) {
			_audioPrefsHelper = AudioPrefsHelper.getAudioPrefsHelper(_context);
		}
		else{
			Log.e("CUDT", "AudioHandlingHelper() audiostate _context is null");
		}
	}

	// ***********************************************************************************
	// AudioManager related helper calls
	// ***********************************************************************************

	public final static void setAudioManagerHardwareMode(Context context, AudioManager audioManager)
	{
		// set new audio mode to the device
		Log.i("CUDT", "AudioHandlingHelper::setAudioManagerHardwareMode() audiostate context[" + context + "]");
		// Fills the shared context only when it is still null, so a context already held by an
		// instance wins over the argument.
		if(_context == null){
			_context = context;
		}
		// getAudioPrefsHelper returns null for a null context, so with both _context and the
		// argument null the getAudioManagerMode call below throws NullPointerException.
		AudioPrefsHelper audioPrefsHelper = AudioPrefsHelper.getAudioPrefsHelper(_context);
		if(audioManager != null) {
			// Reads the stored mode name, e.g. the default MODE_NORMAL, converts it to the
			// matching AudioManager constant and passes it to setMode.
			int devMode = audioPrefsHelper.getAudioManagerMode();
			Log.i("CUDT", "AudioHandlingHelper::setAudioManagerHardwareMode() audiostate calling AudioManager.setMode("+ getAudioManagerModeName(devMode) + ")");
			audioManager.setMode(devMode);
		}
		else{
			Log.e("CUDT", "AudioHandlingHelper::setAudioManagerMode() audioManager is null");
		}
	}//setAudioManagerHardwareMode()

	public void onConnecting()
	{
		Log.i("CUDT", "AudioHandlingHelper::onConnecting audiostate");

		// obtain the AudioManager instance from the global System group
		if(_context != null) {

			// Dump AudioPrefsHelper for debugging audio prefs
			if(_audioPrefsHelper != null) {
				_audioPrefsHelper.logAudioPrefs();
			}

			AudioManager audioManager = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);
			if(audioManager != null) {
				Log.i("CUDT", "onConnecting audiostate bMusicActive[" + audioManager.isMusicActive() + "]");

				logAudioModesAndStreamTypes("onConnecting");

				Log.i("CUDT", "audiostate calling audioManager.requestAudioFocus(this(AbstractMeetingContainer)) AudioManagerStream[" + getAudioStreamTypeName(getPrefsAudioManagerStream())+ "]");
				// OnAudioFocusChangeListener is 'this'

				int iReturnCode = audioManager.requestAudioFocus(this, getPrefsAudioManagerStream(), AudioManager.AUDIOFOCUS_GAIN);
				// Set even when the request fails, so focus callbacks are still forwarded to the
				// container until onDisconnected.
				isSubscribedForAudioFocus = true;
				if (iReturnCode == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
					Log.e("CUDT", "audioManager.requestAudioFocus() failed, iReturnCode=" + iReturnCode);
				}

				// The hardware mode is applied after the focus request and uses the shared
				// context.
				setAudioManagerHardwareMode(_context, audioManager);

				logAudioModesAndStreamTypes("onConnecting");
			}

			// Stream Volume controls stream
			Activity activity = _audioMeetingContainer.getActivity();
			if (activity != null) {
				int prevStream = activity.getVolumeControlStream();
				// Routes the hardware volume keys to the preferred volume stream: STREAM_MUSIC
				// when the preference is unset, or STREAM_VOICE_CALL when there is no helper.
				activity.setVolumeControlStream(getPrefsAudioVolumeStream());
				int newStream = activity.getVolumeControlStream();
				Log.i("CUDT", "AudioHandlingHelper::onConnecting() audiostate setVolumeControlStream[" + newStream + "|" + getAudioStreamTypeName(newStream) + "], was [" + prevStream + "|" + getAudioStreamTypeName(prevStream) + "]");
			}
			else{
				Log.e("CUDT", getClass().getName() + " activity is null");
			}
		}
		else {
			Log.e("CUDT", getClass().getName() + " _context is null");
		}
	}//onConnecting()

	public void onConnected(IAudioMeetingContainer container)
	{
		Log.i("CUDT", "AudioHandlingHelper::onConnected audiostate");

		// A null container keeps the previous container and context.
		if(container != null) {
			_audioMeetingContainer = container;
			_context = _audioMeetingContainer.getContext();
		}

		// The headset receiver is registered only inside this branch, so without a context
		// onDisconnected has no receiver to unregister.
		if(_context != null) {
			// Dump AudioPrefsHelper for debugging audio prefs
			if(_audioPrefsHelper != null) {
				_audioPrefsHelper.logAudioPrefs();
			}

			AudioManager audioManager = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);
			if(audioManager != null) {
				Log.i("CUDT", "onConnected audiostate bMusicActive[" + audioManager.isMusicActive() + "]");
				logAudioModesAndStreamTypes("onConnected");

				Activity activity = _audioMeetingContainer.getActivity();
				if (activity != null) {
					int prevStream = activity.getVolumeControlStream();
					activity.setVolumeControlStream(getPrefsAudioVolumeStream());
					int newStream = activity.getVolumeControlStream();
					Log.i("CUDT", "AudioHandlingHelper::onConnected() audiostate setVolumeControlStream[" + newStream + "|" + getAudioStreamTypeName(newStream) + "], was [" + prevStream + "|" + getAudioStreamTypeName(prevStream) + "]");
				}
				else{
					Log.e("CUDT", getClass().getName() + " activity is null");
				}

				logAudioModesAndStreamTypes("onConnected");

			}//if audioManager

			// start monitoring headset state (detect when plugged in or plugged out)
			createHeadsetListener();

		}//if context
	}//onConnected()

	/**
	 * Stops the headset listener and abandons focus; like the other lifecycle methods, it reads the
	 * activity only when the container has one.
	 */
	public void onDisconnected(CallError error)
	{
		Log.i("CUDT", "AudioHandlingHelper::onDisconnected() audiostate");
		logAudioModesAndStreamTypes("onDisconnected");
		Activity activity = _audioMeetingContainer.getActivity();
		if (activity != null) {
			Log.i("CUDT", "AudioHandlingHelper::onDisconnected() audiostate VolumeControlStream type[" + activity.getVolumeControlStream() + "]");
		}

		//  stop monitoring headset state
		stopHeadsetListener();

		// obtain the AudioManager instance from the global System group
		if(_context != null) {
			// Focus is abandoned only when a context exists; otherwise isSubscribedForAudioFocus
			// stays true and focus events keep reaching the container.
			AudioManager audioManager = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);
			if(audioManager != null) {
				Log.v("CUDT", "calling audioManager.abandonAudioFocus(this(AbstractMeetingContainer)), getMode[" + audioManager.getMode()+ "]");
				// OnAudioFocusChangeListener is 'this'
				int iReturnCode = audioManager.abandonAudioFocus(this);
				// Cleared whatever the return code is, so any later focus callback is ignored.
				isSubscribedForAudioFocus = false;
				if (iReturnCode == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
					Log.e("CUDT", "audioManager.abandonAudioFocus() failed, audiostate iReturnCode=" + iReturnCode);
				}

			}
		}
		else{
			Log.e("CUDT", "AudioHandlingHelper::onDisconnected() audiostate _context is null");
		}

	}//onDisconnected()

	@Override
	public void onAudioFocusChange(int focusChange) {
		Log.i("CUDT", "AbstractMeetingContainer::onAudioFocusChange(" + getFocusChangeName(focusChange) +" | " + focusChange + ")");
		// Events that arrive before onConnecting or after onDisconnected are dropped here.
		if(isSubscribedForAudioFocus == true) {
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				_audioMeetingContainer.onAudioFocusGained();
				break;
			// Permanent loss is only logged; the container is not notified, unlike the transient
			// losses below.
			case AudioManager.AUDIOFOCUS_LOSS:
				Log.i("CUDT", "AbstractMeetingContainer::onAudioFocusChange() - FOCUS LOST No more focus change events");
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			// A ducking loss is treated like a full transient loss, so the container gets
			// onAudioFocusLost in both cases.
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				_audioMeetingContainer.onAudioFocusLost();
				break;
			// Transient gains are ignored; only AUDIOFOCUS_GAIN calls onAudioFocusGained.
			case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
			case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
			default:
				break;
			}
		}   
	}
	//=====================================================================
	// HeadsetListener helpers
	//=====================================================================
	private void createHeadsetListener()
	{
		// Each call builds a new receiver and replaces the field, so stopHeadsetListener
		// unregisters only the latest one.
		_headsetListener = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();

				// compareTo returning 0 means the action equals ACTION_HEADSET_PLUG; other actions
				// are ignored.
				if(action.compareTo(Intent.ACTION_HEADSET_PLUG) == 0)
				{
					// The state extra is 1 when a headset is plugged in; a missing extra reads as
					// 0, which counts as unplugged. Because ACTION_HEADSET_PLUG is a sticky
					// broadcast, the current state arrives soon after registration and sets the
					// initial routing.
					_bHeadsetPluggedIn = (intent.getIntExtra("state", 0) == 1);
					Log.i("CUDT", "AudioHandlingHelper::createHeadsetListener() HeadsetListener ACTION_HEADSET_PLUG state[" + _bHeadsetPluggedIn + "]");
					updateAudioOutput();
				}
			}//onReceive()
		};//BroadcastReceiver

		IntentFilter receiverFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		Log.i("CUDT", "HeadsetListener with receiverFilter for Intent.ACTION_HEADSET_PLUG - starting");
		if(_context != null) {
			_context.registerReceiver(_headsetListener, receiverFilter);
		}
		else {
			Log.e("CUDT", "AudioHandlingHelper::createHeadsetListener() _context is null");
		}

	}//createHeadsetListener()

	private void stopHeadsetListener()
	{
		Log.i("CUDT", "HeadsetListener with receiverFilter for Intent.ACTION_HEADSET_PLUG - stopping");
		// Without onConnected no listener was registered.
		if(_context != null && _headsetListener != null) {
			_context.unregisterReceiver(_headsetListener);
		}
	}//stopHeadsetListener()

	//////////////////////////////////////////////////////////////
	// called to route audio output to the speaker or the headset
	// used on a detected headset plug in/out event
	//////////////////////////////////////////////////////////////
	public void updateAudioOutput()
	{
		if(_context != null) {
			AudioManager audioManager = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);
			if (audioManager != null) {
				int audioSysMode = audioManager.getMode();
				// Output goes to the speaker when no headset is present: unplugged leads to
				// setSpeakerphoneOn(true), while plugged turns the speaker off so audio plays
				// through the headset.
				boolean useSpeaker = !_bHeadsetPluggedIn;

				audioManager.setSpeakerphoneOn(useSpeaker);

				Log.i("CUDT", "AudioHandlingHelper::updateAudioOutput() audiostate audioManager.getMode[" + audioSysMode + getAudioManagerModeName(audioSysMode) + "], useSpeaker[" + useSpeaker + "]");
			}
		}
	}//updateAudioOutput()

	//=====================================================================
	//=====================================================================
	public void logAudioModesAndStreamTypes(String logLabel)
	{
		if(_context != null) {
			AudioManager audioManager = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);
			if(audioManager != null) {
				int audioSource = getPrefsAudioSource();

				Activity activity = _audioMeetingContainer.getActivity();
				// Nothing is logged without an activity, because the log line needs the
				// volume-control stream.
				if(activity != null) {
					int volumeControlStream = activity.getVolumeControlStream();

					int audMgrMode = audioManager.getMode();
					int audMgrStream = getPrefsAudioManagerStream();
					Log.i("CUDT",
							logLabel + " audiostate log audMgrMode[" + audMgrMode + "|" + getAudioManagerModeName(audMgrMode) +
							"], audioSource[" + audioSource + "|" + getAudioSourceName(audioSource) +
							"], VolumeControlStream[" + volumeControlStream + "|" + getAudioStreamTypeName(volumeControlStream) +
							"], audMgrStream[" + audMgrStream + "|" + getAudioStreamTypeName(audMgrStream) +
					"]");
				}
				else{
					Log.e("CUDT", "logAudioModesAndStreamTypes() activity is null");
				}
			}
		}
		else {
			Log.e("CUDT", "logAudioModesAndStreamTypes() _context is null");
		}
	}

	//=====================================================================
	// preference value helpers
	//=====================================================================
	
	// these helpers retrieve values through the AudioPrefsHelper
	// and fall back to a fixed value when no helper is available

	// get audiosource value from preferences
	private final int getPrefsAudioSource()
	{
		// The AudioSource.DEFAULT fallback differs from the preference default VOICE_COMMUNICATION
		// that applies when a helper exists.
		int retval =  AudioSource.DEFAULT;

		if( _audioPrefsHelper != null) {
			retval =  _audioPrefsHelper.getAudioSource();
		}

		return retval;
	}

	// get audiomanager stream value from preferences
	private final int getPrefsAudioManagerStream()
	{
		// This fallback is used only when there is no helper; with a helper, an unset preference
		// also resolves to STREAM_VOICE_CALL.
		int retval =  AudioPrefsHelper.AudioStreamTypeValues.STREAM_VOICE_CALL.getValue();

		if( _audioPrefsHelper != null) {
			retval =  _audioPrefsHelper.getAudioManagerStream();
		}

		return retval;
	}

	// get volume stream value from preferences
	private final int getPrefsAudioVolumeStream()
	{
		// Falls back to STREAM_VOICE_CALL, whereas a helper with no stored value yields
		// STREAM_MUSIC.
		int retval =  AudioPrefsHelper.AudioStreamTypeValues.STREAM_VOICE_CALL.getValue();

		if( 	_audioPrefsHelper != null) {
			retval =  _audioPrefsHelper.getAudioVolumeStream();
		}

		return retval;
	}

	// get AudioManager Hardware Mode from preferences
	private final int getPrefsAudioManagerHardwareMode()
	{
		// Falls back to MODE_NORMAL, which matches the preference default.
		int retval =  AudioPrefsHelper.AudioManagerModeValues.MODE_NORMAL.getValue();

		if( _audioPrefsHelper != null) {
			retval =  _audioPrefsHelper.getAudioManagerMode();
		}

		return retval;
	}

	// enum to string helpers
	public static final String getAudioManagerModeName( int iMode )
	{
		// Maps mode constants to names for logging; any value not listed yields unknown.
		switch( iMode )
		{
		case AudioManager.MODE_CURRENT:
			return "MODE_CURRENT";
		case AudioManager.MODE_INVALID:
			return "MODE_INVALID";
		case AudioManager.MODE_NORMAL:
			return "MODE_NORMAL";
		case AudioManager.MODE_RINGTONE:
			return "MODE_RINGTONE";
		case AudioManager.MODE_IN_CALL:
			return "MODE_IN_CALL";
		case AudioManager.MODE_IN_COMMUNICATION:
			return "MODE_IN_COMMUNICATION";
		default:
			break;
		}

		return "unknown";
	}//getAudioManagerModeName()

	public static final String getAudioSourceName( int iSource )
	{
		// Maps recording-source constants to names for logging; unlisted values yield unknown.
		switch( iSource )
		{
		case AudioSource.CAMCORDER:
			return "CAMCORDER";
		case AudioSource.DEFAULT:
			return "DEFAULT";
		case AudioSource.MIC:
			return "MIC";
		case AudioSource.VOICE_CALL:
			return "VOICE_CALL";
		case AudioSource.VOICE_COMMUNICATION:
			return "VOICE_COMMUNICATION";
		case AudioSource.VOICE_DOWNLINK:
			return "VOICE_DOWNLINK";
		case AudioSource.VOICE_RECOGNITION:
			return "VOICE_RECOGNITION";
		case AudioSource.VOICE_UPLINK:
			return "VOICE_UPLINK";
		default:
			break;
		}

		return "unknown";
	}

	public final static String getAudioStreamTypeName(int streamType)
	{
		// Values outside the listed stream constants give unrecognized.
		String retval = "unrecognized";
		switch( streamType)
		{
		case AudioManager.USE_DEFAULT_STREAM_TYPE:
			retval = "USE_DEFAULT_STREAM_TYPE";
			break;
		case AudioManager.STREAM_ALARM:
			retval = "STREAM_ALARM";
			break;
		case AudioManager.STREAM_DTMF:
			retval = "STREAM_DTMF";
			break;
		case AudioManager.STREAM_MUSIC:
			retval = "STREAM_MUSIC";
			break;
		case AudioManager.STREAM_NOTIFICATION:
			retval = "STREAM_NOTIFICATION";
			break;
		case AudioManager.STREAM_RING:
			retval = "STREAM_RING";
			break;
		case AudioManager.STREAM_SYSTEM:
			retval = "STREAM_SYSTEM";
			break;
		case AudioManager.STREAM_VOICE_CALL:
			retval = "STREAM_VOICE_CALL";
			break;
		default:
			break;
		}
		return retval;
	}//getAudioStreamTypeName()

	// audio focus change type to string
	private String getFocusChangeName(int iChangeType) {
		// Unlisted change types produce an empty name in the log line.
		String retval = "";

		switch( iChangeType )
		{
		case AudioManager.AUDIOFOCUS_GAIN:
			retval = "AUDIOFOCUS_GAIN";
			break;
		case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
			retval = "AUDIOFOCUS_GAIN_TRANSIENT";
			break;
		case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
			retval = "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK";
			break;
		case AudioManager.AUDIOFOCUS_LOSS:
			retval = "AUDIOFOCUS_LOSS";
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			retval = "AUDIOFOCUS_LOSS_TRANSIENT";
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			retval = "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK";
			break;
		default:
			break;
		}

		return retval;
	}
}//AudioHandlingHelper
