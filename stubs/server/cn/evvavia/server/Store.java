package cn.evvavia.server;

// The replacement server's in-memory store, seeded from seed.json beside this file: the school, its
// classes, the accounts and what they post. Part of the stand-in for the app's servers.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Store {

	/** The code of an unknown or expired access token. */
	public static final String TOKEN_INVALID = "10005";

	public final JsonObject data;
	public final Map<String, JsonObject> sessionTokens = new HashMap<String, JsonObject>();
	public final Map<String, JsonObject> dataCentreTokens = new HashMap<String, JsonObject>();
	public final Map<String, byte[]> files = Collections.synchronizedMap(new HashMap<String, byte[]>());
	public final Map<String, String> staticFiles = new HashMap<String, String>();
	public final java.util.Set<String> uploadTokens = Collections.synchronizedSet(new java.util.HashSet<String>());
	public final List<String> behaviorLogs = new CopyOnWriteArrayList<String>();
	public final List<String> calls = new CopyOnWriteArrayList<String>();
	/** The verify code last sent to each phone (registration and password reset). */
	public final Map<String, String> verifyCodes = Collections.synchronizedMap(new HashMap<String, String>());
	public String mqttHost;
	public int mqttPort;
	private int nextId = 100000;

	private Store(JsonObject data) {
		this.data = data;
		for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("static").entrySet())
			staticFiles.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
		for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("files").entrySet()) {
			String text = e.getValue().getAsString();
			files.put(e.getKey(), text.startsWith("base64:") ? Base64.getDecoder().decode(text.substring(7))
					: text.getBytes(StandardCharsets.UTF_8));
		}
	}

	static Store seeded(String... areas) {
		JsonObject data = read("seed.json");
		// Each area's rows (seed-<area>.json, where it has one) join the tables of the same name.
		for (String area : areas) {
			if (Store.class.getResource("seed-" + area + ".json") == null)
				continue;
			for (Map.Entry<String, JsonElement> e : read("seed-" + area + ".json").entrySet()) {
				if (!data.has(e.getKey()))
					data.add(e.getKey(), e.getValue());
				else if (e.getValue().isJsonArray())
					data.getAsJsonArray(e.getKey()).addAll(e.getValue().getAsJsonArray());
				else
					for (Map.Entry<String, JsonElement> f : e.getValue().getAsJsonObject().entrySet())
						data.getAsJsonObject(e.getKey()).add(f.getKey(), f.getValue());
			}
		}
		return new Store(data);
	}

	private static JsonObject read(String name) {
		return JsonParser.parseReader(new InputStreamReader(Store.class.getResourceAsStream(name), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	public synchronized int newId() {
		return ++nextId;
	}

	public JsonArray table(String name) {
		if (!data.has(name))
			data.add(name, new JsonArray());
		return data.getAsJsonArray(name);
	}

	/** The first row of a table whose field equals the value, or null. */
	public synchronized JsonObject find(String table, String field, String value) {
		for (JsonElement e : table(table)) {
			JsonObject o = e.getAsJsonObject();
			if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(value))
				return o;
		}
		return null;
	}

	/** The row of a table with this id, or null. */
	public JsonObject row(String table, int id) {
		return find(table, "id", String.valueOf(id));
	}

	/** Adds a row, giving it a new id when it has none; returns the row. */
	public synchronized JsonObject insert(String table, JsonObject row) {
		if (!row.has("id"))
			row.addProperty("id", newId());
		table(table).add(row);
		return row;
	}

	public synchronized List<JsonObject> all(String table, String field, String value) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : table(table)) {
			JsonObject o = e.getAsJsonObject();
			if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(value))
				out.add(o);
		}
		return out;
	}

	public synchronized String issueToken(JsonObject user, boolean dataCentre) {
		String token = UUID.randomUUID().toString().replace("-", "");
		(dataCentre ? dataCentreTokens : sessionTokens).put(token, user);
		return token;
	}

	public synchronized JsonObject userOfToken(String token, boolean dataCentre) {
		return (dataCentre ? dataCentreTokens : sessionTokens).get(token);
	}
}
