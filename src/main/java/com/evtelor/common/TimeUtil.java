package com.evtelor.common;

import java.util.Locale;

public class TimeUtil {
	/**
	 * Milliseconds -> "HH:mm:ss"; a negative value counts as 0.
	 */
	public static String formatTimeHMS(long ms) {
		long total = Math.max(0, ms) / 1000;
		return String.format(Locale.US, "%02d:%02d:%02d", total / 3600, (total / 60) % 60, total % 60);
	}

	/**
	 * Minutes -> "1小时35分钟", "45分钟" or "2小时".
	 */
	public static String getTimeLong(int minutes) {
		int h = minutes / 60;
		int m = minutes % 60;
		if (h == 0) {
			return m + "分钟";
		}
		return m == 0 ? h + "小时" : h + "小时" + m + "分钟";
	}
}
