/*
 * Serves RPC over HTTP: it rejects requests that lack the exact RPC User-Agent, unwraps gzip
 * request bodies, hands the raw stream to the IRpcServerManager found through Lookup, and pipes
 * the result back, gzipped when the client accepts it. Any failure is logged and rethrown as a
 * ServletException.
 */
package com.ixleria.common.rpc.api;

import com.ixleria.core.directory.Lookup;
import com.ixleria.io.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RpcServlet extends HttpServlet {

	private static Log log = LogFactory.getLog("com.ixleria.common.rpc.api.RpcServlet");

	/**
	 * @see javax.servlet.http.HttpServlet#service(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */

	public void service(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
	    // Grab a handle to the RPC and pass along the work to it.

		try {
			// Validation runs first, so an invalid client gets only the 400 error and no body is
			// read or written.
			if (!isValidRequest(request, response)) {
				// Ensure we can handle it.
				return;
			}

			// Decipher out encoding parts -
			boolean unzipInputStream = Rpc.needToUnzip(request.getHeader(Rpc.CONTENT_ENCODING));
			// The two directions are independent: Content-Encoding describes the request body and
			// Accept-Encoding what the client can receive, so a plain request may still get a
			// gzipped reply.
			boolean zipOutputStream = Rpc.needToZip(request.getHeader(Rpc.ACCEPT_ENCODING));

			// Pass the request into the RPC manager -
			InputStream inputStream = request.getInputStream();
			if (unzipInputStream) {
				inputStream = new GZIPInputStream(inputStream);
			}

			// The manager is looked up again on every request rather than kept in a field.
			IRpcServerManager rpcServerManager = (IRpcServerManager) Lookup.get(IRpcServerManager.OID);

			InputStream resultForCaller = rpcServerManager.handleRpcRequest(inputStream);

			// Send back the result -
			OutputStream outputStream = response.getOutputStream();
			if (zipOutputStream) {
				outputStream = new GZIPOutputStream(outputStream);
				// The header is set before any result bytes are piped, since headers cannot change
				// once the response is committed; closing the GZIPOutputStream in the pipe is what
				// writes the gzip trailer.
				response.setHeader(Rpc.CONTENT_ENCODING, Rpc.GZIP);
			}

			// Ensure both streams get closed and flushed.
			StreamUtils.pipe(resultForCaller, outputStream, true, true);
		}
		catch (Exception error) {
			String errorMessage = "Error in RpcServlet.";
			log.error(errorMessage, error);
			// Wrapping keeps any checked exception within the servlet's declared signature while
			// the log keeps the original cause.
			throw new ServletException(errorMessage, error);
		}
	}

	protected boolean isValidRequest(HttpServletRequest request, HttpServletResponse response) throws IOException {
		boolean isValid = true;
        String userAgent = request.getHeader(Rpc.USER_AGENT);
        // The match is exact and case-sensitive: "Ixleria-RPC" passes, while "ixleria-rpc" or
        // "Ixleria-RPC/2" get a 400 error naming the required header value.
        if (userAgent == null || !userAgent.equals(Rpc.IXLERIA_RPC_USER_AGENT)) {
            isValid = false;
            // return an error to the client if we don't know about them
            StringBuffer errorMessage = new StringBuffer();
            errorMessage.append("Invalid client - header '").append(Rpc.USER_AGENT).append("' must be set to '").append(Rpc.IXLERIA_RPC_USER_AGENT).append("'.");
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, errorMessage.toString());
        }

        return isValid;
	}

}
