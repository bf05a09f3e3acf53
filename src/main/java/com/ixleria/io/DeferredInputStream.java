/*
 * Delays opening its content until the first read, single-byte or bulk, since both go through
 * getInputStream. The chosen stream is kept and reused afterwards. close touches only a stream
 * that was actually opened.
 */
package com.ixleria.io;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * An InputStream that opens its content only when first read: the stream at hand, else the value, else the stream at urlString.
 */
public class DeferredInputStream extends InputStream {

	protected InputStream inputStream;
	protected String urlString;
	protected String value;

	public DeferredInputStream() {
	}

	public DeferredInputStream(InputStream inputStream, String urlString) {
		this.inputStream = inputStream;
		this.urlString = urlString;
	}

	public DeferredInputStream(String urlString, String value) {
		this.urlString = urlString;
		this.value = value;
	}

	/**
	 * Protected, so a subclass can fetch urlString some other way.
	 */
	protected InputStream getURLStream(String urlString) throws IOException {
		return new URL(urlString).openStream();
	}

	protected InputStream getInputStream() throws IOException {
		if (inputStream == null) {
			// value wins over urlString and is read as its UTF-8 bytes; urlString is opened only
			// when value is null.
			inputStream = value != null ? new ByteArrayInputStream(value.getBytes("UTF-8")) : getURLStream(urlString);
		}
		return inputStream;
	}

	@Override
	public int read() throws IOException {
		return getInputStream().read();
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		return getInputStream().read(buffer, offset, length);
	}

	@Override
	public void close() throws IOException {
		if (inputStream != null) {
			inputStream.close();
		}
	}

	public String getUrlString() {
		return urlString;
	}

	public void setUrlString(String urlString) {
		this.urlString = urlString;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
