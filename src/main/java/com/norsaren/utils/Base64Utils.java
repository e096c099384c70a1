package com.norsaren.utils;

import java.io.IOException;

public class Base64Utils {
	/**
	 * Standard Base64 without line breaks.
	 */
	public static byte[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}

	/**
	 * Line breaks and other characters outside the alphabet are skipped; malformed input throws.
	 */
	public static byte[] decode(String str) throws IOException {
		try {
			return java.util.Base64.getMimeDecoder().decode(str);
		} catch (IllegalArgumentException e) {
			throw new IOException("bad base64: " + e.getMessage());
		}
	}
}
