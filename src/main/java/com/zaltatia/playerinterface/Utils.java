package com.zaltatia.playerinterface;

import android.content.Context;
import android.os.Environment;

public class Utils {
	public enum VideoMode {
		SIDE_BY_SIDE
	}

	public enum RepeatType {
		SINGLE_NOREPEAT, LIST_REPEAT, SINGLE_REPEAT
	}

	/**
	 * True when the shared storage is mounted and the app's own folder on it can be had.
	 */
	public static boolean isMediaMounted(Context context) {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& context.getExternalFilesDir(null) != null;
	}
}
