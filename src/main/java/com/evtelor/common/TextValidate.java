package com.evtelor.common;

/**
 * Input filters (each gives the same text when run on its own result) and checks.
 */
public class TextValidate {
	/** Keeps digits only (phone numbers, SMS codes). */
	public static String StringNum(String str) {
		return str == null ? "" : str.replaceAll("[^0-9]", "");
	}

	/** Keeps digits and Latin letters only (passwords). */
	public static String StringPW(String str) {
		return str == null ? "" : str.replaceAll("[^0-9A-Za-z]", "");
	}

	/** Keeps Chinese characters, letters, digits and '_' (nicknames). */
	public static String StringNickName(String str) {
		return str == null ? "" : str.replaceAll("[^0-9A-Za-z_\\u4E00-\\u9FA5]", "");
	}

	/**
	 * Keeps printable Latin text, Chinese characters and punctuation, and line breaks; drops
	 * emoji, symbols and control characters (comments, introduction, feedback).
	 */
	public static String StringFilterComment(String str) {
		return str == null ? "" : str.replaceAll(
				"[^\\n\\u0020-\\u007E\\u00A0-\\u00FF\\u2010-\\u206F\\u3000-\\u303F\\u4E00-\\u9FA5\\uFF00-\\uFFEF]", "");
	}

	/** Drops separators (commas, dots, spaces) at both ends of a list such as "a,b,c,". */
	public static String trimDot(String str) {
		return str == null ? "" : str.replaceAll("^[\\s,，、.。;；]+|[\\s,，、.。;；]+$", "");
	}

	/** An 11-digit mainland mobile number: 1, then 3-9, then 9 digits. */
	public static boolean isMobileNO(String str) {
		return str != null && str.matches("1[3-9][0-9]{9}");
	}

	public static boolean isDigit(String str) {
		return str != null && str.matches("[0-9]+");
	}

	public static boolean isAlpha(String str) {
		return str != null && str.matches("[A-Za-z]+");
	}
}
