package com.evtelor.common;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The user's avatar files: the kept copy in the user image folder (its name in the "UserImg"
 * preference) and the copy waiting for upload in the temp folder.
 */
public class FileUtil1 {
	public static String getUserimgFolder() {
		return ConstantApp.SDCARD + ConstantApp.RootFolder + File.separator + ConstantApp.IMG_Folder
				+ File.separator + ConstantApp.IMG_TouXiang_Folder + File.separator;
	}

	public static String getUserimgTempFolder() {
		return getUserimgFolder() + ConstantApp.IMG_TouXiang_Folder_temp + File.separator;
	}

	/**
	 * Saves the picture as JPEG in both folders, records the kept file's name under "UserImg" and
	 * returns the path of the temp copy, which is the one to upload (a failed write leaves no file
	 * there, so the upload then fails).
	 */
	public static String saveUserImgFile(Context context, Bitmap bitmap) {
		String name = "userimg_" + System.currentTimeMillis() + ".jpg";
		File temp = new File(getUserimgTempFolder(), name);
		if (write(bitmap, temp) && write(bitmap, new File(getUserimgFolder(), name))) {
			PreferenceUtils.setPrefString(context, ConstantApp.UserImg, name);
		}
		return temp.getAbsolutePath();
	}

	private static boolean write(Bitmap bitmap, File file) {
		file.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			L.e("FileUtil1", "cannot write " + file + ": " + e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					L.e("FileUtil1", "close " + file + ": " + e);
				}
			}
		}
	}

	/**
	 * Deletes every file in the folder (sub-folders stay).
	 */
	public static void deleteAllImgFile(Context context, String folder) {
		deleteOtherImgFile(context, folder, null);
	}

	/**
	 * Deletes every file in the folder except the one named keepName.
	 */
	public static void deleteOtherImgFile(Context context, String folder, String keepName) {
		File[] files = new File(folder).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isFile() && !f.getName().equals(keepName)) {
				f.delete();
			}
		}
	}
}
