/*
 * Builds a dynamic proxy that turns every interface method into a remote call on the named
 * service, through one RpcClient made for that proxy. A reply carrying an error is raised as
 * RpcException; otherwise the reply's return value is returned.
 */
package com.ixleria.common.rpc.impl;

import com.ixleria.common.rpc.api.IRpcClientManager;
import com.ixleria.common.rpc.api.RpcConfiguration;
import com.ixleria.common.rpc.api.RpcException;
import com.ixleria.common.rpc.api.RpcResponse;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.apache.commons.httpclient.URIException;

public class RpcClientManager implements IRpcClientManager {

	public Object getRpcServiceProxy(final String serviceName, Class[] classes, RpcConfiguration rpcConfiguration) {
		final RpcClient rpcClient;
		try {
			rpcClient = new RpcClient(rpcConfiguration);
		}
		catch (URIException error) {
			throw new IllegalArgumentException("Invalid RPC URL " + rpcConfiguration.getUrl(), error);
		}
		// classes must not be empty, since its first entry supplies the class loader;
		// java.lang.reflect.Proxy also routes equals, hashCode and toString to the handler, so
		// those calls go remote too.
		return Proxy.newProxyInstance(classes[0].getClassLoader(), classes, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				// For a no-argument method the proxy passes args as null, and it is sent as null.
				RpcResponse response = rpcClient.call(serviceName, method.getName(), method.getParameterTypes(), args);
				if (response.getError() != null) {
					throw new RpcException(response);
				}
				return response.getMethodReturnValue();
			}
		});
	}

}
