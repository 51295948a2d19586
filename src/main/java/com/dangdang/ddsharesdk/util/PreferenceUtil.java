/*
 * Static wrapper over the private share_auth_data preferences. Only the first getInstance call
 * opens the file and its editor. Until then the getters return their defaults and the putters do
 * nothing.
 */
package com.dangdang.ddsharesdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {

	private static PreferenceUtil instance = null;

	private static SharedPreferences preferences = null;

	private static SharedPreferences.Editor editor = null;

	private PreferenceUtil(Context context) {
		if (context != null) {
			if (preferences == null) {
				preferences = context.getSharedPreferences("share_auth_data",
						Context.MODE_PRIVATE);
			}
			if (editor == null) {
				editor = preferences.edit();
			}
		}
	}

	public static long getLong(String key) {
		return preferences != null ? preferences.getLong(key, 0) : 0;
	}

	public static PreferenceUtil getInstance(Context context) {
		if (instance == null) {
			// Later calls return this first instance, whatever context they pass.
			instance = new PreferenceUtil(context.getApplicationContext());
		}
		return instance;
	}

	public static void putLong(String key, long value) {
		if (editor != null) {
			editor.putLong(key, value);
			// commit writes to disk synchronously on the calling thread before returning.
			editor.commit();
		}
	}

	public static void putString(String key, String value) {
		if (editor != null) {
			editor.putString(key, value);
			editor.commit();
		}
	}

	public static String getString(String key, String defaultValue) {
		return preferences != null ? preferences.getString(key, defaultValue)
				: defaultValue;
	}

}
