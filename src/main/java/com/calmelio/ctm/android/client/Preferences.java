/*
 * Backs the app's settings screen, which is loaded from an XML resource into a named
 * shared-preferences file, and keeps each tracked preference's summary in line with its stored
 * value. onCreate binds the preferences by key into a map, hides the debug and hidden categories,
 * wires the about, EULA, license and version screens, and arms a triple tap on the advanced
 * category. onResume registers the change listener and refreshes every mapped summary; onPause
 * unregisters it. Both paths go through updatePreference, which for the hardware acceleration
 * switch also adds or removes a sub-screen and swaps the video profile.
 */
package com.calmelio.ctm.android.client;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;

import com.calmelio.ctm.android.client.util.ClickablePreferenceCategory;
import com.calmelio.ctm.android.client.util.ScrollViewPreference;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.CharBuffer;
import java.util.HashMap;
import java.util.Map;

public class Preferences extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	Resources				resources;

	Preference				debugPreferenceCategory;
	ClickablePreferenceCategory				advancedPreferenceCategory;

	private Preference					hwAccelerationScreen;
	private Preference					credentialsScreen;
	private Preference					customRatesScreen;

	private static final String TAG = "Preferences";

	/**
	 * Preferences whose summaries are kept in sync, keyed by preference key; only keys in this map
	 * are handled by onSharedPreferenceChanged and onResume.
	 */
	private HashMap<String,Preference>  preferences;

	/**
	 * Times in milliseconds of the first and second tap of a possible triple tap; 0 means that
	 * slot is empty.
	 */
	private final long[] onClickTimestamps = { 0, 0 };

	public Preferences() {
		preferences = new HashMap<String, Preference>(10,1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		resources = this.getResources();

        // Has to run before addPreferencesFromResource so that the inflated preferences read and
        // write the file named after the package.
        this.getPreferenceManager().setSharedPreferencesName(getApplicationContext().getPackageName());
		this.addPreferencesFromResource(R.xml.preferences);

		final PreferenceScreen prefScreen = getPreferenceScreen();
		preferences.put("webappURL", prefScreen.findPreference("webappURL"));
		preferences.put("username", prefScreen.findPreference("username"));
		preferences.put("password", prefScreen.findPreference("password"));
		preferences.put("participantName", prefScreen.findPreference("participantName"));
		preferences.put("profile", prefScreen.findPreference("profile"));
		preferences.put("maxTxKbps", prefScreen.findPreference("maxTxKbps"));
		preferences.put("maxRxKbps", prefScreen.findPreference("maxRxKbps"));
		Preference audioHWCodecPreference = prefScreen.findPreference("enableAudioHWCodec");
		preferences.put("enableAudioHWCodec", audioHWCodecPreference);
		// The audio hardware codec checkbox is always greyed out; only its stored value feeds the
		// acceleration summary.
		audioHWCodecPreference.setEnabled(false);
		preferences.put("enableVideoHWCodec", prefScreen.findPreference("enableVideoHWCodec"));
		Preference hwAccelerationPreference = prefScreen.findPreference("enableHWAcceleration");
		preferences.put("enableHWAcceleration", hwAccelerationPreference);
		preferences.put("aecmMode", prefScreen.findPreference("aecmMode"));
		preferences.put("audioNsMode", prefScreen.findPreference("audioNsMode"));
		preferences.put("AudioSource", prefScreen.findPreference("AudioSource"));
		preferences.put("AudioManagerStream", prefScreen.findPreference("AudioManagerStream"));
		preferences.put("AudioVolumeStream", prefScreen.findPreference("AudioVolumeStream"));
		preferences.put("AudioManagerMode", prefScreen.findPreference("AudioManagerMode"));

		credentialsScreen = prefScreen.findPreference("credentials_screen");
		customRatesScreen = prefScreen.findPreference("custom_rates_screen");
		hwAccelerationScreen = prefScreen.findPreference("HW_acceleration_screen");

		if (!MobileApp.isRunningOnTablet()) { // Phones
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		debugPreferenceCategory = prefScreen.findPreference("debug_preference_category");
		// The debug category stays detached until a triple tap on the advanced category adds it
		// back.
		prefScreen.removePreference(debugPreferenceCategory);

		// With authentication disabled the credentials sub-screen is dropped, and username and
		// password leave the map so their summaries are never refreshed.
		if (prefScreen.getSharedPreferences().getBoolean("disableAuthentication", false)) {
			if (credentialsScreen != null) {
				PreferenceCategory connectionInfoGroup = (PreferenceCategory)prefScreen.findPreference("connectionInfoGroup");
				if (connectionInfoGroup != null) {
					connectionInfoGroup.removePreference(credentialsScreen);
				}
			}
			preferences.remove("username");
			preferences.remove("password");
		}

		final String version = MobileApp.getVersion();
		final PreferenceScreen versionScreen = (PreferenceScreen)prefScreen.findPreference("version_screen");
		versionScreen.setSummary(version);
		versionScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){

			public boolean onPreferenceClick(Preference preference) {
				// adjust the dialog title and set version text values 
				final String versionTitle = resources.getString(R.string.str_version);
				// Uses the version label without its last character as the dialog title.
				versionScreen.getDialog().setTitle(versionTitle.substring(0, versionTitle.length()-1));
				final String versionText = resources.getString(R.string.str_version) + "  " + version + "\n\n" + resources.getString(R.string.str_copyright); 
				((ScrollViewPreference)prefScreen.findPreference("version")).setText(versionText);
				return true;
			}
        });

		PreferenceScreen eulaScreen = (PreferenceScreen)prefScreen.findPreference("eula_screen");
		if (eulaScreen != null) {
            eulaScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            	public boolean onPreferenceClick(Preference preference) {
            		String[] eula = getResources().getStringArray(R.array.str_eula_contents);
            		String eulaStr = "";
            		for (String s : eula) {
            			// The array pieces are joined with no separator, so any line breaks must
            			// already be in the strings.
            			eulaStr += s;
            		}
            		((ScrollViewPreference)prefScreen.findPreference("eula")).setText(eulaStr);
            		return true;
            	}
            });
        }

		PreferenceScreen licenseScreen = (PreferenceScreen)prefScreen.findPreference("license_screen");
		if (licenseScreen != null) {
            licenseScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            	public boolean onPreferenceClick(Preference preference) {
            		((ScrollViewPreference)prefScreen.findPreference("license")).setText(resources.getString(R.string.str_license_contents));
            		return true;
            	}
            });
        }

		PreferenceScreen aboutScreen = (PreferenceScreen)prefScreen.findPreference("about_screen");
        if (aboutScreen != null) {
            aboutScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            	public boolean onPreferenceClick(Preference preference) {
            		if (prefScreen.findPreference("about_text") != null) {
            			String aboutContactTextStr = getResources().getString(R.string.str_orange_contact);
                		aboutContactTextStr += getResources().getString(R.string.str_orange_license);
                		((ScrollViewPreference)prefScreen.findPreference("about_text")).setText(aboutContactTextStr);
                		return true;
            		} else {
            			// Returning false leaves the click unhandled when the about text
            			// preference is absent.
            			return false;
            		}
            	}
            });
        }

        Preference hiddenCategory = prefScreen.findPreference("hidden_category");
        if (hiddenCategory != null) {
            prefScreen.removePreference(hiddenCategory);
        }
		// advanced category behavior triple tap
        advancedPreferenceCategory = (ClickablePreferenceCategory)prefScreen.findPreference("advanced_preference_category");
        advancedPreferenceCategory.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (isTripleTap(System.currentTimeMillis())) {
                    prefScreen.addPreference(debugPreferenceCategory);
                    // Clearing the listener makes the debug category get added once only.
                    advancedPreferenceCategory.setOnClickListener(null);
                }
            }
        });
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so changes are only heard while the screen is
		// in front.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		final SharedPreferences sharedPreferences = getPreferenceScreen().getSharedPreferences();
		sharedPreferences.registerOnSharedPreferenceChangeListener(this);
		// Refreshes every tracked summary, since values may have changed while the listener was
		// off.
		for (Map.Entry<String, Preference> mapEntry : preferences.entrySet()) {
			updatePreference(sharedPreferences, mapEntry.getKey(), mapEntry.getValue());
		}
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Keys outside the map, such as nonHWprofile, are ignored.
		Preference pref = preferences.get(key);
		if (pref != null) {
			updatePreference(sharedPreferences, key, pref);
		}
	}

	/**
	 * Returns true on the third call within 500 ms of the first. Example: taps at 1000, 1300 and
	 * 1450 ms: the first fills slot 0, the second (300 ms later) fills slot 1, the third (450 ms)
	 * clears both and returns true. A third tap at 1600 ms instead (600 ms) starts a new sequence
	 * with slot 0 set to 1600.
	 */
	boolean isTripleTap(final long eventTime) {
        if ((0 != onClickTimestamps[0]) && (eventTime - onClickTimestamps[0] <= 500)) {
            if (0 == onClickTimestamps[1]) {
                onClickTimestamps[1] = eventTime;
            } else {
                onClickTimestamps[0] = 0;
                onClickTimestamps[1] = 0;
                return true;
            }
        } else {
            onClickTimestamps[0] = eventTime;
            onClickTimestamps[1] = 0;
        }

        return false;
    }

	/**
	 * Reads the raw legal resource as UTF-8 into a char buffer and returns it ready for reading,
	 * or null if reading fails; the stream is closed either way.
	 */
	CharSequence readLegalNotice() {
		InputStream is = resources.openRawResource(R.raw.legal);
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF8"));
			// Starts at 34816 chars (34 KiB); whenever a read fills it, the content is copied into
			// an array 4096 chars larger and writing resumes at the old capacity.
			CharBuffer buffer = CharBuffer.allocate(32*1024 +2*1024);
			while (in.read(buffer) >= 0) {
				if (!buffer.hasRemaining()) {
					int capacity = buffer.capacity();
					char[] content = new char[capacity + 4*1024];
					System.arraycopy(buffer.array(), 0, content, 0, capacity);
					buffer = CharBuffer.wrap(content);
					buffer.position(capacity);
				}
			}
			// Flip sets the limit to the chars read and the position to 0, so the returned
			// sequence holds exactly the text.
			buffer.flip();
			return buffer;
		} catch (IOException e) {
			Log.e(TAG, "Error while reading legal notice file", e);
		} finally {
			try {
				is.close();
			} catch (IOException ignore) {
			}
		}
		return null;
	}

	private void updatePreference(SharedPreferences sharedPreferences,
			String key, Preference pref) {
		// A null preference is skipped, which covers keys that findPreference did not resolve.
		if (pref != null) {
			// For each list-backed key, the stored value is matched by index in a value array and
			// the name at that same index becomes the summary; with no match the summary stays as
			// it was.
			boolean isEnabled = true;
			if (key.equals("profile")) {
				String profile = sharedPreferences.getString(key, "");
				String[] pref_profile_values = resources.getStringArray(R.array.pref_video_profile_values);
				for (int i=0; i < pref_profile_values.length; i++) {
					if (profile.equals(pref_profile_values[i])) {
						pref.setSummary(resources.getStringArray(R.array.str_pref_video_profile_names)[i]);
						break;
					}
				}
				if (customRatesScreen != null) {
					// The custom rates sub-screen is enabled only while the profile value is
					// exactly "Custom".
					isEnabled = profile.equals("Custom");
					customRatesScreen.setEnabled(isEnabled);
				}
			} else if (key.equals("aecmMode")) {
				String aecmMode = sharedPreferences.getString(key, "");
				String[] pref_aecm_mode_values = resources.getStringArray(R.array.pref_aecm_mode_values);
				for (int i=0; i < pref_aecm_mode_values.length; i++) {
					if (aecmMode.equals(pref_aecm_mode_values[i])) {
						pref.setSummary(resources.getStringArray(R.array.str_pref_aecm_mode_names)[i]);
						break;
					}
				}
			} else if (key.equals("audioNsMode")) {
				final String audioNsMode = sharedPreferences.getString(key, "");
				final String[] pref_audio_ns_mode_values = resources.getStringArray(R.array.pref_audio_ns_mode_values);
				for (int i=0; i < pref_audio_ns_mode_values.length; i++) {
					if (audioNsMode.equals(pref_audio_ns_mode_values[i])) {
						pref.setSummary(resources.getStringArray(R.array.str_pref_audio_ns_mode_names)[i]);
						break;
					}
				}
			} else if (key.equals("AudioSource")) {
				final String audioSource = sharedPreferences.getString(key, "");
				final String[] pref_sources_values = resources.getStringArray(R.array.str_pref_audio_source_names);
				for (int i=0; i < pref_sources_values.length; i++) {
					if (audioSource.equals(pref_sources_values[i])) {
						pref.setSummary(resources.getStringArray(R.array.str_pref_audio_source_names)[i]);
						break;
					}
				}
			} else if (key.equals("AudioManagerStream")) {
				final String audioManagerStream = sharedPreferences.getString(key, "");
				final String[] pref_audio_stream_type_values = resources.getStringArray(R.array.str_pref_audio_stream_type_names);
				for (int i=0; i < pref_audio_stream_type_values.length; i++) {
					if (audioManagerStream.equals(pref_audio_stream_type_values[i])) {
						pref.setSummary(resources.getStringArray(R.array.str_pref_audio_stream_type_names)[i]);
						break;
					}
				}
			} else if (key.equals("AudioVolumeStream")) {
				String audioVolumeStream = sharedPreferences.getString(key, "");
				String[] pref_audio_stream_type_values = resources.getStringArray(R.array.str_pref_audio_stream_type_names);
				for (int i=0; i < pref_audio_stream_type_values.length; i++) {
					if (audioVolumeStream.equals(pref_audio_stream_type_values[i])) {
						pref.setSummary(resources.getStringArray(R.array.str_pref_audio_stream_type_names)[i]);
						break;
					}
				}
			} else if (key.equals("AudioManagerMode")) {
				final String audioManagerMode = sharedPreferences.getString(key, "");
				final String[] pref_audio_manager_mode_values = resources.getStringArray(R.array.str_pref_audio_manager_mode_names);
				for (int i=0; i < pref_audio_manager_mode_values.length; i++) {
					if (audioManagerMode.equals(pref_audio_manager_mode_values[i])) {
						pref.setSummary(resources.getStringArray(R.array.str_pref_audio_manager_mode_names)[i]);
						break;
					}
				}
			} else if (key.equals("maxTxKbps") 
					|| key.equals("maxRxKbps")) {
				// Each rate item shows only its own value, while the parent screen shows both
				// rates as "tx / rx".
				pref.setSummary(formatCustomRatesString(sharedPreferences.getString(key, ""), null));
				customRatesScreen.setSummary(formatCustomRatesString(
						sharedPreferences.getString("maxTxKbps", ""), 
						sharedPreferences.getString("maxRxKbps", "")));
				onContentChanged(); // the rates screen's own adapter, not the list's, hears its summary change
			} else if (key.equals("enableHWAcceleration")) {
				if (sharedPreferences.getBoolean("enableHWAcceleration", false)) {
					// Checked first so the sub-screen is not added twice on repeated refreshes.
					if (advancedPreferenceCategory.findPreference("HW_acceleration_screen") == null) {
						advancedPreferenceCategory.addPreference(hwAccelerationScreen);
					}
					// Both the enable and disable paths call updateHWCodecPreferences, which may
					// write to the same preferences and so trigger this method again through the
					// listener.
					updateHWCodecPreferences(sharedPreferences, true, true);
				} else {
					advancedPreferenceCategory.removePreference(hwAccelerationScreen);
					updateHWCodecPreferences(sharedPreferences, false, false);
				}
			} else if (key.equals("enableAudioHWCodec") 
					|| key.equals("enableVideoHWCodec")) {
				hwAccelerationScreen.setSummary(formatHWAccelerationString(
						sharedPreferences.getBoolean("enableAudioHWCodec", false),
						sharedPreferences.getBoolean("enableVideoHWCodec", false)));
				onContentChanged(); // TODO - make sure you have to do it explicitly 
			} else if (key.equals("webappURL")) {
				final String value = sharedPreferences.getString(key, "");
				// If spaces were removed, setText stores the cleaned URL, which fires the listener
				// again; that second pass finds no spaces and only sets the summary.
				final String valueNW = value.replace(" ", "");
				if (valueNW.length() < value.length()) { // fixing site URL - removing spaces
					((EditTextPreference)pref).setText(valueNW);
					this.onContentChanged(); // TODO - make sure you have to do it explicitly 
				}
				pref.setSummary(valueNW);
			} else if (key.equals("username")) {
				final String userName = sharedPreferences.getString(key, "");
				pref.setSummary(userName);
				credentialsScreen.setSummary(userName);
				onContentChanged(); // as for the rates screen
			} else if (key.equals("password")
					&& (sharedPreferences.getString(key, "").length() > 0)) {
				final String passwordStr = ((EditTextPreference)pref).getText();
				// The summary shows the password masked by the platform's password transformation
				// rather than in clear text.
				pref.setSummary(new PasswordTransformationMethod().getTransformation(passwordStr, null));
			} else if (pref != null) {
				pref.setSummary(sharedPreferences.getString(key, ""));
			}
		}
	}

	/**
	 * Builds a rate summary from the rx and tx strings; txKbps must not be null, and a null rxKbps
	 * means a single rate. Examples with k as the kbps label: ("256", null) gives "256 k"; ("",
	 * null) gives ""; ("", "512") gives "- / 512 k"; ("256", "") gives "256 k / -".
	 */
	private String formatCustomRatesString(String txKbps, String rxKbps) {
		final String kbpsStr = resources.getString(R.string.str_kbps);
		StringBuilder buffer = null;
		if (txKbps.length() > 0) {
			buffer = new StringBuilder(txKbps).append(' ').append(kbpsStr);
		} else if (rxKbps == null) {
			return "";
		}

		if (rxKbps == null) {
			return buffer.toString();
		}

		if (buffer == null) {
			buffer = new StringBuilder("-");
		}

		if (rxKbps.length() > 0) {
			buffer.append(" / ").append(rxKbps).append(' ').append(kbpsStr);
		} else {
			buffer.append(" / -");
		}
		return buffer.toString();
	}

	/**
	 * Returns the audio label, the video label, both joined by " / ", or the none label, as the
	 * enabled flags say.
	 */
	private String formatHWAccelerationString(boolean audioHWCodecEnabled, boolean videoHWCodecEnabled) {
		if (audioHWCodecEnabled && videoHWCodecEnabled) {
			return new StringBuilder(resources.getString(R.string.str_audio)).append(" / ")
					.append(resources.getString(R.string.str_video)).toString();
		} else if (audioHWCodecEnabled) {
			return resources.getString(R.string.str_audio);
		} else if (videoHWCodecEnabled) {
			return resources.getString(R.string.str_video);
		} else {
			return resources.getString(R.string.str_none);
		}
	}

	/**
	 * The stored presence of enableVideoHWCodec marks that hardware video is in use. When enabling
	 * with no such key, it checks the box, stores the current profile under nonHWprofile and
	 * switches the profile to HD. When disabling with the key present, it unchecks the box,
	 * restores the saved profile if any, and removes both keys so the next enable saves afresh.
	 */
	private void updateHWCodecPreferences(SharedPreferences sharedPreferences, boolean isAudioEnabled, boolean isVideoEnabled) {
		if (isVideoEnabled) {
			if (!sharedPreferences.contains("enableVideoHWCodec")) {
				((CheckBoxPreference)preferences.get("enableVideoHWCodec")).setChecked(true);
				// save the current video profile and switch to HD
				final ListPreference videoProfilePreference = (ListPreference)preferences.get("profile");
				final String profile = videoProfilePreference.getValue();
				videoProfilePreference.setValue("HD");
				SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
				sharedPreferencesEditor.putString("nonHWprofile", profile);
				sharedPreferencesEditor.commit();
			}
		} else {
			if (sharedPreferences.contains("enableVideoHWCodec")) {
				((CheckBoxPreference)preferences.get("enableVideoHWCodec")).setChecked(false);
				// restore the previous none encoder video profile
				final String nonHWProfile = sharedPreferences.getString("nonHWprofile", null);
				if (nonHWProfile != null) {
					final ListPreference videoProfilePreference = (ListPreference)preferences.get("profile");
					videoProfilePreference.setValue(nonHWProfile);
				}
				final SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
				sharedPreferencesEditor.remove("enableVideoHWCodec");
				if (nonHWProfile != null) {
					sharedPreferencesEditor.remove("nonHWprofile");
				}
				sharedPreferencesEditor.commit();
			}
		}
	}
}
