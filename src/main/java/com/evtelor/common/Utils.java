package com.evtelor.common;

import android.os.Environment;
import android.os.StatFs;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {
	/** Secret shared with the video host for signed links (placeholder, like EncryptUtils' keys). */
	private static final String WS_KEY = "YOUR_WS_KEY";

	/**
	 * Signing time of a video link: the current time in seconds, as hexadecimal.
	 */
	public static String getTime() {
		return Long.toHexString(System.currentTimeMillis() / 1000);
	}

	/**
	 * wsSecret of a video link: lower-case hex MD5 of key + uri + wsTime.
	 */
	public static String getVideoMD5(String uri, String wsTime) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest((WS_KEY + uri + wsTime).getBytes("utf-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static boolean checkIsHasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Free bytes on the external storage.
	 */
	public static long freeSpaceOnSd() {
		return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
	}
}
