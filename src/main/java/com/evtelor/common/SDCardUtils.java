/*
 * Reports the available and total bytes of the primary external storage through StatFs, and
 * returns 0 when StatFs rejects the path.
 */
package com.evtelor.common;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Space of the external storage that downloads go to (ConstantApp.SDCARD), in bytes.
 */
public class SDCardUtils {
	private static File root(Context context) {
		return Environment.getExternalStorageDirectory();
	}

	public static long getFreeSDSize(Context context) {
		try {
			return new StatFs(root(context).getPath()).getAvailableBytes();
		} catch (IllegalArgumentException e) {
			// 0 also stands for an unreadable volume, so callers cannot tell it apart from a full
			// one.
			return 0;
		}
	}

	public static long getSDTotalSize(Context context) {
		try {
			return new StatFs(root(context).getPath()).getTotalBytes();
		} catch (IllegalArgumentException e) {
			return 0;
		}
	}
}
