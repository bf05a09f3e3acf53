/*
 * Helpers for RPC HTTP headers and gzip handling; needToZip and needToUnzip both return true only
 * when the header value is non-null and contains "gzip" anywhere, so "deflate, gzip" counts and a
 * missing header never does.
 */
package com.ixleria.common.rpc.api;

public class Rpc {

	public static final String ACCEPT_ENCODING = "Accept-Encoding";
	public static final String CONTENT_ENCODING = "Content-Encoding";
	public static final String USER_AGENT = "User-Agent";

	public static final String GZIP = "gzip";
	public static final String IXLERIA_RPC_USER_AGENT = "Ixleria-RPC";

	public static boolean needToZip(String acceptEncodingHeader) {
		boolean needsToBeZipped = false;

		if (acceptEncodingHeader != null) {
			needsToBeZipped = acceptEncodingHeader.contains(GZIP);
		}

		return needsToBeZipped;
	}

	public static boolean needToUnzip(String contentEncodingHeader) {
		// Explicitly setting it to use the same logic as needToZip so it reads more clear when it's used.
		return needToZip(contentEncodingHeader);
	}

}
