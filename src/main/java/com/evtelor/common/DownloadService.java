package com.evtelor.common;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

public class DownloadService {
	/**
	 * MIME type for opening a downloaded file by its extension ("*\/*" when unknown).
	 */
	public static String getMIMEType(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
		if ("apk".equals(ext)) {
			return "application/vnd.android.package-archive";
		}
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		return type == null ? "*/*" : type;
	}
}
