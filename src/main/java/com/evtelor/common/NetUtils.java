package com.evtelor.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {
	/**
	 * -1 no connection, 0 mobile data, 1 wifi (or any other connection that is not metered
	 * mobile data, such as ethernet).
	 */
	public static int getType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return -1;
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return 0;
		}
		return 1;
	}

	public static boolean isMobile(Context context) {
		return getType(context) == 0;
	}
}
