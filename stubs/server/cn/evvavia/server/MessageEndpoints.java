package cn.evvavia.server;

// The replacement server's address books (StatusesApi/getContacts), private letters
// (PersonalLetterApi: send, getGroup), the letters other users send (pushed to the members of the
// group as the app server does), the service accounts (ServiceApi) and the pushes of the message
// centre, public for the tests. Part of the stand-in for the app's servers.

import cn.allrun.java.utils.PinYinUtil;
import cn.evvavia.server.ReplacementServer.Call;
import cn.evvavia.server.ReplacementServer.Failure;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MessageEndpoints {

	/** Letter types (PersonalLetter): a chat letter; a notice of the group (title, members changed). */
	static final int LETTER_CHAT = 1;
	/** Group types (PLMessage): two people; a group chat. */
	static final int GROUP_DUAL = 1;
	static final int GROUP_MULTIPLE = 2;

	private MessageEndpoints() {
	}

	static void register(ReplacementServer s) {
		s.on("PersonalLetterApi/send", c -> send(c));
		s.on("PersonalLetterApi/getGroup", c -> group(c.store, memberGroup(c, c.getInt("list_id")), null));
		s.on("StatusesApi/getContacts", c -> contacts(c));
		s.on("ServiceApi/ReadServiceList", c -> servings(c));
		s.on("ServiceApi/DoFollow", c -> follow(c, true));
		s.on("ServiceApi/CancelFollow", c -> follow(c, false));
		s.on("ServiceApi/GetServiceMessage", c -> servingMessages(c));
		s.on("ServiceApi/PublishInfo", c -> {
			JsonObject m = c.store.insert("servingMessages", Endpoints.obj("service_id", serving(c).get("id").getAsInt(),
					"uid", c.user().get("id").getAsInt(), "content", c.get("content"), "ctime", now(), "pic", c.opt("pic", "[]")));
			JsonArray out = new JsonArray();
			out.add(m.deepCopy());
			return out;
		});
	}

	// ---- service accounts

	/**
	 * The services (all, or with all=0 the user's subscribed ones) whose name holds service_name,
	 * newest first, count a page below max_id; each says whether the user subscribed to it.
	 */
	private static JsonElement servings(Call c) {
		int uid = c.user().get("id").getAsInt();
		boolean all = c.getInt("all") == 1;
		int maxId = c.getInt("max_id");
		String key = c.opt("service_name", "");
		JsonArray out = new JsonArray();
		JsonArray table = c.store.table("servings");
		for (int i = table.size() - 1; i >= 0 && out.size() < c.getInt("count"); i--) {
			JsonObject sv = table.get(i).getAsJsonObject();
			boolean subscribed = followOf(c.store, uid, sv.get("id").getAsInt()) != null;
			if ((all || subscribed) && (maxId <= 0 || sv.get("id").getAsInt() < maxId) && sv.get("name").getAsString().contains(key)) {
				JsonObject row = sv.deepCopy();
				row.addProperty("subscribed", subscribed);
				out.add(row);
			}
		}
		return out;
	}

	/** Subscribes the user to the service or ends the subscription; true once it is so. */
	private static JsonElement follow(Call c, boolean subscribe) {
		int uid = c.user().get("id").getAsInt();
		int id = serving(c).get("id").getAsInt();
		JsonObject f = followOf(c.store, uid, id);
		if (subscribe && f == null)
			c.store.insert("servingFollows", Endpoints.obj("uid", uid, "service_id", id));
		else if (!subscribe && f != null)
			c.store.table("servingFollows").remove(f);
		return new JsonPrimitive(true);
	}

	/** The service's messages (its own and its subscribers'), the last count below max_id, oldest first. */
	private static JsonElement servingMessages(Call c) {
		int id = serving(c).get("id").getAsInt();
		int maxId = Integer.parseInt(c.opt("max_id", "0"));
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject m : c.store.all("servingMessages", "service_id", String.valueOf(id)))
			if (maxId <= 0 || m.get("id").getAsInt() < maxId)
				found.add(m);
		JsonArray out = new JsonArray();
		for (JsonObject m : found.subList(Math.max(0, found.size() - c.getInt("count")), found.size()))
			out.add(m.deepCopy());
		return out;
	}

	private static JsonObject serving(Call c) {
		return Endpoints.existing(c, "servings", c.getInt("service_id"), Endpoints.NOT_FOUND, "没有该服务号");
	}

	private static JsonObject followOf(Store st, int uid, int servingId) {
		for (JsonObject f : st.all("servingFollows", "uid", String.valueOf(uid)))
			if (f.get("service_id").getAsInt() == servingId)
				return f;
		return null;
	}

	// ---- contacts

	/**
	 * The address book of the class company_id (its teachers, parents and students; each screen
	 * picks the kinds it shows), for a member of it:
	 * {depts: [the class], emps: [Employee as the app reads it]}; py is "name|pinyin|initials".
	 */
	private static JsonElement contacts(Call c) {
		int orgId = c.getInt("company_id");
		JsonObject org = c.store.row("orgs", orgId);
		if (org == null)
			throw new Failure(Endpoints.NO_SUCH_CLASS, "没有该班级");
		if (!contains(c.user().getAsJsonArray("orgs"), orgId))
			throw new Failure(Endpoints.NOT_ALLOWED, "您不在该班级中");
		String className = org.get("short_name").getAsString();
		JsonArray emps = new JsonArray();
		for (JsonElement e : c.store.table("users")) {
			JsonObject u = e.getAsJsonObject();
			String type = u.get("usertype").getAsString();
			if (!contains(u.getAsJsonArray("orgs"), orgId))
				continue;
			String name = u.get("user_name").getAsString();
			JsonObject child = u.has("child") ? c.store.row("users", u.get("child").getAsInt()) : null;
			emps.add(Endpoints.obj("id", u.get("id").getAsInt(), "username", name, "email", u.has("email") ? u.get("email").getAsString() : "",
					"sex", u.get("sex").getAsInt(), "py", name + "|" + PinYinUtil.getPinYin(name) + "|" + PinYinUtil.getPinYinHeadChar(name),
					"mobile", u.get("mobile").getAsString(), "face", face(u), "company_id", orgId, "dept_id", orgId, "dept_name", className,
					"extra_attr", child == null ? "" : child.get("user_name").getAsString() + "的家长", "usertype", type,
					"showphone", u.has("showphone") ? u.get("showphone").getAsInt() : 1));
		}
		JsonArray depts = new JsonArray();
		depts.add(Endpoints.obj("dept_id", orgId, "dept_name", className));
		return Endpoints.obj("depts", depts, "emps", emps);
	}

	// ---- private letters

	/**
	 * A letter to the group list_id, or with list_id 0 to the group of the sender and to_uids
	 * ("id,id"; the two people's group when it exists). Stored, pushed to the other members;
	 * answers the group with the letter as its last message.
	 */
	private static JsonElement send(Call c) {
		JsonObject group;
		int listId = c.getInt("list_id");
		if (listId == 0) {
			List<Integer> members = new ArrayList<Integer>();
			members.add(c.user().get("id").getAsInt());
			for (String id : c.get("to_uids").split(",")) {
				if (id.trim().isEmpty())
					continue;
				int uid = Integer.parseInt(id.trim());
				if (c.store.row("users", uid) == null)
					throw new Failure(Endpoints.NOT_FOUND, "没有该用户");
				if (!members.contains(uid))
					members.add(uid);
			}
			if (members.size() < 2)
				throw new Failure(Endpoints.OTHER, "请选择收信人");
			group = groupOf(c.store, members, c.getInt("company_id"));
		} else {
			group = memberGroup(c, listId);
		}
		JsonArray typeData = PublishEndpoints.attachments(c, c.opt("pic", "[]"));
		// The app sends its voice clip as one item, not a list.
		String voice = c.opt("voice", "[]");
		typeData.addAll(PublishEndpoints.attachments(c, voice.startsWith("{") ? "[" + voice + "]" : voice));
		JsonObject letter = letter(c.server, group, c.user(), c.get("content"), typeData, null);
		return group(c.store, group, letter);
	}

	/** The group of these members: the two people's group when there is one, else a new group. */
	static JsonObject groupOf(Store st, List<Integer> members, int orgId) {
		if (members.size() == 2)
			for (JsonElement e : st.table("letterGroups")) {
				JsonObject g = e.getAsJsonObject();
				if (g.get("type").getAsInt() == GROUP_DUAL && contains(g.getAsJsonArray("members"), members.get(0))
						&& contains(g.getAsJsonArray("members"), members.get(1)))
					return g;
			}
		JsonArray ids = new JsonArray();
		for (int id : members)
			ids.add(id);
		return st.insert("letterGroups", Endpoints.obj("type", members.size() == 2 ? GROUP_DUAL : GROUP_MULTIPLE, "org_id", orgId,
				"members", ids, "mtime", now()));
	}

	/** The group list_id of the call's user; failing when there is none or the user is not in it. */
	private static JsonObject memberGroup(Call c, int listId) {
		JsonObject group = Endpoints.existing(c, "letterGroups", listId, Endpoints.NOT_FOUND, "没有该对话");
		if (!contains(group.getAsJsonArray("members"), c.user().get("id").getAsInt()))
			throw new Failure(Endpoints.NOT_ALLOWED, "您不在该对话中");
		return group;
	}

	/**
	 * Stores a chat letter of the sender to the group (with the item it shares, or null) and
	 * pushes it to the group's other members.
	 */
	static JsonObject letter(ReplacementServer s, JsonObject group, JsonObject sender, String content, JsonArray typeData, JsonObject shared) {
		Store st = s.store;
		int mtime = now();
		JsonObject letter = st.insert("letters", Endpoints.obj("list_id", group.get("id").getAsInt(), "from_uid", sender.get("id").getAsInt(),
				"content", content, "type", LETTER_CHAT, "mtime", mtime, "type_data", typeData));
		if (shared != null)
			letter.add("shared_source", shared);
		group.addProperty("mtime", mtime);
		group.addProperty("last_letter", letter.get("id").getAsInt());
		JsonObject out = letterJson(st, letter);
		for (JsonElement m : group.getAsJsonArray("members"))
			if (m.getAsInt() != sender.get("id").getAsInt())
				Endpoints.pushLetter(s, m.getAsInt(), out);
		return out;
	}

	/** A letter as the app's PersonalLetter reads it. */
	private static JsonObject letterJson(Store st, JsonObject letter) {
		JsonObject from = st.row("users", letter.get("from_uid").getAsInt());
		JsonArray typeData = letter.getAsJsonArray("type_data");
		JsonObject out = Endpoints.obj("list_id", letter.get("list_id").getAsInt(), "message_id", letter.get("id").getAsInt(),
				"from_uid", from.get("id").getAsInt(), "from_uname", from.get("user_name").getAsString(), "from_face", face(from),
				"content", letter.get("content").getAsString(), "type", letter.get("type").getAsInt(), "mtime", letter.get("mtime").getAsInt(),
				"type_data", typeData.size() == 0 ? "" : typeData.toString());
		if (letter.has("shared_source"))
			out.add("shared_source", letter.get("shared_source").deepCopy());
		return out;
	}

	/** A group as the app's PLMessage reads it, its last message the given letter (or its last stored one). */
	private static JsonObject group(Store st, JsonObject group, JsonObject lastLetter) {
		JsonArray members = new JsonArray();
		List<Integer> ids = new ArrayList<Integer>();
		for (JsonElement m : group.getAsJsonArray("members")) {
			JsonObject u = st.row("users", m.getAsInt());
			members.add(Endpoints.obj("id", u.get("id").getAsInt(), "user_name", u.get("user_name").getAsString(), "face", face(u)));
			ids.add(m.getAsInt());
		}
		Collections.sort(ids);
		StringBuilder memberIds = new StringBuilder();
		for (int id : ids)
			memberIds.append(memberIds.length() == 0 ? "" : "_").append(id);
		JsonObject org = st.row("orgs", group.get("org_id").getAsInt());
		if (lastLetter == null && group.has("last_letter"))
			lastLetter = letterJson(st, st.row("letters", group.get("last_letter").getAsInt()));
		JsonObject out = Endpoints.obj("list_id", group.get("id").getAsInt(), "type", group.get("type").getAsInt(),
				"title", group.has("title") ? group.get("title") : null, "member_ids", memberIds.toString(),
				"org_id", group.get("org_id").getAsInt(), "org_name", org == null ? "" : org.get("short_name").getAsString(),
				"mtime", group.get("mtime").getAsInt(), "members", members);
		if (lastLetter != null)
			out.add("last_message", lastLetter);
		return out;
	}

	private static boolean contains(JsonArray ids, int id) {
		for (JsonElement e : ids)
			if (e.getAsInt() == id)
				return true;
		return false;
	}

	private static String face(JsonObject user) {
		return user.has("face") ? user.get("face").getAsString() : "";
	}

	private static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	// ---- what happens elsewhere, for the tests: a letter another user sends, the pushes

	/** A user sends a letter to another (their two people's group): stored and pushed. Returns the group id. */
	public static int sendLetter(ReplacementServer s, int fromUid, int toUid, String content) {
		return letterFrom(s, fromUid, toUid, content, null);
	}

	/** As sendLetter, the letter sharing an item (its id and type, 9 to 13, as PersonalLetterListAct opens it). */
	public static int shareLetter(ReplacementServer s, int fromUid, int toUid, String content, int sourceId, int sourceType) {
		return letterFrom(s, fromUid, toUid, content, Endpoints.obj("source_id", sourceId, "source_type", sourceType));
	}

	private static int letterFrom(ReplacementServer s, int fromUid, int toUid, String content, JsonObject shared) {
		List<Integer> members = new ArrayList<Integer>();
		members.add(fromUid);
		members.add(toUid);
		JsonObject from = s.store.row("users", fromUid);
		JsonObject group = groupOf(s.store, members, from.getAsJsonArray("orgs").get(0).getAsInt());
		letter(s, group, from, content, new JsonArray(), shared);
		return group.get("id").getAsInt();
	}

	public static void pushOrg(ReplacementServer s, int toUid, String message) {
		Endpoints.pushOrg(s, toUid, message);
	}

	public static void pushGroup(ReplacementServer s, int toUid, String message) {
		Endpoints.pushGroup(s, toUid, message);
	}

	public static void pushNotice(ReplacementServer s, int schoolId) {
		Endpoints.pushNotice(s, schoolId, new JsonObject());
	}

	public static void pushSchoolNews(ReplacementServer s, int schoolId) {
		Endpoints.pushSchoolNews(s, schoolId, new JsonObject());
	}

	public static void pushActivity(ReplacementServer s, int schoolId) {
		Endpoints.pushActivity(s, schoolId, new JsonObject());
	}

	public static void pushHomework(ReplacementServer s, int schoolId) {
		Endpoints.pushHomework(s, schoolId, new JsonObject());
	}

	public static void pushSchoolLetter(ReplacementServer s, int schoolId) {
		Endpoints.pushSchoolLetter(s, schoolId, new JsonObject());
	}

	public static void pushHomeworkLike(ReplacementServer s, int toUid, int weiboId) {
		Endpoints.pushHomeworkLike(s, toUid, weiboId);
	}

	public static void pushHomeworkComment(ReplacementServer s, int toUid, int weiboId) {
		Endpoints.pushHomeworkComment(s, toUid, weiboId);
	}
}
