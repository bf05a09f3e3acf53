/*
 * Null-tolerant string checks; firstLine splits once at \n or \r\n, so "a\r\nb\nc" gives "a".
 */
package com.ixleria.util;

public class StringUtils {

	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	/** Returns the text before the first line break, or null for null. */
	public static String firstLine(String value) {
		return value == null ? null : value.split("\r?\n", 2)[0];
	}

}
