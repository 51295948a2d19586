/*
 * Null-tolerant string checks, number parsing with fallbacks, simple email and mobile-number
 * matching, and a tidier that trims lines and drops blank ones.
 */
package com.dangdang.zframework.utils;

import java.util.regex.Pattern;

public class StringUtil {

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

	/**
	 * True for null or "".
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * True for null, "" or whitespace only.
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static int parseInt(String str, int defaultValue) {
		try {
			// Null, non-numeric and out-of-range input all throw here and fall back to
			// defaultValue; " 42 " parses as 42 because of the trim.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * 0 when str is no number.
	 */
	public static long parseLong(String str) {
		return parseLong(str, 0L);
	}

	public static long parseLong(String str, long defaultValue) {
		try {
			return Long.parseLong(str.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static boolean isEmail(String str) {
		return str != null && EMAIL.matcher(str.trim()).matches();
	}

	/**
	 * An 11-digit mobile number starting with 1.
	 */
	public static boolean isPhoneNumber(String str) {
		return str != null && PHONE.matcher(str.trim()).matches();
	}

	/**
	 * Trims every line (ideographic spaces too) and drops empty lines.
	 */
	public static String formatText(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		// Splits on CRLF, LF or a lone CR, so "a \r\n\r\n b" becomes "a\nb".
		for (String line : text.split("\\r?\\n|\\r")) {
			// Java's \s does not match the ideographic space U+3000, so it is listed alongside it.
			String trimmed = line.replaceAll("^[\\s\\u3000]+|[\\s\\u3000]+$", "");
			if (trimmed.length() > 0) {
				if (sb.length() > 0) {
					sb.append('\n');
				}
				sb.append(trimmed);
			}
		}
		return sb.toString();
	}
}
