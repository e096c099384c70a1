/*
 * Reads and writes one private SharedPreferences file. Only an Integer keeps its type; every other
 * value is stored and read as a string.
 */
package com.zaltatia.playerinterface;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's own preferences (saved play positions), typed by the value or default given.
 */
public class SPUtils {
	private static final String FILE_NAME = "player_data";

	public static void put(Context context, String key, Object object) {
		SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE).edit();
		if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else {
			// A Boolean, a Long or null goes through String.valueOf, so null is stored as the
			// string "null", and reading it back needs a non-Integer default.
			editor.putString(key, String.valueOf(object));
		}
		// apply updates the in-memory values at once and writes to disk in the background.
		editor.apply();
	}

	public static Object get(Context context, String key, Object defaultObject) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		if (defaultObject instanceof Integer) {
			// The default picks the type read. getInt throws ClassCastException if the key holds a
			// string.
			return sp.getInt(key, (Integer) defaultObject);
		}
		return sp.getString(key, String.valueOf(defaultObject));
	}

	public static void remove(Context context, String key) {
		context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().remove(key).apply();
	}
}
