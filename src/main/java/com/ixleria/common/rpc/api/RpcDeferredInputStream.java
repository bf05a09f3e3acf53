/*
 * Opens the stream behind a deferred URL string, using the RpcClient's HttpClient for HTTP URLs
 * and relative paths and java.net.URL for other schemes. setRpcClient must be called before the
 * stream is resolved, because getURLStream throws an IOException while rpcClient is null, even for
 * non-HTTP URLs. For HTTP, the returned stream owns the GET connection and releases it when
 * closed.
 */
package com.ixleria.common.rpc.api;

import com.ixleria.common.rpc.impl.RpcClient;
import com.ixleria.io.DeferredInputStream;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A {@link DeferredInputStream} that resolves its urlString through the RPC client's HTTP connection.
 */
public class RpcDeferredInputStream extends DeferredInputStream {

	//
	// Instance members
	//

	private static Log log = LogFactory.getLog(RpcDeferredInputStream.class);

	//
	// Property members
	//

	/** used to return a stream to the client */
	protected RpcClient rpcClient;

	//
	// Constructors
	//
	public RpcDeferredInputStream() {
		super();
	}

	public RpcDeferredInputStream(InputStream inputStream, String urlString) {
		super(inputStream, urlString);
	}

	public RpcDeferredInputStream(String urlString, String value) {
		super(urlString, value);
	}

	/* (non-Javadoc)
	 * @see com.ixleria.io.DeferredInputStream#getURLStream(java.lang.String)
	 */
	@Override
	protected InputStream getURLStream(String urlString) throws IOException {
		if (log.isTraceEnabled()) {
			log.trace("getURLStream(" + urlString + ")");
		}
		if (rpcClient == null) {
			throw new IOException("Unable to get stream, the RpcClient is null.");
		}

		InputStream inputStream;
		if (urlString.indexOf(":") >= 0 && !urlString.startsWith("http")) {
			inputStream = (new URL(urlString)).openStream();
		}
		else {
			// turn relative path into an absolute path
			final HttpClient httpClient = this.rpcClient.getHttpClient();
			// A relative path such as "docs/a.txt" becomes "/docs/a.txt" and then gets the host
			// URL of the client's host configuration in front of it; URLs starting with "http"
			// pass through unchanged.
			if (!(urlString.startsWith("http") || urlString.startsWith("/"))) {
			    urlString = "/" + urlString;
			}
			if (!urlString.startsWith("http")) {
			    urlString = httpClient.getHostConfiguration().getHostURL() + urlString;
			}

			final GetMethod getMethod = new GetMethod(urlString);
			try {
				// A non-200 status is turned into an IOException so it shares the catch below,
				// which releases the connection because no stream exists yet to release it on
				// close.
				int statusCode = httpClient.executeMethod(getMethod);
		        if (statusCode != HttpStatus.SC_OK) {
		            throw new IOException("Error connecting to host " + urlString + ": " + HttpStatus.getStatusText(statusCode));
		        }
			}
			catch (IOException error) {
				getMethod.releaseConnection();
				throw error;
			}

	        // Closing this wrapper releases the GET connection even if the close itself fails, so
	        // callers must close the stream to free the connection.
	        inputStream = new BufferedInputStream(getMethod.getResponseBodyAsStream()) {
	        	@Override
	        	public void close() throws IOException {
	        		try {
	        			super.close();
	        		}
	        		finally {
	        			getMethod.releaseConnection();
	        		}
	        	}
	        };
		}

		return inputStream;
	}

	//
	// Public accessor methods
	//

	public RpcClient getRpcClient() {
	    return rpcClient;
	}

	public void setRpcClient(RpcClient rpcClient) {
	    this.rpcClient = rpcClient;
	}

}
