package com.evtelor.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtil {
	/**
	 * Current time in milliseconds, as sent in each request's "time" value.
	 */
	public static String getTimeMS() {
		return String.valueOf(System.currentTimeMillis());
	}

	/**
	 * "2016-09-12 10:00:00" or "2016-09-12" -> "2016-09-12"; text that is no such date comes back
	 * unchanged ("" for null).
	 */
	public static String getFormatDate(String date) {
		if (date == null) {
			return "";
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		format.setLenient(false);
		try {
			return format.format(format.parse(date.trim()));
		} catch (ParseException e) {
			return date;
		}
	}
}
