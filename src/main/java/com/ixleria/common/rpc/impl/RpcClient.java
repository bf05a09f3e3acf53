/*
 * Turns a method call into one HTTP POST and turns its XML answer back into an RpcResponse. The
 * constructor fixes a pooled HttpClient on the configured URL's host. call XML-encodes the
 * four-part call array, gzipping it when the configuration asks, posts it and checks for status
 * 200. It then unzips the answer if the answer's Content-Encoding calls for it and decodes it. A
 * returned RpcDeferredInputStream is handed this client for its later reads.
 */
package com.ixleria.common.rpc.impl;

import com.ixleria.common.rpc.api.Rpc;
import com.ixleria.common.rpc.api.RpcConfiguration;
import com.ixleria.common.rpc.api.RpcDeferredInputStream;
import com.ixleria.common.rpc.api.RpcResponse;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * Sends RPC calls to the RpcServlet at the configured URL.
 */
public class RpcClient {

	protected RpcConfiguration rpcConfiguration;
	protected HttpClient httpClient;

	public RpcClient(RpcConfiguration rpcConfiguration) throws URIException {
		this.rpcConfiguration = rpcConfiguration;
		// The multi-threaded connection manager lets one client serve calls from several threads
		// at once.
		httpClient = new HttpClient(new MultiThreadedHttpConnectionManager());
		// Parsed as an already escaped URI, so a malformed URL fails here with URIException rather
		// than on the first call.
		httpClient.getHostConfiguration().setHost(new URI(rpcConfiguration.getUrl(), true));
	}

	/**
	 * Posts the call, encoded as Object[] { serviceName, methodName, parameterTypes, args }, and decodes the answer.
	 */
	public RpcResponse call(String serviceName, String methodName, Class[] parameterTypes, Object[] args) throws IOException {
		PostMethod postMethod = new PostMethod(rpcConfiguration.getUrl());
		try {
			postMethod.setRequestHeader(Rpc.USER_AGENT, Rpc.IXLERIA_RPC_USER_AGENT);
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			OutputStream outputStream = body;
			if (rpcConfiguration.isGzip()) {
				outputStream = new GZIPOutputStream(body);
				postMethod.setRequestHeader(Rpc.CONTENT_ENCODING, Rpc.GZIP);
				postMethod.setRequestHeader(Rpc.ACCEPT_ENCODING, Rpc.GZIP);
			}
			XMLEncoder encoder = new XMLEncoder(outputStream);
			encoder.writeObject(new Object[] { serviceName, methodName, parameterTypes, args });
			// Closing the encoder also closes the gzip stream, which writes its trailer; reading
			// body before this would give truncated XML or gzip data.
			encoder.close();
			postMethod.setRequestEntity(new ByteArrayRequestEntity(body.toByteArray()));

			int statusCode = httpClient.executeMethod(postMethod);
			// Any status but 200 ends the call with an IOException naming the URL and the status
			// text, before any body is decoded.
			if (statusCode != HttpStatus.SC_OK) {
				throw new IOException("Error calling " + rpcConfiguration.getUrl() + ": " + HttpStatus.getStatusText(statusCode));
			}
			InputStream inputStream = postMethod.getResponseBodyAsStream();
			Header contentEncoding = postMethod.getResponseHeader(Rpc.CONTENT_ENCODING);
			// The answer is unzipped only when the server's Content-Encoding header says so, not
			// just because gzip was requested.
			if (contentEncoding != null && Rpc.needToUnzip(contentEncoding.getValue())) {
				inputStream = new GZIPInputStream(inputStream);
			}
			XMLDecoder decoder = new XMLDecoder(inputStream);
			RpcResponse response = (RpcResponse) decoder.readObject();
			decoder.close();
			if (response.getMethodReturnValue() instanceof RpcDeferredInputStream) {
				((RpcDeferredInputStream) response.getMethodReturnValue()).setRpcClient(this);
			}
			return response;
		}
		finally {
			// Runs after decoding, on success or failure, and returns the connection to the
			// manager; the body has been fully read by then.
			postMethod.releaseConnection();
		}
	}

	public HttpClient getHttpClient() {
		return httpClient;
	}

}
