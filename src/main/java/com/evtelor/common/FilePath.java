package com.evtelor.common;

import android.os.Environment;

public class FilePath {
	/**
	 * Root of the external storage, without a trailing '/'.
	 */
	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
