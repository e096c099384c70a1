package com.evtelor.common;

import android.util.Log;

/**
 * Log wrapper; nothing is logged when isDebug is false.
 */
public class L {
	public static boolean isDebug = true;
	private static final String TAG = "evtelor";
	/** Logcat cuts a line at about 4000 characters. */
	private static final int CHUNK = 3000;

	public static void i(String msg) {
		if (isDebug)
			Log.i(TAG, String.valueOf(msg));
	}

	public static void d(String msg) {
		if (isDebug)
			Log.d(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		if (isDebug)
			Log.e(TAG, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (isDebug)
			Log.i(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		if (isDebug)
			Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (isDebug)
			Log.e(tag, String.valueOf(msg));
	}

	/**
	 * Logs a long text (a whole JSON reply) in pieces so logcat keeps all of it.
	 */
	public static void LogShitou(String msg) {
		if (!isDebug)
			return;
		String s = String.valueOf(msg);
		for (int i = 0; i < s.length(); i += CHUNK) {
			Log.e(TAG, s.substring(i, Math.min(s.length(), i + CHUNK)));
		}
	}
}
