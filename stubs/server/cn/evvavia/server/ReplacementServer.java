package cn.evvavia.server;

// Stands in for the app's servers, which can't be had here: the app server (POST
// /api/index.php/<Module>/<method>), its data centre (the same under /dc), the storage service
// (form upload and download), the static files the app fetches, and the push broker (Moquette, in
// process). All on free loopback ports, answering from an in-memory Store seeded from seed.json.

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public final class ReplacementServer {

	/** A server call: its parameters, the user its token names (null without one), the store. */
	public static final class Call {
		public final Map<String, String> params;
		public final JsonObject user;
		public final Store store;
		final ReplacementServer server;

		Call(Map<String, String> params, JsonObject user, Store store, ReplacementServer server) {
			this.params = params;
			this.user = user;
			this.store = store;
			this.server = server;
		}

		public String get(String name) {
			String v = params.get(name);
			if (v == null)
				throw new Failure("00003", "missing parameter " + name);
			return v;
		}

		public int getInt(String name) {
			try {
				return Integer.parseInt(get(name).trim());
			} catch (NumberFormatException e) {
				throw new Failure("00003", "bad parameter " + name);
			}
		}

		public String opt(String name, String fallback) {
			String v = params.get(name);
			return v == null || v.isEmpty() ? fallback : v;
		}

		/** The user the call's token names; a call without a valid token fails as the app expects. */
		public JsonObject user() {
			if (user == null)
				throw new Failure(Store.TOKEN_INVALID, "access token invalid");
			return user;
		}

		public void push(String topic, String type, JsonElement data) {
			server.push(topic, type, data);
		}
	}

	/** A failure the server reports in its envelope: {code, message}. */
	public static final class Failure extends RuntimeException {
		final String code;

		public Failure(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	public interface Handler {
		JsonElement handle(Call call);
	}

	private final HttpServer http;
	private final Server broker;
	private final int brokerPort;
	public final Store store;
	private final Map<String, Handler> api = new HashMap<String, Handler>();
	private final Map<String, Handler> dataCentre = new HashMap<String, Handler>();

	private ReplacementServer() throws IOException {
		store = Store.seeded("feed", "publish", "find", "circle", "care", "habitread", "news", "message", "me", "share", "web");
		brokerPort = freePort();
		Properties p = new Properties();
		p.setProperty("host", "127.0.0.1");
		p.setProperty("port", String.valueOf(brokerPort));
		p.setProperty("websocket_port", "disabled");
		p.setProperty("allow_anonymous", "true");
		p.setProperty("persistence_enabled", "false");
		p.setProperty("telemetry_enabled", "false");
		broker = new Server();
		broker.startServer(new MemoryConfig(p));
		store.mqttHost = "127.0.0.1";
		store.mqttPort = brokerPort;

		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::serve);
		http.start();
		Endpoints.register(this);
		FeedEndpoints.register(this);
		PublishEndpoints.register(this);
		FindEndpoints.register(this);
		CircleEndpoints.register(this);
		CareEndpoints.register(this);
		HabitReadEndpoints.register(this);
		NewsEndpoints.register(this);
		MeEndpoints.register(this);
		ShareEndpoints.register(this);
	}

	public static ReplacementServer start() {
		try {
			ReplacementServer s = new ReplacementServer();
			s.pointAppAt();
			return s;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public int brokerPort() {
		return brokerPort;
	}

	/** Points the app's settings at this machine. */
	void pointAppAt() {
		Endpoints.pointAppAt(this);
	}

	public void stop() {
		http.stop(0);
		broker.stopServer();
	}

	/** Adds an app-server call, Module/method. */
	public void on(String call, Handler h) {
		api.put(call, h);
	}

	/** The handler of an app-server call added so far, or null (an area that answers part of a call hands the rest on to it). */
	public Handler handler(String call) {
		return api.get(call);
	}

	/** Adds a data-centre call, Module/method. */
	public void onDataCentre(String call, Handler h) {
		dataCentre.put(call, h);
	}

	/** Publishes {type, data} to an MQTT topic, as the app server does when something happens. */
	public void push(String topic, String type, JsonElement data) {
		JsonObject o = new JsonObject();
		o.add("type", new JsonPrimitive(type));
		o.add("data", data);
		broker.internalPublish(MqttMessageBuilders.publish().topicName(topic).retained(false).qos(MqttQoS.AT_LEAST_ONCE)
				.payload(Unpooled.copiedBuffer(o.toString().getBytes(StandardCharsets.UTF_8))).build(), "server");
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = readAll(ex.getRequestBody());
			if (path.startsWith("/files/")) {
				byte[] data = store.files.get(path.substring("/files/".length()));
				reply(ex, data == null ? 404 : 200, data == null ? new byte[0] : data, "application/octet-stream");
			} else if (path.equals("/upload")) {
				try {
					reply(ex, 200, Endpoints.upload(this, ex.getRequestHeaders().getFirst("Content-Type"), body), "application/json");
				} catch (Failure f) {
					JsonObject error = new JsonObject();
					error.addProperty("error", f.getMessage());
					reply(ex, Integer.parseInt(f.code), error.toString().getBytes(StandardCharsets.UTF_8), "application/json");
				}
			} else if (path.startsWith("/static/")) {
				String text = store.staticFiles.get(path.substring("/static/".length()));
				reply(ex, text == null ? 404 : 200, text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8), "text/plain");
			} else if (path.startsWith("/log/")) {
				store.behaviorLogs.add(form(new String(body, StandardCharsets.UTF_8)).get("data"));
				reply(ex, 200, "{\"code\":\"00000\"}".getBytes(StandardCharsets.UTF_8), "application/json");
			} else {
				boolean dc = path.startsWith("/dc/");
				String call = path.substring(path.indexOf("/api/index.php/") + "/api/index.php/".length());
				Map<String, String> params = form(new String(body, StandardCharsets.UTF_8));
				if (ex.getRequestURI().getRawQuery() != null)
					params.putAll(form(ex.getRequestURI().getRawQuery()));
				reply(ex, 200, envelope(dc ? dataCentre : api, call, params, dc).getBytes(StandardCharsets.UTF_8), "application/json");
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
		}
	}

	private String envelope(Map<String, Handler> calls, String call, Map<String, String> params, boolean dc) {
		JsonObject out = new JsonObject();
		Handler h = calls.get(call);
		try {
			if (h == null)
				throw new Failure("00404", "no such call " + call);
			String token = params.get("access_token");
			JsonObject user = token == null ? null : store.userOfToken(token, dc);
			if (token != null && user == null && !call.startsWith("Oauth2/"))
				throw new Failure(Store.TOKEN_INVALID, "access token invalid");
			store.calls.add(call);
			JsonElement result;
			synchronized (store) { // a test reads the store's rows through find and all meanwhile
				result = h.handle(new Call(params, user, store, this));
			}
			if (result instanceof JsonObject && ((JsonObject) result).has("access_token"))
				return result.toString();
			out.addProperty("code", "00000");
			out.addProperty("message", "ok");
			out.add("result", result);
		} catch (Failure f) {
			out.addProperty("code", f.code);
			out.addProperty("message", f.getMessage());
		}
		return out.toString();
	}

	static Map<String, String> form(String body) {
		Map<String, String> m = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty())
				continue;
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return m;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static void reply(HttpExchange ex, int status, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			return s.getLocalPort();
		}
	}
}
