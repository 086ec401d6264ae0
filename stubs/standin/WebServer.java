package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the maker's web servers: one HTTP server on 127.0.0.1 that serves the sign-in,
 * register, CCP, file (and, through GameService, game) services, routed by path.
 */
public final class WebServer {

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

	/** Handles one request. */
	interface Route {
		void handle(Call call) throws IOException;
	}

	private WebServer() {
	}

	/** Creates (not starts) the server on 127.0.0.1:port with all web services routed. */
	static HttpServer create(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "standin-http");
			t.setDaemon(true);
			return t;
		}));
		SignInService.register(server);
		CcpService.register(server);
		FileService.register(server);
		return server;
	}

	static void route(HttpServer server, String path, Route route) {
		server.createContext(path, exchange -> {
			Call call = new Call(exchange);
			try {
				route.handle(call);
			} catch (Exception e) {
				e.printStackTrace();
				if (call.status == 0) {
					call.text(500, e.toString());
				}
			} finally {
				System.out.println("[standin] " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()
						+ " -> " + call.status);
				exchange.close();
			}
		});
	}

	/** One request and its reply. */
	static final class Call {
		final HttpExchange exchange;
		private byte[] body;
		int status;

		Call(HttpExchange exchange) {
			this.exchange = exchange;
		}

		/** Last path segment, e.g. "GetNotice" of /CCPService.svc/GetNotice. */
		String method() {
			String path = exchange.getRequestURI().getPath();
			return path.substring(path.lastIndexOf('/') + 1);
		}

		byte[] body() throws IOException {
			if (body == null) {
				try (InputStream in = exchange.getRequestBody()) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					in.transferTo(out);
					body = out.toByteArray();
				}
			}
			return body;
		}

		/** The body as a JSON object; an empty object when the body is empty or not an object. */
		JsonObject json() throws IOException {
			String text = new String(body(), StandardCharsets.UTF_8).trim();
			if (text.isEmpty()) {
				return new JsonObject();
			}
			JsonElement e = JsonParser.parseString(text);
			return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
		}

		/** A query parameter, URL-decoded, or null. */
		String query(String name) {
			String q = exchange.getRequestURI().getRawQuery();
			if (q == null) {
				return null;
			}
			for (String pair : q.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				if (key.equals(name)) {
					return eq < 0 ? "" : decode(pair.substring(eq + 1));
				}
			}
			return null;
		}

		/**
		 * The caller's user id from the ApplicationContext header (URL-encoded context JSON with
		 * "userId", at the top or inside "contextDTO"), or null before login.
		 */
		String callerId() {
			String header = exchange.getRequestHeaders().getFirst("ApplicationContext");
			if (header == null || header.isEmpty()) {
				return null;
			}
			try {
				JsonElement e = JsonParser.parseString(decode(header));
				if (!e.isJsonObject()) {
					return null;
				}
				JsonObject o = e.getAsJsonObject();
				if (!o.has("userId") && o.has("contextDTO") && o.get("contextDTO").isJsonObject()) {
					o = o.getAsJsonObject("contextDTO");
				}
				return str(o, "userId");
			} catch (RuntimeException e) {
				return null;
			}
		}

		/** A request cookie value, or null. */
		String cookie(String name) {
			for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", java.util.List.of())) {
				for (String part : header.split(";")) {
					String p = part.trim();
					if (p.startsWith(name + "=")) {
						return p.substring(name.length() + 1);
					}
				}
			}
			return null;
		}

		void json(JsonElement reply) throws IOException {
			send(200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
		}

		void text(int code, String text) throws IOException {
			send(code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}

		void send(int code, String contentType, byte[] data) throws IOException {
			status = code;
			exchange.getResponseHeaders().set("Content-Type", contentType);
			exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
			if (data.length > 0) {
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(data);
				}
			}
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A string member of a JSON object; null when absent or JSON null. */
	static String str(JsonObject o, String name) {
		JsonElement e = o == null ? null : o.get(name);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	/** A string member of a JSON object; orElse when absent or JSON null. */
	static String str(JsonObject o, String name, String orElse) {
		String s = str(o, name);
		return s != null ? s : orElse;
	}

	static long num(JsonObject o, String name) {
		JsonElement e = o == null ? null : o.get(name);
		return e == null || e.isJsonNull() ? 0 : e.getAsLong();
	}

	static boolean bool(JsonObject o, String name) {
		JsonElement e = o == null ? null : o.get(name);
		return e != null && !e.isJsonNull() && e.getAsBoolean();
	}

	static JsonObject obj(JsonObject o, String name) {
		JsonElement e = o == null ? null : o.get(name);
		return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
	}
}
