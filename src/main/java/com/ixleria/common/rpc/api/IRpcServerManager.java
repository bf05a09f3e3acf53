package com.ixleria.common.rpc.api;

import com.ixleria.core.module.api.IConfigurableModule;

import java.io.IOException;
import java.io.InputStream;

/**
 * Interface which this module offers to the rest of the system.
 */
public interface IRpcServerManager extends IConfigurableModule {

	/** OID for the module, must be unique */
	public final static String OID = "com.ixleria.common.rpc.api.IRpcServerManager";

	/**
	 * Adds a service facade to the RPC Server manager that can then handle RPC requests.
	 * @param serviceFacadePlugin The object that we are actually asking to do service for the specified generic RPC service.
	 */
	public void addRpcServiceFacade(RpcServiceFacadePlugin serviceFacadePlugin);

	/**
	 * Handles a request/response RPC call.
	 * Note: This API does not have any knowledge of the request or response abstractions, it is a raw RPC service.  So it may be used in a
	 * broader and more generic sense.
	 * @param inputStream The request stream.
	 * @throws IOException
	 */
	public InputStream handleRpcRequest(InputStream inputStream) throws IOException;

}
