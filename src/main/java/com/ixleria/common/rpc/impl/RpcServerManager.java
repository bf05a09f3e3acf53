/*
 * Serves decoded RPC calls. Facades are registered by plugin name. handleRpcRequest decodes the
 * four-part call array, looks up the facade by name, finds a public method by name and parameter
 * types, and invokes it. Every outcome, return value or error, is XML-encoded into an RpcResponse
 * and returned as an in-memory stream.
 */
package com.ixleria.common.rpc.impl;

import com.ixleria.common.rpc.api.IRpcServerManager;
import com.ixleria.common.rpc.api.RpcResponse;
import com.ixleria.common.rpc.api.RpcServiceFacadePlugin;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RpcServerManager implements IRpcServerManager {

	private static Log log = LogFactory.getLog(RpcServerManager.class);

	protected Map<String, RpcServiceFacadePlugin> serviceFacadePlugins = new ConcurrentHashMap<String, RpcServiceFacadePlugin>();

	public void addRpcServiceFacade(RpcServiceFacadePlugin serviceFacadePlugin) {
		// A second plugin with the same name replaces the first.
		serviceFacadePlugins.put(serviceFacadePlugin.getName(), serviceFacadePlugin);
	}

	public InputStream handleRpcRequest(InputStream inputStream) throws IOException {
		RpcResponse response = new RpcResponse();
		try {
			XMLDecoder decoder = new XMLDecoder(inputStream);
			Object[] call = (Object[]) decoder.readObject();
			decoder.close();
			Object serviceFacade = serviceFacadePlugins.get(call[0]).getServiceFacade();
			// The parameter types come from the caller's interface method, so getMethod finds the
			// facade's public method with the same signature, for example put(Object, Object) for
			// a Map proxy.
			Method method = serviceFacade.getClass().getMethod((String) call[1], (Class[]) call[2]);
			response.setMethodReturnValue(method.invoke(serviceFacade, (Object[]) call[3]));
		}
		catch (Exception error) {
			log.debug("Error in RPC call.", error);
			// Unwinds to the innermost cause. Suppose a facade throws IllegalStateException caused
			// by IOException("disk full"). That arrives wrapped in InvocationTargetException, and
			// the loop stops at the IOException.
			Throwable rootCause = error;
			while (rootCause.getCause() != null) {
				rootCause = rootCause.getCause();
			}
			StringWriter stackTrace = new StringWriter();
			rootCause.printStackTrace(new PrintWriter(stackTrace));
			// The error is the class name, message and printed trace joined by '~', for example
			// "java.io.IOException~disk full~java.io.IOException: disk full..."; a null message
			// appears as the text null.
			response.setError(rootCause.getClass().getName() + "~" + rootCause.getMessage() + "~" + stackTrace);
		}

		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		XMLEncoder encoder = new XMLEncoder(outputStream);
		encoder.writeObject(response);
		encoder.close();
		return new ByteArrayInputStream(outputStream.toByteArray());
	}

}
