/*
 * Carries an RPC failure, either built from a local cause or message, or decoded from an
 * RpcResponse error string laid out as className~message~stackTrace.
 */
package com.ixleria.common.rpc.api;

public class RpcException extends Exception {

	protected String rootCauseClassName;
	protected String rootCauseMessage;
	protected String rootCauseStackTrace;
	protected String fullErrorString;

	public RpcException() { }

	public RpcException(String fullErrorString, Throwable cause) {
		super(fullErrorString, cause);
		this.fullErrorString = fullErrorString;
	}

	public RpcException(String fullErrorString) {
		super(fullErrorString);
		this.fullErrorString = fullErrorString;
	}

	public RpcException(Throwable throwable) {
		super(throwable);
	}

	/**
	 * The whole error always goes to fullErrorString, but the three root-cause fields are set only
	 * when splitting on "~" gives at least three parts: "java.io.IOException~Disk full~at ..."
	 * fills all three, while "Disk full" leaves them null. Parts after the third are ignored, and
	 * getMessage stays null because no message reaches Exception.
	 */
	public RpcException(RpcResponse response) {
		String responseError = response.getError();
		if (responseError != null) {
			fullErrorString = responseError;
			String[] exceptionParts = responseError.split("~");
			if (exceptionParts != null && exceptionParts.length >= 3) {
				rootCauseClassName = exceptionParts[0];
				rootCauseMessage = exceptionParts[1];
				rootCauseStackTrace = exceptionParts[2];
			}
		}
	}

	public String getRootCauseClassName() {
		return rootCauseClassName;
	}

	public String getRootCauseMessage() {
		return rootCauseMessage;
	}

	public String getRootCauseStackTrace() {
		return rootCauseStackTrace;
	}

	public String getFullErrorString() {
		return fullErrorString;
	}

}
