/*
 * Holds pipe, a buffered copy that closes the streams it is asked to close whether or not the copy
 * fails.
 */
package com.ixleria.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

	/** Copies all of the input to the output and flushes it, then closes the streams it is told to. */
	public static void pipe(InputStream inputStream, OutputStream outputStream, boolean closeInput, boolean closeOutput) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, count);
			}
			outputStream.flush();
		}
		finally {
			// The nested finally closes the output even if closing the input throws.
			try {
				if (closeInput) {
					inputStream.close();
				}
			}
			finally {
				if (closeOutput) {
					outputStream.close();
				}
			}
		}
	}

}
