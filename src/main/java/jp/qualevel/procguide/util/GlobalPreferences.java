/*
 * A process-wide string store over the default shared preferences. It is created on the first
 * getInstance call and then shared by every caller.
 */
package jp.qualevel.procguide.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class GlobalPreferences {

	private static GlobalPreferences _instance;

	private final SharedPreferences _preferences;

	private GlobalPreferences (Context context) {
		_preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static synchronized GlobalPreferences getInstance(Context context) {
		if (_instance == null) {
			// The application context is kept, not the caller's, so the singleton does not hold on
			// to an activity. Contexts passed in later calls are ignored.
			_instance = new GlobalPreferences(context.getApplicationContext());
		}
		return _instance;
	}

	/**
	 * @return 未設定の場合はnull
	 */
	public String getAttribute(String key) {
		return _preferences.getString(key, null);
	}

	public String getAttribute(String key, String defaultValue) {
		return _preferences.getString(key, defaultValue);
	}

	/**
	 * 値を保存する。nullの場合はキーを削除する。
	 */
	public void setAttribute(String key, String value) {
		SharedPreferences.Editor editor = _preferences.edit();
		// Removing the key instead of storing null means getAttribute(key, defaultValue) returns
		// the default again.
		if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, value);
		}
		// commit writes to storage before it returns, so the value is saved when setAttribute
		// ends.
		editor.commit();
	}
}
