package com.evtelor.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the "share_data" preferences file.
 */
public class SharedPreferencesUtils {
	private static final String FILE_NAME = "share_data";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Stores a String, Integer, Boolean, Float or Long; anything else is stored as its toString().
	 */
	public static void setParam(Context context, String key, Object object) {
		SharedPreferences.Editor editor = sp(context).edit();
		if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else {
			editor.putString(key, String.valueOf(object));
		}
		editor.commit();
	}

	/**
	 * Reads the value of the default's type; the default is returned when the key is absent.
	 */
	public static Object getParam(Context context, String key, Object defaultObject) {
		SharedPreferences sp = sp(context);
		if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		}
		return sp.getString(key, (String) defaultObject);
	}

	public static String getPrefString(Context context, String key, String defaultValue) {
		return sp(context).getString(key, defaultValue);
	}

	public static void setPrefString(Context context, String key, String value) {
		sp(context).edit().putString(key, value).commit();
	}
}
