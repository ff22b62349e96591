/*
 * Stand-in for the report server (CalbeDexV2API) and for the game's server that purchase
 * verification and rechargeIssueOrder post to; neither can be had here. It listens on this
 * machine, prints each request it gets (method, path, headers, body) and answers 200.
 * Start: java stubs/server/standin/HttpStandIn.java PORT
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class HttpStandIn {
	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		start(port, System.out::println);
		System.out.println("HTTP stand-in listening on 127.0.0.1:" + port);
	}

	/** Starts the server; each request is handed to out as text. */
	public static HttpServer start(int port, Consumer<String> out) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			StringBuilder request = new StringBuilder(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
				request.append('\n').append(header.getKey()).append(": ").append(String.join(",", header.getValue()));
			}
			request.append("\n\n").append(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			out.accept(request.toString());
			byte[] answer = "OK".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream body = exchange.getResponseBody()) {
				body.write(answer);
			}
		});
		server.start();
		return server;
	}
}
