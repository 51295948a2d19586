/*
 * Makes a random id the first time it is asked for and returns that stored id on later calls.
 */
package com.dangdang.zframework.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class CommonUtil {

	private static final String PREFS = "zframework_common";
	private static final String KEY_PERMANENT_ID = "permanent_id";

	/**
	 * An id made once per installation and kept in the preferences.
	 */
	public static synchronized String getPermanentId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString(KEY_PERMANENT_ID, null);
		if (id == null) {
			// A UUID without its dashes, so 32 hex characters.
			id = UUID.randomUUID().toString().replace("-", "");
			// commit() writes synchronously, so the id is saved before it is returned.
			prefs.edit().putString(KEY_PERMANENT_ID, id).commit();
		}
		return id;
	}
}
