package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the vendor's cloud: a plain in-memory HTTP server on 127.0.0.1 answering the
 * endpoints the app calls (AccountApi, DeviceApi register them). Replies are computed from the
 * request and the state in {@link CloudState}.
 */
public final class Cloud {

	/** One endpoint: answers a request with a JSON object (or raw bytes through {@link Req#raw}). */
	public interface Handler {
		JsonObject handle(Req req) throws Exception;
	}

	/** A parsed request: method ("GET", "POST", "PUT", "DEL" for ?method=del), query and JSON body. */
	public static final class Req {
		public final String method;
		public final String path;
		public final Map<String, String> query;
		public final JsonObject body;
		public final byte[] bytes;
		public final String contentType;
		byte[] rawReply;
		String rawType;

		Req(String method, String path, Map<String, String> query, JsonObject body, byte[] bytes, String contentType) {
			this.method = method;
			this.path = path;
			this.query = query;
			this.body = body;
			this.bytes = bytes;
			this.contentType = contentType;
		}

		/** A parameter from the query, else from the JSON body; null when absent. */
		public String p(String name) {
			if (query.containsKey(name)) {
				return query.get(name);
			}
			JsonElement e = body == null ? null : body.get(name);
			return e == null || e.isJsonNull() ? null : (e.isJsonPrimitive() ? e.getAsString() : e.toString());
		}

		/** Replies with raw bytes instead of JSON. */
		public JsonObject raw(byte[] data, String type) {
			rawReply = data;
			rawType = type;
			return null;
		}
	}

	public final CloudState state = new CloudState();
	private final Map<String, Handler> routes = new ConcurrentHashMap<String, Handler>();
	private final HttpServer server;

	private Cloud() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50);
		server.createContext("/", this::serve);
		AccountApi.register(this);
		DeviceApi.register(this);
		server.start();
	}

	public static Cloud start() throws IOException {
		return new Cloud();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		server.stop(0);
	}

	/** Registers a handler for a method ("GET", "POST", "PUT", "DEL") and a path such as "/olivia/dev_list.json". */
	public void on(String method, String path, Handler h) {
		routes.put(method + " " + path, h);
	}

	/** A reply with the given result code and message. */
	public static JsonObject result(String code, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("result_code", code);
		o.addProperty("result_msg", msg);
		return o;
	}

	public static JsonObject ok() {
		return result("0", "success");
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
			Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
			byte[] bytes = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			JsonObject body = null;
			if (bytes.length > 0 && (type == null || type.contains("json"))) {
				try {
					body = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
				} catch (RuntimeException notJson) {
					body = null;
				}
			}
			String method = ex.getRequestMethod();
			if ("del".equals(query.get("method"))) {
				method = "DEL";
			} else if ("DELETE".equals(method)) {
				method = "DEL";
			}
			Handler h = routes.get(method + " " + path);
			if (h == null) {
				reply(ex, 404, "{}".getBytes(StandardCharsets.UTF_8), "application/json");
				return;
			}
			Req req = new Req(method, path, query, body, bytes, type);
			JsonObject out;
			synchronized (state) {
				out = h.handle(req);
			}
			if (req.rawReply != null) {
				reply(ex, 200, req.rawReply, req.rawType);
			} else {
				reply(ex, 200, out.toString().getBytes(StandardCharsets.UTF_8), "application/json;charset=utf-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply(ex, 500, "{}".getBytes(StandardCharsets.UTF_8), "application/json");
		} finally {
			ex.close();
		}
	}

	private static void reply(HttpExchange ex, int status, byte[] data, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(data);
		}
	}

	private static Map<String, String> parseQuery(String raw) {
		Map<String, String> m = new HashMap<String, String>();
		if (raw == null) {
			return m;
		}
		for (String kv : raw.split("&")) {
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i);
			String v = i < 0 ? "" : kv.substring(i + 1);
			m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return m;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			b.write(buf, 0, n);
		}
		return b.toByteArray();
	}
}
