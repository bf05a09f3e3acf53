/*
 * Holds the URL and gzip flag that RpcClient reads on each call; the URL also fixes the client's
 * host when the client is built.
 */
package com.ixleria.common.rpc.api;

/**
 * The client's configuration of an RPC service.
 */
public class RpcConfiguration {

	/** where the service's RpcServlet answers */
	protected String url;
	/** whether the calls and their answers are gzipped */
	protected boolean gzip;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isGzip() {
		return gzip;
	}

	public void setGzip(boolean gzip) {
		this.gzip = gzip;
	}

}
