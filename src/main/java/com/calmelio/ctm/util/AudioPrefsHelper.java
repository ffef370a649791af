/*
 * Reads audio settings from the app's private SharedPreferences file named after the package and
 * turns stored enum-name strings into Android audio constants through the nested enums.
 * getSharedPreferenceStringValue is the common path: a missing key is filled from PrefsDefaults
 * and written back, so later reads find a stored value. Instances come from getAudioPrefsHelper,
 * which builds one only for a non-null context. logAudioPrefs reads every setting, including
 * meeting-level audio options, and writes the results to the log.
 */
package com.calmelio.ctm.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaRecorder.AudioSource;
import android.util.Log;

import com.calmelio.ctm.android.meeting.MeetingController;

@TargetApi(11)
public class AudioPrefsHelper
{
	/**
	 * Non-null when the helper is built through getAudioPrefsHelper; the package-private
	 * constructor accepts any value.
	 */
	Context _context;
	
	public static AudioPrefsHelper getAudioPrefsHelper(Context context)
	{
		// Returns null for a null context, so callers must check the result before use.
		if(context != null){
			return new AudioPrefsHelper(context);
		}
		else{
			return null;
		}
	}

	AudioPrefsHelper(Context context)
	{
		_context = context;
	}


	// utility routines for program use
	public final int getAudioSource()
	{
		// The stored string must match an AudioSourceValues constant name exactly; e.g.
		// VOICE_COMMUNICATION maps to AudioSource.VOICE_COMMUNICATION, while a name that matches
		// no constant makes valueOf throw IllegalArgumentException.
		String audiosource = getSharedPreferenceStringValue("AudioSource", "VOICE_COMMUNICATION");

		return Enum.valueOf(AudioSourceValues.class, audiosource).getValue();
	}

	public final int getAudioManagerStream()
	{
		String audiomgrstream = getSharedPreferenceStringValue("AudioManagerStream", "STREAM_VOICE_CALL");

		return Enum.valueOf(AudioStreamTypeValues.class, audiomgrstream).getValue();
	}

	public final int getAudioVolumeStream()
	{
		// The default volume stream is STREAM_MUSIC, unlike the AudioManager stream default of
		// STREAM_VOICE_CALL.
		String volumestream = getSharedPreferenceStringValue("AudioVolumeStream", "STREAM_MUSIC");

		return Enum.valueOf(AudioStreamTypeValues.class, volumestream).getValue();
	}
	
	public final int getAudioManagerMode()
	{
		String devicemode = getSharedPreferenceStringValue("AudioManagerMode", "MODE_NORMAL");

		return Enum.valueOf(AudioManagerModeValues.class, devicemode).getValue();
	}

	// routines for gathering audio effects 
	public final boolean getAndroid_AGC()
	{
		boolean retval = false;
		SharedPreferences prefs = getSharedPreferences();
		
		if( prefs != null ) {
			// An absent key and missing preferences both give false.
			retval = prefs.getBoolean("androidAudioEffectAGC", false);
		}
		
		return retval;
	}
	
	public final boolean getAndroid_AEC()
	{
		boolean retval = false;
		SharedPreferences prefs = getSharedPreferences();

		if( prefs != null ) {
			retval = prefs.getBoolean("androidAudioEffectAEC", false);
		}

		return retval;
	}
	
	public final boolean getAndroid_NS()
	{
		boolean retval = false;
		SharedPreferences prefs = getSharedPreferences();

		if( prefs != null ) {
			retval = prefs.getBoolean("androidAudioEffectNS", false);
		}

		return retval;
	}

	// Helper routine for getting preference strings; a missing value is
	// filled in from the defaults and written back to the preferences
	// NOTE: must include a default string value (eg, "MODE_NORMAL")

	public final String getSharedPreferenceStringValue(String key, String defaultString)
	{
		String retval = "";
		
		SharedPreferences prefs = getSharedPreferences();

		if( prefs != null ) {
			
			// The sentinel default separates a missing key from a stored value; e.g. an absent
			// AudioManagerMode takes PrefsDefaults' value for that key and the given default,
			// which is then committed so later reads skip this branch.
			retval = prefs.getString(key, "REPLACE_WITH_DEFAULT_VALUE");
	
			if( retval.equals("REPLACE_WITH_DEFAULT_VALUE") ){
	
				retval = PrefsDefaults.getDefaultString(key, defaultString);
	
	            SharedPreferences.Editor spe = prefs.edit();
				spe.putString(key, retval);
				// commit writes synchronously on the calling thread, and its boolean result is not
				// checked.
				spe.commit();
			}		
		}		

		return retval;		
	}

	public final boolean getSharedPreferenceBooleanValue(String key, boolean defaultbool)
	{
		// Booleans go through the string path, so the key must hold text; a key written with
		// putBoolean would make getString throw ClassCastException.
		String defaultstring = defaultbool ? "true" : "false";
		String bBool = getSharedPreferenceStringValue(key, defaultstring);
		
		// The comparison ignores case, so TRUE and True also count as true; any other text gives
		// false.
		return( bBool.equalsIgnoreCase("true") ? true : false );
	}

	// helper method to get to current shared preferences
	private final SharedPreferences getSharedPreferences()
	{
		SharedPreferences prefs = null;
		
        if(_context != null){
            // Uses a private-mode file named after the package rather than the file behind
            // getDefaultSharedPreferences.
            prefs = _context.getSharedPreferences(_context.getPackageName(), Context.MODE_PRIVATE);
        }
            
        return prefs;
	}
	
	public void logAudioPrefs()
	{
		if(_context != null){
			String sLogAudPrefsHelper = "";
			SharedPreferences prefs = getSharedPreferences();
			if(prefs != null) {
				// log meeting params
				boolean webRtcAGC = prefs.getBoolean("enableAudioAGC", true);
				sLogAudPrefsHelper += "AudioPrefsHelper::logAudioPrefs() audiostate, webRtcAGC[" + webRtcAGC + "]";
				sLogAudPrefsHelper += ", webRtcAecmMode[";
					// valueOf throws IllegalArgumentException when the stored aecmMode is not a
					// constant of MeetingController.AecmMobileModes; the raw string is logged
					// after the parsed value.
					MeetingController.AecmMobileModes webRtcAecmMode = Enum.valueOf(MeetingController.AecmMobileModes.class,prefs.getString("aecmMode", "kAecmLoudSpeakerphone"));
					sLogAudPrefsHelper += webRtcAecmMode;
					sLogAudPrefsHelper += "|" + prefs.getString("aecmMode", "kAecmLoudSpeakerphone");
				sLogAudPrefsHelper += "]";
			
				sLogAudPrefsHelper += ", webRtcNSMode[";
					MeetingController.AudioNsModes webRtcNSMode = Enum.valueOf(MeetingController.AudioNsModes.class,prefs.getString("audioNsMode", "kNsDefault"));
					sLogAudPrefsHelper += webRtcNSMode;
					sLogAudPrefsHelper += "|" + prefs.getString("audioNsMode", "kNsDefault");
				sLogAudPrefsHelper += "]";
			
				boolean webRtcVAD = prefs.getBoolean("enableAudioVAD", true);
				sLogAudPrefsHelper += ", webRtcVAD[" + webRtcVAD + "]";
				Log.i("CUDT", sLogAudPrefsHelper);
			}

			// log android audio effects
			boolean androidAGC = getAndroid_AGC();
			sLogAudPrefsHelper = "AudioPrefsHelper::logAudioPrefs() audiostate, getAndroid_AGC[" + androidAGC + "]";
			boolean androidAEC = getAndroid_AEC();
			sLogAudPrefsHelper += ", getAndroid_AEC[" + androidAEC + "]";
			boolean androidNS = getAndroid_NS();
			sLogAudPrefsHelper += ", getAndroid_NS[" + androidNS + "]";
			Log.i("CUDT", sLogAudPrefsHelper);

			// log android audio settings
			int audioSource = getAudioSource();
			sLogAudPrefsHelper = "AudioPrefsHelper::logAudioPrefs() audiostate, AudSrc[" + audioSource + "|" + AudioHandlingHelper.getAudioSourceName(audioSource) + "]";
			int audioManagerStream = getAudioManagerStream();
			sLogAudPrefsHelper += ", AudMgrStream[" + audioManagerStream + "|" + AudioHandlingHelper.getAudioStreamTypeName(audioManagerStream) + "]";
			int volumeStream = getAudioVolumeStream();
			sLogAudPrefsHelper += ", VolumeStream[" + volumeStream + "|" + AudioHandlingHelper.getAudioStreamTypeName(volumeStream) + "]";
			int audioManagerMode = getAudioManagerMode();
			sLogAudPrefsHelper += ", AudMgrMode[" + audioManagerMode + "|" + AudioHandlingHelper.getAudioManagerModeName(audioManagerMode) + "]";		

			Log.i("CUDT", sLogAudPrefsHelper);
		}
		else {
			Log.i("CUDT", "AudioPrefsHelper.logAudioPrefs() - _context is null");
		}	
	}
	
	// enumerations for working with audio parameters

	enum AudioSourceValues
	{
		/**
		 * Constant names double as the stored preference strings, which lets Enum.valueOf map a
		 * name to its AudioSource value.
		 */
		DEFAULT(AudioSource.DEFAULT),
		MIC(AudioSource.MIC),
		VOICE_UPLINK(AudioSource.VOICE_UPLINK),
		VOICE_DOWNLINK(AudioSource.VOICE_DOWNLINK),
		VOICE_CALL(AudioSource.VOICE_CALL),
		CAMCORDER(AudioSource.CAMCORDER),
		VOICE_RECOGNITION(AudioSource.VOICE_RECOGNITION),
		VOICE_COMMUNICATION(AudioSource.VOICE_COMMUNICATION);

		private int iValue;

		AudioSourceValues(int iValue) {
			this.iValue = iValue;  
		} 

		public int getValue(){
			return iValue;
		}
		
	}

	enum AudioStreamTypeValues
	{
		/**
		 * Both stream preferences are parsed against these names.
		 */
		USE_DEFAULT_STREAM_TYPE(AudioManager.USE_DEFAULT_STREAM_TYPE),
		STREAM_ALARM(AudioManager.STREAM_ALARM),
		STREAM_MUSIC(AudioManager.STREAM_MUSIC),
		STREAM_NOTIFICATION(AudioManager.STREAM_NOTIFICATION),		
		STREAM_RING(AudioManager.STREAM_RING),
		STREAM_SYSTEM(AudioManager.STREAM_SYSTEM),
		STREAM_VOICE_CALL(AudioManager.STREAM_VOICE_CALL),
		STREAM_DTMF(AudioManager.STREAM_DTMF);

		private int iValue;
		AudioStreamTypeValues(int iValue) {
			this.iValue = iValue;  
		} 

		public int getValue(){
			return iValue;
		}
	}

	enum AudioManagerModeValues
	{
		/**
		 * MODE_INVALID and MODE_CURRENT are accepted as stored names too, and
		 * setAudioManagerHardwareMode passes them to setMode unchanged.
		 */
		MODE_NORMAL(AudioManager.MODE_NORMAL),
		MODE_RINGTONE(AudioManager.MODE_RINGTONE),
		MODE_IN_CALL(AudioManager.MODE_IN_CALL),
		MODE_IN_COMMUNICATION(AudioManager.MODE_IN_COMMUNICATION),
		MODE_INVALID(AudioManager.MODE_INVALID),
		MODE_CURRENT(AudioManager.MODE_CURRENT);

		private int iValue;
		AudioManagerModeValues(int iValue) {
			this.iValue = iValue;  
		} 

		public int getValue(){
			return iValue;
		}
	}

}//AudioPrefsHelper
