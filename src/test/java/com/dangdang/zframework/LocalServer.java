/*
 * Wraps the JDK's com.sun.net.httpserver server for tests. The constructor binds to loopback on
 * port 0, so the system picks a free port, and starts the server at once. url builds addresses
 * from that port, on registers a handler for a path prefix, and answer writes a complete response.
 */
package com.dangdang.zframework;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/** A plain HTTP server on a free loopback port, for the framework's network tests. */
public class LocalServer {
	public final HttpServer server;

	public LocalServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void on(String path, HttpHandler handler) {
		server.createContext(path, handler);
	}

	public static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
		// A length of -1 tells HttpServer that no body follows, so an empty body such as the 500
		// answer sends no content.
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public void stop() {
		server.stop(0);
	}
}
