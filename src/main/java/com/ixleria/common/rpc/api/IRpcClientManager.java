package com.ixleria.common.rpc.api;

import com.ixleria.core.module.api.IConfigurableModule;

/**
 * Interface which this module offers to the rest of the system.
 */
public interface IRpcClientManager extends IConfigurableModule {

	/** OID for the module, must be unique */
	public final static String OID = "com.ixleria.common.rpc.api.IRpcClientManager";

	/**
	 * Returns a generic proxied RPC service.
	 * @param serviceName The name of the service.  Must match the serviceName in the RPC server.
	 * @param classes The classes that this proxied service implements.
	 * @param rpcConfiguration The RPC service's configuration for the client.
	 */
	public Object getRpcServiceProxy(String serviceName, Class[] classes, RpcConfiguration rpcConfiguration);

}
