/*
 * A text preference that stores the "password" entry encrypted with BlowfishImpl, using the stored
 * user name as the key, and decrypts it when read. Changing the user name re-encrypts any stored
 * password under the new name, so the pair stays readable. Values under other keys pass through
 * unchanged.
 */
package com.calmelio.ctm.android.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

import com.calmelio.ctm.encryption.BlowfishImpl;

public class LoginPreferences extends EditTextPreference {

	private final String key;
	
	private final SharedPreferences prefs;

	public LoginPreferences(Context context) {
		super(context);
		// The preference key selects the behaviour; only "username" and "password" are treated
		// specially.
		key = getKey();
		
		// The raw stored values of "username" and "password" are read directly from the
		// preferences file named after the package.
		prefs = context.getSharedPreferences(context.getApplicationContext()
				.getPackageName(), Context.MODE_PRIVATE);
	}

	public LoginPreferences(Context context, AttributeSet attrs) {
		super(context, attrs);
		key = getKey();
		
		prefs = context.getSharedPreferences(context.getApplicationContext()
				.getPackageName(), Context.MODE_PRIVATE);
	}

	public LoginPreferences(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		key = getKey();
		
		prefs = context.getSharedPreferences(context.getApplicationContext()
				.getPackageName(), Context.MODE_PRIVATE);
	}
	
	@Override
	protected String getPersistedString(String defaultReturnValue) {
		String value = super.getPersistedString(defaultReturnValue);
		if("password".equals(key)) {
			// Missing or empty values are returned as stored, without decrypting.
			if(value != null && value.length() > 0) {
				String username = prefs.getString("username", "");
				value = BlowfishImpl.decrypt(username, value);
			}
		}
		return value;
	}
	
	@Override
	protected boolean persistString(String value) {
		if("username".equals(key)) {
			// re-encrypt the stored password with the new user name
			String password = prefs.getString("password", "");
			if(password.length() > 0) {
				String oldUser = prefs.getString("username", "");
				// Re-encrypts only when the name really changes. This runs before super stores the
				// new name, so oldUser is still the key the password was encrypted with.
				if(!oldUser.equals(value)) {
					String decrypted = BlowfishImpl.decrypt(oldUser, password);
					
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("password", BlowfishImpl.encrypt(
						value != null ? value : "", decrypted));
					editor.commit();
				}
			}
		}
		else if("password".equals(key)) {
			if(value != null && value.length() > 0) {
				String username = prefs.getString("username", "");
				value = BlowfishImpl.encrypt(username, value);
			}
		}
		return super.persistString(value);
	}
	
}
