package cn.evvavia.server;

// The replacement server's good habit (GoodHabitApi: the catalogue, joining, check-ins, the class's
// ranking, the dynamics with their likes and comments) and reading (ReadApi: the class's reading
// dynamics with their likes and comments, the reading bank, the book bar). Part of the stand-in for
// the app's servers.

import static cn.evvavia.server.Endpoints.DELETED;

import cn.evvavia.server.ReplacementServer.Call;
import cn.evvavia.server.ReplacementServer.Failure;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

final class HabitReadEndpoints {


	private HabitReadEndpoints() {
	}

	static void register(ReplacementServer s) {
		// Good habit.
		s.on("GoodHabitApi/GetHabitFindInfoInit", c -> Endpoints.obj("category", copy(c.store.table("habitCategories")),
				"data", habitsOf(c, "0")));
		s.on("GoodHabitApi/GetHabitFindInfo", c -> habitsOf(c, c.get("cate")));
		s.on("GoodHabitApi/JoinHabit", c -> new JsonPrimitive(join(c)));
		s.on("GoodHabitApi/getHabitByUser", c -> {
			JsonArray out = new JsonArray();
			for (JsonObject in : c.store.all("habitInsists", "uid", String.valueOf(uid(c))))
				out.add(Endpoints.obj("habit_id", in.get("habit_id"), "habit_name", habit(c, in.get("habit_id").getAsInt()).get("habit_name"),
						"habit_insist_id", in.get("id"), "signin_days", in.get("signin_days"), "begin_time", in.get("begin_time")));
			return Endpoints.obj("habit", out);
		});
		s.on("GoodHabitApi/getHabitInfo", c -> ranking(c));
		s.on("GoodHabitApi/habitSignIn", c -> new JsonPrimitive(signIn(c)));
		s.on("GoodHabitApi/getHabitDynamic", c -> dynamics(c, "habitDynamics", "habitLikes", 0, false, false));
		s.on("GoodHabitApi/getHabitDynamicWithoutMe", c -> dynamics(c, "habitDynamics", "habitLikes", c.getInt("habit_id"), false, true));
		s.on("GoodHabitApi/getMyHabitDynamic", c -> dynamics(c, "habitDynamics", "habitLikes", c.getInt("habit_id"), true, false));
		s.on("GoodHabitApi/LikeHabitDynamic", c -> like(c, "habitDynamics", "habitLikes", "habit_dynamic_id", true));
		s.on("GoodHabitApi/UnLikeHabitDynamic", c -> like(c, "habitDynamics", "habitLikes", "habit_dynamic_id", false));
		s.on("GoodHabitApi/GetLikes", c -> likes(c, "habitDynamics", "habitLikes", "habit_dynamic_id"));
		s.on("GoodHabitApi/GetComments", c -> comments(c, "habitDynamics", "habitComments", "habit_dynamic_id"));
		s.on("GoodHabitApi/CommentHabitDynamic", c -> comment(c, "habitDynamics", "habitComments", "habit_dynamic_id"));
		s.on("GoodHabitApi/DeleteHabitDynamicComment", c -> deleteOwn(c, "habitComments"));
		s.on("GoodHabitApi/DeleteHabitDynamic", c -> deleteOwn(c, "habitDynamics"));

		// Reading.
		s.on("ReadApi/getBookCategory", c -> copy(c.store.table("bookCategories")));
		s.on("ReadApi/getReadDynamic", c -> dynamics(c, "bookshelves", "readLikes", 0, false, false));
		s.on("ReadApi/LikeReadDynamic", c -> like(c, "bookshelves", "readLikes", "bookshelf_id", true));
		s.on("ReadApi/UnLikeReadDynamic", c -> like(c, "bookshelves", "readLikes", "bookshelf_id", false));
		s.on("ReadApi/GetLikes", c -> likes(c, "bookshelves", "readLikes", "bookshelf_id"));
		s.on("ReadApi/GetComments", c -> comments(c, "bookshelves", "readComments", "bookshelf_id"));
		s.on("ReadApi/CommentReadDynamic", c -> comment(c, "bookshelves", "readComments", "bookshelf_id"));
		s.on("ReadApi/DeleteReadDynamicComment", c -> deleteOwn(c, "readComments"));
		s.on("ReadApi/GetReadingBankForTeacher", c -> readingBank(c));
		s.on("ReadApi/GetBookBarListForTeacher", c -> page(c, classRows(c, "books", c.getInt("orgid")), c.getInt("page")));
	}

	// ---- good habit

	/** The habits of a category ("0": all), a page of them, hasinsist 1 for those the user keeps. */
	private static JsonArray habitsOf(Call c, String cate) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : c.store.table("habits"))
			if ("0".equals(cate) || e.getAsJsonObject().get("cate").getAsString().equals(cate))
				rows.add(e.getAsJsonObject());
		JsonArray out = new JsonArray();
		for (JsonElement e : page(c, rows, Integer.parseInt(c.opt("page", "1")))) {
			JsonObject h = e.getAsJsonObject();
			h.addProperty("hasinsist", insist(c, uid(c), h.get("id").getAsInt()) == null ? 0 : 1);
			out.add(h);
		}
		return out;
	}

	private static boolean join(Call c) {
		int habitId = c.getInt("habit_id");
		habit(c, habitId);
		if (insist(c, uid(c), habitId) != null)
			return false;
		c.store.insert("habitInsists", Endpoints.obj("uid", uid(c), "habit_id", habitId, "orgid", c.getInt("orgid"),
				"school_id", c.getInt("school_id"), "begin_time", now(), "signin_days", 0));
		return true;
	}

	/** A check-in: one a day; the keeping's days grow and the check-in becomes a dynamic of the class. */
	private static boolean signIn(Call c) {
		JsonObject in = c.store.row("habitInsists", c.getInt("habit_insist_id"));
		if (in == null || in.get("uid").getAsInt() != uid(c))
			throw new Failure(Endpoints.NOT_FOUND, "没有该习惯");
		if (in.has("last_signin") && in.get("last_signin").getAsInt() / 86400 == now() / 86400)
			return false;
		// The app names its uploaded pictures [{picurl, type}]; a dynamic lists them as images.
		JsonArray pics = new JsonArray();
		for (JsonElement e : com.google.gson.JsonParser.parseString(c.opt("pic", "[]")).getAsJsonArray())
			pics.add(Endpoints.obj("type", "image", "filename", e.getAsJsonObject().get("picurl").getAsString()));
		in.addProperty("last_signin", now());
		in.addProperty("signin_days", in.get("signin_days").getAsInt() + 1);
		c.store.insert("habitDynamics", Endpoints.obj("uid", uid(c), "orgid", c.getInt("orgid"), "habit_id", in.get("habit_id"),
				"habit_name", habit(c, in.get("habit_id").getAsInt()).get("habit_name"), "content", c.get("content"),
				"type_data", pics, "create_time", now(), "insist_days", in.get("signin_days"), "source", 2));
		return true;
	}

	/** The class's keepers of a habit, most days first, a page of them. */
	private static JsonArray ranking(Call c) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject in : c.store.all("habitInsists", "habit_id", c.get("habit_id")))
			if (in.get("orgid").getAsInt() == c.getInt("orgid")) {
				JsonObject u = c.store.row("users", in.get("uid").getAsInt());
				rows.add(Endpoints.obj("uid", u.get("id"), "uname", u.get("user_name"), "face", face(u), "signin_days", in.get("signin_days")));
			}
		rows.sort((a, b) -> b.get("signin_days").getAsInt() - a.get("signin_days").getAsInt());
		return page(c, rows, c.getInt("page"));
	}

	private static JsonObject habit(Call c, int id) {
		return Endpoints.existing(c, "habits", id, Endpoints.NOT_FOUND, "没有该习惯");
	}

	private static JsonObject insist(Call c, int uid, int habitId) {
		for (JsonObject in : c.store.all("habitInsists", "uid", String.valueOf(uid)))
			if (in.get("habit_id").getAsInt() == habitId)
				return in;
		return null;
	}

	// ---- dynamics (habit dynamics, bookshelves), likes, comments

	/**
	 * A class's dynamics, newest first, below max_id; of one habit (habitId > 0), only the user's or all but.
	 * The app pages habit dynamics by id and reading dynamics by finished_time.
	 */
	private static JsonArray dynamics(Call c, String table, String likeTable, int habitId, boolean mine, boolean notMine) {
		int maxId = c.getInt("max_id");
		String cursor = table.equals("habitDynamics") ? "id" : "finished_time";
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject d : classRows(c, table, c.getInt("orgid"))) {
			boolean own = d.get("uid").getAsInt() == uid(c);
			if ((maxId == 0 || d.get(cursor).getAsInt() < maxId) && (habitId == 0 || d.get("habit_id").getAsInt() == habitId)
					&& !(mine && !own) && !(notMine && own))
				rows.add(d);
		}
		rows.sort((a, b) -> b.get(cursor).getAsInt() - a.get(cursor).getAsInt());
		JsonArray out = new JsonArray();
		for (int i = 0; i < rows.size() && i < c.getInt("count"); i++)
			out.add(dynamic(c, rows.get(i), likeTable, table.equals("habitDynamics") ? "habit_dynamic_id" : "bookshelf_id"));
		return out;
	}

	/** A dynamic as the app reads it: its row, its author, its counts and whether the user likes it. */
	private static JsonObject dynamic(Call c, JsonObject row, String likeTable, String key) {
		JsonObject d = row.deepCopy();
		JsonObject u = c.store.row("users", row.get("uid").getAsInt());
		List<JsonObject> likes = c.store.all(likeTable, key, row.get("id").getAsString());
		d.addProperty("username", u.get("user_name").getAsString());
		d.addProperty("face", face(u));
		d.addProperty("praise_count", likes.size());
		d.addProperty("comment_count", c.store.all(likeTable.replace("Likes", "Comments"), key, row.get("id").getAsString()).size());
		d.addProperty("haslike", likeOf(likes, uid(c)) == null ? 0 : 1);
		return d;
	}

	/** Likes or unlikes; answers the dynamic's like count. */
	private static JsonElement like(Call c, String table, String likeTable, String key, boolean like) {
		JsonObject d = existing(c, table, c.getInt(key));
		List<JsonObject> likes = c.store.all(likeTable, key, d.get("id").getAsString());
		JsonObject mine = likeOf(likes, uid(c));
		if (like && mine == null) {
			likes.add(c.store.insert(likeTable, Endpoints.obj(key, d.get("id"), "uid", uid(c))));
		} else if (!like && mine != null) {
			c.store.table(likeTable).remove(mine);
			likes.remove(mine);
		}
		return new JsonPrimitive(likes.size());
	}

	private static JsonElement likes(Call c, String table, String likeTable, String key) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject l : c.store.all(likeTable, key, String.valueOf(existing(c, table, c.getInt(key)).get("id"))))
			if (c.getInt("max_id") == 0 || l.get("id").getAsInt() < c.getInt("max_id"))
				rows.add(l);
		rows.sort((a, b) -> b.get("id").getAsInt() - a.get("id").getAsInt());
		JsonArray out = new JsonArray();
		for (int i = 0; i < rows.size() && i < c.getInt("count"); i++) {
			JsonObject u = c.store.row("users", rows.get(i).get("uid").getAsInt());
			out.add(Endpoints.obj("id", rows.get(i).get("id"), "uid", u.get("id"), "user_name", u.get("user_name"), "face", face(u),
					"mobile", u.get("mobile")));
		}
		return out;
	}

	private static JsonElement comments(Call c, String table, String commentTable, String key) {
		int maxId = c.getInt("max_id");
		int sinceId = c.getInt("since_id");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject m : c.store.all(commentTable, key, String.valueOf(existing(c, table, c.getInt(key)).get("id")))) {
			int id = m.get("id").getAsInt();
			if ((maxId == 0 || id < maxId) && id > sinceId)
				rows.add(m);
		}
		rows.sort((a, b) -> b.get("id").getAsInt() - a.get("id").getAsInt());
		JsonArray out = new JsonArray();
		for (int i = 0; i < rows.size() && i < c.getInt("count"); i++)
			out.add(commentJson(c, rows.get(i)));
		return out;
	}

	/** A comment, or a reply to one of the same dynamic; answers {"comment": the comment}. */
	private static JsonElement comment(Call c, String table, String commentTable, String key) {
		JsonObject d = existing(c, table, c.getInt(key));
		String content = c.get("comment_content").trim();
		if (content.isEmpty())
			throw new Failure(Endpoints.OTHER, "评论内容不能为空");
		int replyId = c.getInt("reply_comment_id");
		JsonObject reply = replyId == 0 ? null : c.store.row(commentTable, replyId);
		if (replyId != 0 && (reply == null || reply.get(key).getAsInt() != d.get("id").getAsInt()))
			throw new Failure(Endpoints.NOT_FOUND, "没有该评论");
		JsonObject m = c.store.insert(commentTable, Endpoints.obj(key, d.get("id"), "uid", uid(c), "content", content,
				"timestamp", now(), "reply_comment_id", replyId, "reply_uid", reply == null ? 0 : reply.get("uid").getAsInt()));
		return Endpoints.obj("comment", commentJson(c, m).toString());
	}

	private static JsonObject commentJson(Call c, JsonObject m) {
		JsonObject u = c.store.row("users", m.get("uid").getAsInt());
		JsonObject out = m.deepCopy();
		out.addProperty("uname", u.get("user_name").getAsString());
		out.addProperty("face", face(u));
		return out;
	}

	/** Deletes a row the user wrote (a comment, a dynamic). */
	private static JsonElement deleteOwn(Call c, String table) {
		JsonObject row = existing(c, table, c.getInt("id"));
		if (row.get("uid").getAsInt() != uid(c))
			throw new Failure(Endpoints.NOT_ALLOWED, "没有操作权限");
		c.store.table(table).remove(row);
		return new JsonPrimitive(true);
	}

	private static JsonObject existing(Call c, String table, int id) {
		return Endpoints.existing(c, table, id, DELETED, "该内容已被删除");
	}

	private static JsonObject likeOf(List<JsonObject> likes, int uid) {
		for (JsonObject l : likes)
			if (l.get("uid").getAsInt() == uid)
				return l;
		return null;
	}

	// ---- reading

	/** The books each student of the class finished between start_date and end_date, most words first. */
	private static JsonElement readingBank(Call c) {
		int orgId = c.getInt("orgid");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : c.store.table("users")) {
			JsonObject u = e.getAsJsonObject();
			if (!"S".equals(u.get("usertype").getAsString()) || !member(u, orgId))
				continue;
			int books = 0;
			int words = 0;
			for (JsonObject b : classRows(c, "bookshelves", orgId)) {
				int t = b.get("finished_time").getAsInt();
				if (b.get("uid").getAsInt() == u.get("id").getAsInt() && t >= c.getInt("start_date") && t <= c.getInt("end_date")) {
					books++;
					words += b.get("word_number").getAsInt();
				}
			}
			rows.add(Endpoints.obj("uid", u.get("id"), "username", u.get("user_name"), "face", face(u), "book_count", books,
					"word_count", words));
		}
		rows.sort((a, b) -> b.get("word_count").getAsInt() - a.get("word_count").getAsInt());
		JsonArray out = new JsonArray();
		for (int i = 0; i < rows.size() && i < c.getInt("count"); i++)
			out.add(rows.get(i));
		return out;
	}

	// ---- helpers

	/** The rows of a table that belong to a class the user is in. */
	private static List<JsonObject> classRows(Call c, String table, int orgId) {
		if (!member(c.user(), orgId))
			throw new Failure(Endpoints.NOT_ALLOWED, "没有操作权限");
		return c.store.all(table, "orgid", String.valueOf(orgId));
	}

	private static boolean member(JsonObject user, int orgId) {
		for (JsonElement e : user.getAsJsonArray("orgs"))
			if (e.getAsInt() == orgId)
				return true;
		return false;
	}

	/** Page (from 1) of count rows, as copies. */
	private static JsonArray page(Call c, List<JsonObject> rows, int page) {
		int count = c.getInt("count");
		JsonArray out = new JsonArray();
		for (int i = (Math.max(page, 1) - 1) * count; i < rows.size() && i < Math.max(page, 1) * count; i++)
			out.add(rows.get(i).deepCopy());
		return out;
	}

	private static JsonArray copy(JsonArray rows) {
		return rows.deepCopy();
	}

	private static int uid(Call c) {
		return c.user().get("id").getAsInt();
	}

	private static String face(JsonObject user) {
		return user.has("face") ? user.get("face").getAsString() : "";
	}

	private static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}
}
