package com.norsaren.utils;

public class Base64Utils2 {
	/**
	 * Accepts the standard and the URL-safe alphabet; malformed input gives an empty array.
	 */
	public static byte[] decode(String str) {
		if (str == null) {
			return new byte[0];
		}
		try {
			return java.util.Base64.getMimeDecoder().decode(str.replace('-', '+').replace('_', '/'));
		} catch (IllegalArgumentException e) {
			return new byte[0];
		}
	}
}
