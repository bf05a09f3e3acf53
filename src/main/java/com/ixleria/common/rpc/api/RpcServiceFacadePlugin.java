/*
 * Pairs a service name with the object that serves calls for it; instances go to
 * IRpcServerManager.addRpcServiceFacade, and the name must match the serviceName a client passes
 * to getRpcServiceProxy.
 */
package com.ixleria.common.rpc.api;

/**
 * A service plugin that provides the RPC Modules with functionality to make a proxied request available from the outside.
 * The name identifies the service to invoke the proxied call on.
 * The serviceFacade is the object which will handle the request into the service call being invoked and performed on behalf of the caller.
 */
public class RpcServiceFacadePlugin {

	protected String name;
	protected Object serviceFacade;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getServiceFacade() {
		return serviceFacade;
	}

	public void setServiceFacade(Object serviceFacade) {
		this.serviceFacade = serviceFacade;
	}

}
