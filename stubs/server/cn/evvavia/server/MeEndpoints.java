package cn.evvavia.server;

// The replacement server's me tab: the profile (UserApi/update, updateFace on both servers,
// SetPenName), the home-notice switch (SetMessOnOff), the followed classes (getFollowClasses,
// updateFollowClasses) and the teachers' attendance sign-in (SignInApi/signIn, GET ?data=).
// Part of the stand-in for the app's servers.

import static cn.evvavia.server.Endpoints.obj;

import cn.evvavia.server.ReplacementServer.Call;
import cn.evvavia.server.ReplacementServer.Failure;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.Date;

final class MeEndpoints {

	/** SetPenName's answers (errcode): set; taken by another or empty; no such user. */
	static final String PEN_NAME_SET = "01";
	static final String PEN_NAME_TAKEN = "14";
	static final String PEN_NAME_FAILED = "15";

	private MeEndpoints() {
	}

	static void register(ReplacementServer s) {
		s.on("UserApi/update", c -> {
			JsonObject u = c.user();
			u.addProperty("user_name", c.get("user_name"));
			u.addProperty("email", c.get("email"));
			u.addProperty("sex", c.getInt("sex"));
			u.addProperty("province", c.getInt("province_id"));
			u.addProperty("city", c.getInt("city_id"));
			u.addProperty("mood", c.get("mood"));
			u.addProperty("birthday", c.getInt("birthday"));
			return new JsonPrimitive(true);
		});
		// The face is the stored file's address; the data centre keeps the same face.
		s.on("UserApi/updateFace", c -> new JsonPrimitive(face(c, c.user())));
		s.onDataCentre("UserApi/updateFace", c -> new JsonPrimitive(!face(c, c.user()).isEmpty()));
		s.on("UserApi/SetPenName", c -> obj("errcode", penName(c)));
		s.on("UserApi/SetMessOnOff", c -> {
			if (!"home".equals(c.get("module")) || !"hmessonoff".equals(c.get("type")))
				throw new Failure(Endpoints.OTHER, "no such switch");
			self(c).addProperty("hmessonoff", c.getInt("isOnOff"));
			return new JsonPrimitive(true);
		});
		s.on("UserApi/getFollowClasses", c -> {
			JsonArray out = new JsonArray();
			JsonObject u = self(c);
			if (u.has("follow_classes"))
				for (JsonElement id : u.getAsJsonArray("follow_classes")) {
					JsonObject org = c.store.row("orgs", id.getAsInt());
					out.add(obj("class_id", id.getAsInt(), "class_name", org.get("short_name").getAsString()));
				}
			return out;
		});
		// classids: the school id, then the class ids, separated by ";".
		s.on("UserApi/updateFollowClasses", c -> {
			String[] ids = c.get("classids").split(";");
			JsonArray classes = new JsonArray();
			for (int i = 1; i < ids.length; i++) {
				JsonObject org = c.store.row("orgs", Integer.parseInt(ids[i].trim()));
				if (org == null || !org.get("school_id").getAsString().equals(ids[0].trim()))
					throw new Failure(Endpoints.NO_SUCH_CLASS, "no such class " + ids[i]);
				classes.add(org.get("id").getAsInt());
			}
			self(c).add("follow_classes", classes);
			return new JsonPrimitive(true);
		});
		s.on("SignInApi/signIn", c -> signIn(c));
	}

	/** The user uid names, who must be the caller. */
	private static JsonObject self(Call c) {
		if (c.getInt("uid") != c.user().get("id").getAsInt())
			throw new Failure(Endpoints.NOT_ALLOWED, "not your account");
		return c.user();
	}

	private static String face(Call c, JsonObject user) {
		String key = c.get("key");
		if (!c.store.files.containsKey(key))
			throw new Failure(Endpoints.NOT_FOUND, "no such file " + key);
		user.addProperty("face", c.server.baseUrl() + "/files/" + key);
		return user.get("face").getAsString();
	}

	private static String penName(Call c) {
		JsonObject user = c.store.find("users", "usercode", c.get("usercode"));
		if (user == null)
			return PEN_NAME_FAILED;
		String name = c.opt("pen_name", "");
		JsonObject holder = name.isEmpty() ? null : c.store.find("users", "pen_name", name);
		if (name.isEmpty() || holder != null && holder != user)
			return PEN_NAME_TAKEN;
		user.addProperty("pen_name", name);
		return PEN_NAME_SET;
	}

	/**
	 * Signs the teacher data's usercode names in for today (once a day); answers the month's
	 * sign-ins of that teacher, newest first: status, time, usercode, timestamp.
	 */
	private static JsonElement signIn(Call c) {
		String code = JsonParser.parseString(c.get("data")).getAsJsonObject().get("usercode").getAsString();
		if (c.store.find("users", "usercode", code) == null)
			throw new Failure(Endpoints.NOT_FOUND, "没有该用户");
		Date now = new Date();
		String today = new SimpleDateFormat("yyyy-MM-dd").format(now);
		String month = today.substring(0, 7);
		JsonArray out = new JsonArray();
		boolean signed = false;
		for (JsonObject row : c.store.all("signIns", "usercode", code))
			signed |= row.get("time").getAsString().startsWith(today);
		if (!signed)
			c.store.insert("signIns", obj("usercode", code, "status", 1, "time",
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now), "timestamp", (int) (now.getTime() / 1000)));
		for (JsonObject row : c.store.all("signIns", "usercode", code))
			if (row.get("time").getAsString().startsWith(month))
				out.add(row.deepCopy());
		return out;
	}
}
