package com.calmelio.ctm.util;

import android.os.Build;
import android.util.Log;

import java.util.HashMap;

/*
 * This class is used to provide hard-coded preferences (if not set by SharedPreferences)
 * 
 * Useful for providing (for example) Fujitsu-specific behaviour or defaults that make
 * more sense than vanilla user-defaults (like using MODE_IN_COMMUNICATION)
 * 
 * You can check for Build hardware flags in PrefsDefaults::applyPrefsSpecialDefaults() to detect
 * if some device is detected and insert custom default preference values
 * 
 * PrefsDefaults::getDefaultString and PrefsDefaults::getDefaultBoolean
 * are the methods used to check if preferences are set or not
 */
public class PrefsDefaults {
	
	// hide constructor
	PrefsDefaults() {
		
		// to be invoked once only on startup
		applyPrefsSpecialDefaults();
	}
	
	/**
	 * Returns the device-specific default for name if one was inserted, otherwise defaultValue.
	 */
	public static String getDefaultString(String name, String defaultValue) {
		return getPrefsDefaultsInstance().lookup(name, defaultValue);
	}
	
	public static boolean getDefaultBoolean(String name, boolean defaultValue) {
		return getPrefsDefaultsInstance().lookupBoolean(name, defaultValue);
	}
	
	/**
	 * Builds the instance lazily on first use, and the constructor applies the device defaults
	 * then. There is no synchronization, so two threads calling this first could each build an
	 * instance.
	 */
	public static PrefsDefaults getPrefsDefaultsInstance() {
        if (_prefsDefaults==null)
        	_prefsDefaults=new PrefsDefaults();
        return _prefsDefaults;
	}
	
    /**
     * Only a Fujitsu brand match adds entries; on other devices both maps stay empty, so every
     * lookup returns the caller's default.
     */
    private void applyPrefsSpecialDefaults() {
    	
    	/// Check for specific device types and set certain defaults...
    	if(Build.BRAND.equalsIgnoreCase("Fujitsu")) {
    		Log.i("CUDT", "Fujitsu device detected - applying custom default preferences");
    		insertDefaultString("AudioVolumeStream", "STREAM_VOICE_CALL");
    		insertDefaultString("AudioManagerMode", "MODE_IN_COMMUNICATION");
    		insertDefaultBoolean("androidAudioEffectAGC", true);
    		insertDefaultBoolean("androidAudioEffectAEC", true);
    		insertDefaultBoolean("androidAudioEffectNS", true);
    	}
    }
    
    /**
     * A key stored with a null value is treated as absent.
     */
    private String lookup(String keyName, String defaultValue) {
    	String value = _defaultStrings.get(keyName);
    	if (value==null)
    		return defaultValue;
    	else
    		return value;
    }
	
    /**
     * containsKey guards the get, so the stored Boolean is never null when unboxed.
     */
    private boolean lookupBoolean(String keyName, boolean defaultValue) {
    	if (_defaultBooleans.containsKey(keyName))
        	return(_defaultBooleans.get(keyName));
    		  
    	return(defaultValue);
    }
    
	private void insertDefaultString(String key, String value) {
    	Log.i("CUDT", "Prefs key ["+key+"] has default value ["+value+"]");
		_defaultStrings.put(key, value);
	}
    
    private void insertDefaultBoolean(String key, boolean value) {
    	Log.i("CUDT", "Prefs key ["+key+"] has default value ["+value+"]");
    	_defaultBooleans.put(key, value);
    }
	
	private HashMap<String, String> _defaultStrings = new HashMap<String, String>();
	private HashMap<String, Boolean> _defaultBooleans = new HashMap<String, Boolean>();
	public static PrefsDefaults _prefsDefaults = null;
}
