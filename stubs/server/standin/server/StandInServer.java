// Stand-in for the maker's servers that the SDKs talk to over HTTP (the analytics endpoint, the
// auth server): one small HTTP server on 127.0.0.1. The services register their routes on it;
// the app finds it through the address its settings give (README), never a fixed address in code.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class StandInServer {
	/** The port the app's settings name (README). */
	public static final int PORT = 18765;

	/** One request as a handler sees it. */
	public static final class Request {
		public final Map<String, String> query;
		public final Map<String, List<String>> headers;
		public final String body;

		Request(Map<String, String> query, Map<String, List<String>> headers, String body) {
			this.query = query;
			this.headers = headers;
			this.body = body;
		}

		public String header(String name) {
			for (Map.Entry<String, List<String>> e : headers.entrySet()) {
				if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
					return e.getValue().get(0);
				}
			}
			return null;
		}
	}

	/** A reply: HTTP status and a JSON body. */
	public static final class Response {
		public final int status;
		public final String json;

		public Response(int status, String json) {
			this.status = status;
			this.json = json;
		}
	}

	public interface Handler {
		Response handle(Request request) throws Exception;
	}

	private static StandInServer instance;

	private final HttpServer http;
	private final Map<String, Handler> routes = new ConcurrentHashMap<>();

	private StandInServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.setExecutor(Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "stand-in-server");
			t.setDaemon(true);
			return t;
		}));
		http.createContext("/", this::serve);
		http.start();
	}

	/**
	 * Starts the server on PORT once per process, with every service's routes. Under the tests a
	 * second class loader (a second Robolectric sandbox) finds it already serving, and returns null.
	 */
	public static synchronized StandInServer start() throws IOException {
		if (instance == null) {
			if (System.getProperty(OWNER) != null) {
				return null;
			}
			instance = new StandInServer(PORT);
			System.setProperty(OWNER, String.valueOf(StandInServer.class.getClassLoader()));
			AnalyticsService.register(instance);
			AuthService.register(instance);
		}
		return instance;
	}

	private static final String OWNER = "standin.server.owner";

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void route(String method, String path, Handler handler) {
		routes.put(method + " " + path, handler);
	}

	private void serve(HttpExchange exchange) throws IOException {
		Response response;
		try (InputStream in = exchange.getRequestBody()) {
			String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			String path = exchange.getRequestURI().getPath();
			Handler handler = routes.get(exchange.getRequestMethod() + " " + path);
			if (handler == null) {
				response = new Response(404, "{\"error\":\"no route " + exchange.getRequestMethod() + " " + path + "\"}");
			} else {
				response = handler.handle(new Request(parseQuery(exchange.getRequestURI().getRawQuery()),
						exchange.getRequestHeaders(), body));
			}
		} catch (Exception e) {
			response = new Response(500, "{\"error\":\"" + String.valueOf(e.getMessage()).replace("\"", "'") + "\"}");
		}
		byte[] bytes = response.json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(response.status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	static Map<String, String> parseQuery(String raw) {
		Map<String, String> query = new LinkedHashMap<>();
		if (raw == null || raw.isEmpty()) {
			return query;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return query;
	}
}
