/*
 * Reads the app's label and version name from the package manager for this context's own package.
 */
package com.evtelor.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppUtils {
	public static String getAppName(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			return String.valueOf(info.applicationInfo.loadLabel(pm));
		} catch (PackageManager.NameNotFoundException e) {
			// Falls back to the package name, so the caller still gets a non-null text.
			return context.getPackageName();
		}
	}

	/**
	 * android:versionName of the manifest, "" when none is set.
	 */
	public static String getVersionName(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName == null ? "" : info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
