package com.evtelor.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class SDCard4AndroidM {
	/**
	 * True when a removable card is mounted besides the built-in storage.
	 */
	public static boolean hasSDCard(Context context) {
		return getSDCardDir(context) != null;
	}

	/**
	 * The app's directory on the first mounted removable card, or null without one.
	 */
	public static File getSDCardDir(Context context) {
		File[] dirs = context.getExternalFilesDirs(null);
		for (int i = 1; i < dirs.length; i++) {
			if (dirs[i] != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dirs[i]))) {
				return dirs[i];
			}
		}
		return null;
	}
}
