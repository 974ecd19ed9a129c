/*
 * Stand-in for the ad service, not the real one: a small HTTP server on 127.0.0.1 (JDK only) that
 * answers what the SDK asks from the data files in stubs/data, and keeps what it received.
 *   /domain.php?id=P  {"info":{"domain":"<own layout address>?"}} for a publisher listed in
 *                     publishers.txt, 404 for any other
 *   /layout?c=ID&...  layouts/ID.json with {{host}} replaced by the stand-in's address, 404 if none
 *   /log?...          a POSTed log: its body is kept, the answer is logAnswer ("OK")
 *   /track?..., /click?...  kept, answered 200
 *   /files/NAME       files/NAME
 * The SDK reaches it through the JVM's http.proxyHost/http.proxyPort (useAsProxy), so the domain
 * center's host named in the SDK lands here and nothing leaves the machine.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

public final class AdServerStub {
	private final HttpServer server;
	private final Path data;
	/** Every request as path?query, in the order received. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
	/** The bodies of the log POSTs. */
	public final List<String> logs = Collections.synchronizedList(new ArrayList<>());
	public volatile String logAnswer = "OK";

	public AdServerStub(Path data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public String address() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Points the JVM's HTTP proxy at this server. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Layout id as served, {{host}} replaced by this server's address; null if there is none. */
	public String layout(String id) throws IOException {
		Path layout = id == null ? null : data.resolve("layouts").resolve(id + ".json");
		return layout != null && Files.isRegularFile(layout) ? Files.readString(layout).replace("{{host}}", address()) : null;
	}

	/** The requests received on the given path, with their queries. */
	public List<String> received(String path) {
		List<String> found = new ArrayList<>();
		synchronized (requests) {
			for (String request : requests) {
				if (request.equals(path) || request.startsWith(path + "?")) {
					found.add(request);
				}
			}
		}
		return found;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		byte[] body = exchange.getRequestBody().readAllBytes();
		requests.add(query == null ? path : path + "?" + query);
		if (path.equals("/domain.php")) {
			List<String> known = Files.readAllLines(data.resolve("publishers.txt"));
			String id = parameter(query, "id");
			if (id != null && known.contains(id)) {
				answer(exchange, 200, ("{\"info\":{\"domain\":\"" + address() + "/layout?\"}}").getBytes(StandardCharsets.UTF_8));
			} else {
				answer(exchange, 404, new byte[0]);
			}
		} else if (path.equals("/layout")) {
			String text = layout(parameter(query, "c"));
			if (text != null) {
				answer(exchange, 200, text.getBytes(StandardCharsets.UTF_8));
			} else {
				answer(exchange, 404, new byte[0]);
			}
		} else if (path.equals("/log")) {
			logs.add(new String(body, StandardCharsets.UTF_8));
			answer(exchange, 200, logAnswer.getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/track") || path.equals("/click")) {
			answer(exchange, 200, new byte[0]);
		} else if (path.startsWith("/files/") && Files.isRegularFile(data.resolve("files").resolve(path.substring(7)))) {
			answer(exchange, 200, Files.readAllBytes(data.resolve("files").resolve(path.substring(7))));
		} else {
			answer(exchange, 404, new byte[0]);
		}
	}

	private static String parameter(String query, String name) {
		if (query == null) {
			return null;
		}
		for (String pair : query.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0 && pair.substring(0, equals).equals(name)) {
				return URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	private static void answer(HttpExchange exchange, int status, byte[] bytes) throws IOException {
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
