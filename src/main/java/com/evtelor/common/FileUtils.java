package com.evtelor.common;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
	/**
	 * Deletes a file, or a folder with everything in it.
	 */
	public static boolean deleteFile(String path) {
		if (path == null) {
			return false;
		}
		return delete(new File(path));
	}

	private static boolean delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		return f.delete();
	}

	/**
	 * Absolute paths of the visible folders directly in path (none when it cannot be read).
	 */
	public static String[] getSubDirs(String path) {
		List<String> dirs = new ArrayList<String>();
		File[] files = new File(path).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory() && !f.getName().startsWith(".")) {
					dirs.add(f.getAbsolutePath());
				}
			}
		}
		return dirs.toArray(new String[dirs.size()]);
	}
}
