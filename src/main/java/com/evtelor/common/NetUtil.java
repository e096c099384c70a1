package com.evtelor.common;

import java.net.MalformedURLException;
import java.net.URL;

public class NetUtil {
	/**
	 * Host part of a URL, or "" when the URL cannot be parsed.
	 */
	public static String getHostName(String url) {
		try {
			return new URL(url).getHost();
		} catch (MalformedURLException e) {
			return "";
		}
	}
}
