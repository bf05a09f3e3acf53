/*
 * Holds the outcome of one RPC call, either the method's return value or an error string; toString
 * shows the value and, when the error is non-empty, the first line of the cleaned stack trace that
 * RpcException decodes from it.
 */
package com.ixleria.common.rpc.api;

import com.ixleria.util.ExceptionUtils;
import com.ixleria.util.StringUtils;

public class RpcResponse {

	protected Object methodReturnValue;

	protected String error;

	public Object getMethodReturnValue() {
		return methodReturnValue;
	}

	public void setMethodReturnValue(Object methodReturnValue) {
		this.methodReturnValue = methodReturnValue;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String toString() {
		String toReturnValue = "response: " + methodReturnValue;

		if (!StringUtils.isEmpty(error)) {
			toReturnValue += "\nerror   : "
					+ StringUtils.firstLine(ExceptionUtils.clean(new RpcException(this).getRootCauseStackTrace()));
		}

		return toReturnValue;
	}

}
