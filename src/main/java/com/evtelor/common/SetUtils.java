package com.evtelor.common;

import android.content.Context;

/**
 * The switches of the settings screen, kept in the "set_data" preferences file. Playing or
 * downloading over mobile data (set_gprs) and storing on the SD card (set_path) start off;
 * the other switches start on.
 */
public class SetUtils {
	private static final String FILE_NAME = "set_data";

	public static boolean getBooleanSet(Context context, String key) {
		boolean def = !"set_gprs".equals(key) && !"set_path".equals(key);
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getBoolean(key, def);
	}

	public static void SetBooleanSet(Context context, String key, boolean value) {
		context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}
}
