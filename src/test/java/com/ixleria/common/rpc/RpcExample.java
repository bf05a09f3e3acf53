/*
 * Starts a Jetty server with RpcServlet at /rpc, serving a ConcurrentHashMap as service "map". It
 * then calls the map through a gzipped proxy and stops the server. The servlet is added by class,
 * so the only link the example makes between it and the server manager is the Lookup registration
 * under IRpcServerManager.OID, done before start.
 */
package com.ixleria.common.rpc;

import com.ixleria.common.rpc.api.IRpcServerManager;
import com.ixleria.common.rpc.api.RpcConfiguration;
import com.ixleria.common.rpc.api.RpcServiceFacadePlugin;
import com.ixleria.common.rpc.api.RpcServlet;
import com.ixleria.common.rpc.impl.RpcClientManager;
import com.ixleria.common.rpc.impl.RpcServerManager;
import com.ixleria.core.directory.Lookup;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * Serves a map as the RPC service "map" and calls it through a proxy.
 */
public class RpcExample {

	@SuppressWarnings("unchecked")
	public static void main(String[] args) throws Exception {
		RpcServiceFacadePlugin plugin = new RpcServiceFacadePlugin();
		plugin.setName("map");
		plugin.setServiceFacade(new ConcurrentHashMap<String, String>());
		RpcServerManager rpcServerManager = new RpcServerManager();
		rpcServerManager.addRpcServiceFacade(plugin);
		Lookup.register(IRpcServerManager.OID, rpcServerManager);

		// Port 0 lets Jetty pick a free port, which is read back from the connector only after
		// start.
		Server server = new Server(0);
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(RpcServlet.class, "/rpc");
		server.setHandler(context);
		server.start();
		try {
			RpcConfiguration configuration = new RpcConfiguration();
			configuration.setUrl("http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/rpc");
			configuration.setGzip(true);
			Map<String, String> map = (Map<String, String>) new RpcClientManager().getRpcServiceProxy("map", new Class[] { Map.class }, configuration);
			// Runs on the server's map, so the two prints then show hello and 1.
			map.put("greeting", "hello");
			System.out.println("map.get(\"greeting\") = " + map.get("greeting"));
			System.out.println("map.size() = " + map.size());
		}
		finally {
			server.stop();
		}
	}

}
