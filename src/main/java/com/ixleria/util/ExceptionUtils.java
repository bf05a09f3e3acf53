/*
 * Trims a printed stack trace: "\n java.io.IOException: x" becomes "java.io.IOException: x", and
 * null stays null.
 */
package com.ixleria.util;

public class ExceptionUtils {

	/** Drops the blank lines and spaces around a printed stack trace, so that it starts with the exception's own line. */
	public static String clean(String stackTrace) {
		return stackTrace == null ? null : stackTrace.trim();
	}

}
