package com.mivorio.dev449259.app409722;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the podcast's host, which cannot be had here: a small HTTP server on loopback that serves
 * the files of one folder (stubs/podcast-host: the RSS feed, the episodes' audio, the live stream and its
 * SHOUTcast-style /7.html stream stats) by request path, for any host name. Runs and tests reach it by
 * setting the JVM's http.proxyHost=127.0.0.1 and http.proxyPort to its port.
 * Run: java -cp target/classes com.mivorio.dev449259.app409722.PodcastHost stubs/podcast-host 8080
 */
public final class PodcastHost implements HttpHandler {
	private final File root;

	private PodcastHost(File root) {
		this.root = root;
	}

	/** Starts serving root on 127.0.0.1:port (0 picks a free port) and returns the port. */
	public static int start(File root, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new PodcastHost(root));
		server.start();
		return server.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException {
		File root = new File(args.length > 0 ? args[0] : "stubs/podcast-host");
		int port = start(root, args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		System.out.println("podcast host: http.proxyHost=127.0.0.1 http.proxyPort=" + port + " serving " + root);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		File file = new File(root, path == null ? "" : path);
		boolean inside = file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator);
		if (!inside || !file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = Files.readAllBytes(file.toPath());
		exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
		boolean head = "HEAD".equals(exchange.getRequestMethod());
		exchange.sendResponseHeaders(200, head ? -1 : body.length);
		if (!head) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}

	private static String contentType(String name) {
		if (name.endsWith(".xml")) return "application/rss+xml";
		if (name.endsWith(".html")) return "text/html";
		if (name.endsWith(".mp3")) return "audio/mpeg";
		return "audio/wav";
	}
}
