/*
 * Keeps strings on disk, one file per key, through a single instance built from the first context
 * passed to get. Reads and writes are synchronized on that instance, and I/O errors are logged and
 * come back as no value.
 */
package com.evtelor.common;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Small string cache, one file per key in the "ACache" folder of the app's cache dir.
 */
public class ACache {
	private static ACache instance;
	private final File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	public static synchronized ACache get(Context ctx) {
		if (instance == null) {
			File dir = new File(ctx.getCacheDir(), "ACache");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			instance = new ACache(dir);
		}
		return instance;
	}

	private File file(String key) {
		// The file is named by the key's hashCode in decimal, so a key of any length or characters
		// gives a plain file name.
		return new File(cacheDir, String.valueOf(key.hashCode()));
	}

	public synchronized void put(String key, String value) {
		FileOutputStream out = null;
		try {
			// The folder is made again here in case it was removed after get, e.g. when the cache
			// dir was cleared.
			cacheDir.mkdirs();
			out = new FileOutputStream(file(key));
			out.write(value.getBytes("utf-8"));
		} catch (IOException e) {
			L.e("ACache", "put " + key + ": " + e);
		} finally {
			close(out);
		}
	}

	/**
	 * Returns null when nothing is stored under the key.
	 */
	public synchronized String getAsString(String key) {
		File f = file(key);
		if (!f.exists()) {
			return null;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(f);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			return bos.toString("utf-8");
		} catch (IOException e) {
			L.e("ACache", "get " + key + ": " + e);
			return null;
		} finally {
			close(in);
		}
	}

	public synchronized boolean remove(String key) {
		// Returns false when no file exists for the key or it cannot be deleted.
		return file(key).delete();
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
	}
}
