/*
 * Runs one Jetty server for the whole class, with RpcServlet at /rpc over two facades and a plain
 * servlet at /files/data. The tests check the RPC path end to end: plain and gzipped results,
 * facade failures arriving as RpcException with their root cause, and refusal of clients lacking
 * the RPC user agent. They also check deferred streams fetched through the client and how
 * RpcException splits the error text. The map facade is static, so tests share its entries.
 */
package com.ixleria.common.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixleria.common.rpc.api.IRpcServerManager;
import com.ixleria.common.rpc.api.RpcConfiguration;
import com.ixleria.common.rpc.api.RpcDeferredInputStream;
import com.ixleria.common.rpc.api.RpcException;
import com.ixleria.common.rpc.api.RpcResponse;
import com.ixleria.common.rpc.api.RpcServiceFacadePlugin;
import com.ixleria.common.rpc.api.RpcServlet;
import com.ixleria.common.rpc.impl.RpcClientManager;
import com.ixleria.common.rpc.impl.RpcServerManager;
import com.ixleria.core.directory.Lookup;
import com.ixleria.io.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class RpcTest {

	/**
	 * Backs the "map" service; tests assert on it directly to see that a proxy call really ran on
	 * the server side.
	 */
	private static final Map<String, Object> map = new ConcurrentHashMap<String, Object>();
	private static Server server;
	private static String rpcUrl;

	/**
	 * Throws a two-level chain so the root-cause test can tell the outer exception from the
	 * innermost one.
	 */
	public static class FailingService implements Callable<Object> {
		public Object call() throws Exception {
			throw new IllegalStateException("outer", new IOException("disk full"));
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		RpcServerManager rpcServerManager = new RpcServerManager();
		rpcServerManager.addRpcServiceFacade(plugin("map", map));
		rpcServerManager.addRpcServiceFacade(plugin("failing", new FailingService()));
		Lookup.register(IRpcServerManager.OID, rpcServerManager);

		// Port 0 picks a free port; rpcUrl is built only after start, when the connector knows the
		// port.
		server = new Server(0);
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(RpcServlet.class, "/rpc");
		// Answers GET with fixed bytes that the deferred-stream test expects to read back.
		context.addServlet(new ServletHolder(new HttpServlet() {
			protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
				response.getOutputStream().write("deferred bytes".getBytes("UTF-8"));
			}
		}), "/files/data");
		server.setHandler(context);
		server.start();
		rpcUrl = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/rpc";
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	private static RpcServiceFacadePlugin plugin(String name, Object serviceFacade) {
		RpcServiceFacadePlugin plugin = new RpcServiceFacadePlugin();
		plugin.setName(name);
		plugin.setServiceFacade(serviceFacade);
		return plugin;
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(String serviceName, Class<T> type, boolean gzip) {
		RpcConfiguration configuration = new RpcConfiguration();
		configuration.setUrl(rpcUrl);
		configuration.setGzip(gzip);
		return (T) new RpcClientManager().getRpcServiceProxy(serviceName, new Class[] { type }, configuration);
	}

	private static String read(InputStream inputStream) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// pipe closes both streams, so the stream under test is closed even when the read fails.
		StreamUtils.pipe(inputStream, bytes, true, true);
		return bytes.toString("UTF-8");
	}

	@Test
	public void proxyCallReturnsTheFacadeResultPlainAndGzipped() {
		// Keys differ per pass, so the gzipped pass cannot succeed on the entry left by the plain
		// pass.
		for (boolean gzip : new boolean[] { false, true }) {
			Map<String, Object> remote = proxy("map", Map.class, gzip);
			remote.put("key " + gzip, "value " + gzip);
			assertEquals("value " + gzip, map.get("key " + gzip));
			assertEquals("value " + gzip, remote.get("key " + gzip));
		}
	}

	@Test
	public void facadeFailureReachesTheCallerAsItsRootCause() throws Exception {
		try {
			// The facade throws IllegalStateException("outer") caused by IOException("disk full");
			// the caller must see the IOException, not the outer one.
			proxy("failing", Callable.class, true).call();
			fail();
		}
		catch (RpcException error) {
			assertEquals("java.io.IOException", error.getRootCauseClassName());
			assertEquals("disk full", error.getRootCauseMessage());
			assertTrue(error.getRootCauseStackTrace().startsWith("java.io.IOException: disk full"));
		}
	}

	@Test
	public void callerWithoutRpcUserAgentIsRefused() throws Exception {
		// A bare PostMethod sends no RPC user agent, so the servlet is expected to answer 400 with
		// a body naming the header.
		PostMethod postMethod = new PostMethod(rpcUrl);
		assertEquals(HttpServletResponse.SC_BAD_REQUEST, new HttpClient().executeMethod(postMethod));
		assertTrue(postMethod.getResponseBodyAsString().contains("Invalid client - header"));
	}

	@Test(timeout = 10000)
	public void deferredStreamIsReadThroughTheRpcClient() throws Exception {
		// The entries are RpcDeferredInputStreams with no stream and only a path, one relative and
		// one absolute; the client sets itself on them when they come back from a call.
		map.put("data", new RpcDeferredInputStream((InputStream) null, "files/data"));
		map.put("missing", new RpcDeferredInputStream((InputStream) null, "/files/missing"));
		Map<String, Object> remote = proxy("map", Map.class, false);
		// Asked twice, checking that after one failed fetch a new call's stream fails the same
		// way, with an IOException naming the path.
		for (int i = 0; i < 2; i++) {
			try {
				read((InputStream) remote.get("missing"));
				fail();
			}
			catch (IOException error) {
				assertTrue(error.getMessage().contains("/files/missing"));
			}
		}
		assertEquals("deferred bytes", read((InputStream) remote.get("data")));
		try {
			// Built locally, this stream never passed through RpcClient.call and so has no client
			// to read with.
			read(new RpcDeferredInputStream((InputStream) null, "files/data"));
			fail();
		}
		catch (IOException error) {
			assertTrue(error.getMessage().contains("RpcClient is null"));
		}
	}

	@Test
	public void rpcExceptionSplitsOnlyAThreePartError() {
		RpcResponse response = new RpcResponse();
		// The trace part begins with a newline and a space; the expected toString line equals that
		// part trimmed and cut at its first line break.
		response.setError("java.io.IOException~disk full~\n java.io.IOException: disk full\n\tat Somewhere");
		RpcException error = new RpcException(response);
		assertEquals("java.io.IOException", error.getRootCauseClassName());
		assertEquals("disk full", error.getRootCauseMessage());
		assertEquals("response: null\nerror   : java.io.IOException: disk full", response.toString());

		// Without two '~' separators no part is split out, and toString shows the error as null.
		response.setError("disk full");
		error = new RpcException(response);
		assertNull(error.getRootCauseClassName());
		assertNull(error.getRootCauseStackTrace());
		assertEquals("response: null\nerror   : null", response.toString());
	}

}
