/*
 * Reads and writes single strings, ints and booleans in the app's default SharedPreferences. Each
 * getter returns the given default when the key is absent, and each setter writes at once.
 */
package com.evtelor.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Values kept in the application's default preferences.
 */
public class PreferenceUtils {
	/**
	 * Looked up again on every call, so any Context of the app can be passed.
	 */
	private static SharedPreferences sp(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static String getPrefString(Context context, String key, String defaultValue) {
		return sp(context).getString(key, defaultValue);
	}

	public static void setPrefString(Context context, String key, String value) {
		// commit() writes on the calling thread and returns only when done, so a following read
		// sees the value.
		sp(context).edit().putString(key, value).commit();
	}

	public static int getPrefInt(Context context, String key, int defaultValue) {
		// A key that holds a value of another type makes the typed getter throw
		// ClassCastException.
		return sp(context).getInt(key, defaultValue);
	}

	public static void setPrefInt(Context context, String key, int value) {
		sp(context).edit().putInt(key, value).commit();
	}

	public static boolean getPrefBoolean(Context context, String key, boolean defaultValue) {
		return sp(context).getBoolean(key, defaultValue);
	}

	public static void setPrefBoolean(Context context, String key, boolean value) {
		sp(context).edit().putBoolean(key, value).commit();
	}
}
