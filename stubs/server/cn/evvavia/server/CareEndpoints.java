/*
 * Maps each CareApi and CareAlbumApi route name to a handler through register. Each handler reads
 * request fields through Call (getInt, get, opt) and reads or writes rows of the Store tables
 * "users", "cares", "careComments", "careGroups", "careRemarks", "careAlbums", "albumTemplates"
 * and "albumPayments". Care lists go through select, which keeps a class's cares, optionally only
 * one receiver's, inside an open id window (sinceId, maxId, each ignored when not above zero) and
 * sorts them by id, newest first. cares, timeline, dynamic and employee then turn those rows into
 * the reply objects. Likes and album fields are changed on the rows that the lookups return, and
 * new cares, comments and albums are added with insert. Errors are thrown as Failure with a code
 * and a message, except in saveAlbum, which answers a priced template the caller has not paid for
 * with errcode 3003 and does not throw.
 */
package cn.evvavia.server;

// The replacement server's grow-up and care (CareApi) and growth albums (CareAlbumApi): the cares
// teachers and parents write to students (table "cares", with their likes and the table
// "careComments"), the care groups, the album templates and albums. Part of the stand-in for the
// app's servers.

import static cn.evvavia.server.Endpoints.DELETED;
import static cn.evvavia.server.Endpoints.obj;

import cn.evvavia.server.ReplacementServer.Call;
import cn.evvavia.server.ReplacementServer.Failure;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

final class CareEndpoints {

	/** Who wrote a care (sender_cate): a teacher, a parent. */
	static final int BY_TEACHER = 1;
	static final int BY_PARENT = 2;
	/** Album answers (errcode): saved; a template that must be paid for first. */
	static final int ALBUM_OK = 0;
	static final int ALBUM_NOT_PAID = 3003;
	/** Source of what the app sends (ModelHelper: 2 Android). */
	private static final int SOURCE_ANDROID = 2;
	private static final ZoneOffset ZONE = ZoneOffset.ofHours(8);

	private CareEndpoints() {
	}

	static void register(ReplacementServer s) {
		// The class's students and the teacher's care groups (the care tab).
		s.on("CareApi/GetStudents", c -> {
			JsonArray emps = new JsonArray();
			for (JsonObject u : students(c.store, c.getInt("orgid")))
				emps.add(employee(c.store, u, c.getInt("orgid")));
			return obj("depts", new JsonArray(), "emps", emps);
		});
		s.on("CareApi/GetCareGroup", c -> {
			JsonArray out = new JsonArray();
			for (JsonObject g : c.store.all("careGroups", "orgid", c.get("orgid").trim()))
				if (g.get("uid").getAsString().equals(c.get("uid")))
					out.add(obj("id", g.get("id"), "name", g.get("name")));
			return out;
		});
		s.on("CareApi/GetStudentsInGroup", c -> {
			JsonObject g = Endpoints.existing(c, "careGroups", c.getInt("groupid"), Endpoints.NOT_FOUND, "没有该分组");
			JsonArray out = new JsonArray();
			for (JsonElement id : g.getAsJsonArray("students")) {
				JsonObject e = employee(c.store, c.store.row("users", id.getAsInt()), g.get("orgid").getAsInt());
				e.add("studid", e.remove("id"));
				out.add(e);
			}
			return out;
		});

		// Writing a care and its history.
		s.on("CareApi/PublishCare", c -> publish(c));
		s.on("CareApi/GetCareInfoHisList", c -> {
			List<JsonObject> cares = select(c.store, c.getInt("orgid"), c.getInt("receiver"), 0, optInt(c, "max_id", 0));
			return cares(c.store, cares.subList(0, Math.min(cares.size(), optInt(c, "count", 10))));
		});

		// The teacher's comment phrases (CareBiz.GetCareRemark reads "remark").
		s.on("CareApi/GetCareRemark", c -> {
			JsonArray out = new JsonArray();
			for (JsonObject r : c.store.all("careRemarks", "uid", c.get("uid").trim()))
				out.add(obj("remark", r.get("remark")));
			return out;
		});

		// The ranking: each student's cares by teachers and by parents.
		s.on("CareApi/GetCareValueTeacher", c -> ranking(c.store, c.getInt("orgid")));

		// One student's timeline: teachers' cares and parents' cares, newest first; a later page: those of
		// the month asked and before, older than max_id.
		s.on("CareApi/GetInitCareInfoList", c -> timeline(c.store, select(c.store, c.getInt("orgid"), c.getInt("studentid"), 0, 0)));
		s.on("CareApi/GetCareInfoList", c -> {
			List<JsonObject> older = new ArrayList<JsonObject>();
			for (JsonObject care : select(c.store, c.getInt("orgid"), c.getInt("studentid"), c.getInt("since_id"), c.getInt("max_id"))) {
				ZonedDateTime t = Instant.ofEpochSecond(care.get("ctime").getAsLong()).atZone(ZONE);
				if (!java.time.YearMonth.from(t).isAfter(java.time.YearMonth.of(c.getInt("year"), c.getInt("month"))))
					older.add(care);
			}
			return timeline(c.store, older);
		});
		s.on("CareApi/DeleteCareRefresh", c -> {
			JsonObject care = care(c, c.getInt("id"));
			if (!care.get("uid").getAsString().equals(c.user().get("id").getAsString()))
				throw new Failure(Endpoints.NOT_ALLOWED, "只能删除自己发的关爱");
			c.store.table("cares").remove(care);
			return new JsonPrimitive(true);
		});

		// The class's care dynamics, their likes and comments.
		s.on("CareApi/GetCareInfoDynamic", c -> {
			JsonArray out = new JsonArray();
			for (JsonObject care : select(c.store, c.getInt("orgid"), 0, c.getInt("since_id"), c.getInt("max_id")))
				if (out.size() < optInt(c, "count", 10))
					out.add(dynamic(c.store, care, c.user()));
			return out;
		});
		s.on("CareApi/LikeCareDynamic", c -> like(c, true));
		s.on("CareApi/UnLikeCareDynamic", c -> like(c, false));
		s.on("CareApi/GetLikes", c -> {
			JsonArray out = new JsonArray();
			JsonArray likes = care(c, c.getInt("care_id")).getAsJsonArray("likes");
			for (int i = likes.size() - 1; i >= 0 && out.size() < optInt(c, "count", 10); i--) {
				JsonObject u = c.store.row("users", likes.get(i).getAsInt());
				int id = likes.size() - i;
				if (c.getInt("max_id") <= 0 || id > c.getInt("max_id"))
					out.add(obj("id", id, "uid", u.get("id"), "pid", 0, "user_name", u.get("user_name"), "face", face(u),
							"mobile", u.get("mobile")));
			}
			return out;
		});
		s.on("CareApi/GetComments", c -> {
			care(c, c.getInt("care_id"));
			JsonArray out = new JsonArray();
			List<JsonObject> comments = c.store.all("careComments", "care_id", c.get("care_id"));
			for (int i = comments.size() - 1; i >= 0 && out.size() < optInt(c, "count", 10); i--) {
				int id = comments.get(i).get("id").getAsInt();
				if ((c.getInt("since_id") <= 0 || id > c.getInt("since_id")) && (c.getInt("max_id") <= 0 || id < c.getInt("max_id")))
					out.add(comments.get(i).deepCopy());
			}
			return out;
		});
		s.on("CareApi/CommentCareDynamic", c -> {
			JsonObject care = care(c, c.getInt("care_id"));
			String content = c.get("comment_content").trim();
			if (content.isEmpty())
				throw new Failure(Endpoints.OTHER, "评论内容不能为空");
			JsonObject u = c.user();
			JsonObject comment = c.store.insert("careComments", obj("care_id", care.get("id"), "uid", u.get("id"),
					"uname", u.get("user_name"), "face", face(u), "content", content, "timestamp", now(),
					"reply_comment_id", c.getInt("reply_comment_id"), "type_data", new JsonArray()));
			return obj("comment", comment.deepCopy());
		});
		s.on("CareApi/DeleteCareDynamicComment", c -> {
			JsonObject comment = Endpoints.existing(c, "careComments", c.getInt("id"), DELETED, "评论已删除");
			if (!comment.get("uid").getAsString().equals(c.user().get("id").getAsString()))
				throw new Failure(Endpoints.NOT_ALLOWED, "只能删除自己的评论");
			c.store.table("careComments").remove(comment);
			return new JsonPrimitive(true);
		});

		// Albums.
		s.on("CareAlbumApi/GetCareAlbumByUid", c -> {
			JsonArray out = new JsonArray();
			for (JsonObject a : c.store.all("careAlbums", "uid", c.user().get("id").getAsString()))
				if (a.get("orgid").getAsString().equals(c.get("orgid")))
					out.add(a.deepCopy());
			return out;
		});
		s.on("CareAlbumApi/GetCareAlbumByAlbumId", c -> album(c, c.getInt("albumId")).deepCopy());
		s.on("CareAlbumApi/GetAlbumTemplate", c -> {
			JsonArray out = new JsonArray();
			for (JsonElement t : c.store.table("albumTemplates"))
				out.add(obj("id", t.getAsJsonObject().get("id"), "name", t.getAsJsonObject().get("name"), "cover",
						t.getAsJsonObject().get("cover")));
			return out;
		});
		s.on("CareAlbumApi/CreateCareAlbum", c -> saveAlbum(c, null));
		s.on("CareAlbumApi/SaveCareAlbum", c -> saveAlbum(c, album(c, c.getInt("albumId"))));
	}

	// ---- cares

	/** Stores one care to each receiver ("id,id") from the sender; pic, voice, video are the app's upload lists. */
	private static JsonElement publish(Call c) {
		JsonArray typeData = new JsonArray();
		for (String list : new String[] { "pic", "voice", "video" })
			for (JsonElement e : com.google.gson.JsonParser.parseString(c.opt(list, "[]")).getAsJsonArray()) {
				String type = e.getAsJsonObject().get("type").getAsString();
				typeData.add(obj("type", type.equals(".jpg") ? "image" : type.equals(".amr") ? "sound" : "video",
						"filename", e.getAsJsonObject().get("picurl").getAsString()));
			}
		if (c.opt("content", "").trim().isEmpty() && typeData.size() == 0)
			throw new Failure(Endpoints.OTHER, "请输入内容");
		int orgId = c.getInt("company_id");
		List<JsonObject> receivers = new ArrayList<JsonObject>();
		for (String id : c.get("receiver").split(",")) {
			JsonObject student = id.trim().isEmpty() ? null : c.store.row("users", Integer.parseInt(id.trim()));
			if (student == null || !students(c.store, orgId).contains(student))
				throw new Failure(Endpoints.NOT_FOUND, "请选择本班的学生");
			receivers.add(student);
		}
		for (JsonObject student : receivers)
			c.store.insert("cares", obj("uid", c.user().get("id"), "orgid", orgId, "receiver", student.get("id"),
					"content", c.opt("content", "").trim(), "ctime", now(), "sender_cate", "P".equals(c.user().get("usertype").getAsString())
							? BY_PARENT : BY_TEACHER, "source", SOURCE_ANDROID, "type", optInt(c, "type", 1),
					"type_data", typeData.deepCopy(), "likes", new JsonArray()));
		return new JsonPrimitive(true);
	}

	/** The cares of a class (and of one student when studentId > 0), newest first, newer than sinceId and older than maxId where > 0. */
	private static List<JsonObject> select(Store st, int orgId, int studentId, int sinceId, int maxId) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject care : st.all("cares", "orgid", String.valueOf(orgId))) {
			int id = care.get("id").getAsInt();
			if ((studentId <= 0 || care.get("receiver").getAsInt() == studentId) && (sinceId <= 0 || id > sinceId)
					&& (maxId <= 0 || id < maxId))
				out.add(care);
		}
		out.sort((a, b) -> b.get("id").getAsInt() - a.get("id").getAsInt());
		return out;
	}

	private static JsonObject care(Call c, int id) {
		return Endpoints.existing(c, "cares", id, DELETED, "该关爱已删除");
	}

	/** A care as the app's Care reads it. */
	private static JsonArray cares(Store st, List<JsonObject> rows) {
		JsonArray out = new JsonArray();
		for (JsonObject care : rows) {
			JsonObject sender = st.row("users", care.get("uid").getAsInt());
			out.add(obj("id", care.get("id"), "uid", care.get("uid"), "username", sender.get("user_name"), "face", face(sender),
					"content", care.get("content"), "timestamp", care.get("ctime"), "receiver", care.get("receiver"),
					"source", care.get("source"), "type_data", care.get("type_data").deepCopy()));
		}
		return out;
	}

	/** A student's cares split by who wrote them (CareInitInfo: "teacher", "parent"), ten of each. */
	private static JsonElement timeline(Store st, List<JsonObject> rows) {
		List<JsonObject> teacher = new ArrayList<JsonObject>();
		List<JsonObject> parent = new ArrayList<JsonObject>();
		for (JsonObject care : rows) {
			List<JsonObject> side = care.get("sender_cate").getAsInt() == BY_PARENT ? parent : teacher;
			if (side.size() < 10)
				side.add(care);
		}
		return obj("teacher", cares(st, teacher), "parent", cares(st, parent));
	}

	/** A care as the dynamics list reads it (CareDynamicInfo): the student's name and face, likes and comments. */
	private static JsonObject dynamic(Store st, JsonObject care, JsonObject viewer) {
		JsonObject student = st.row("users", care.get("receiver").getAsInt());
		boolean liked = care.getAsJsonArray("likes").contains(viewer.get("id"));
		return obj("id", care.get("id"), "uid", care.get("uid"), "content", care.get("content"), "ctime", care.get("ctime"),
				"username", student.get("user_name"), "face", face(student), "studentface", face(student), "receiver",
				care.get("receiver"), "orgid", care.get("orgid"), "source", care.get("source"), "praise_count",
				care.getAsJsonArray("likes").size(), "comment_count", st.all("careComments", "care_id", care.get("id").getAsString()).size(),
				"haslike", liked ? 1 : 0, "type_data", care.get("type_data").deepCopy());
	}

	/** Likes or unlikes a care as the caller; answers its likes. */
	private static JsonElement like(Call c, boolean like) {
		JsonArray likes = care(c, c.getInt("care_id")).getAsJsonArray("likes");
		JsonElement me = c.user().get("id");
		if (like && !likes.contains(me))
			likes.add(me.getAsInt());
		else if (!like)
			likes.remove(me);
		return new JsonPrimitive(likes.size());
	}

	private static JsonElement ranking(Store st, int orgId) {
		List<JsonObject> rank = new ArrayList<JsonObject>();
		for (JsonObject student : students(st, orgId)) {
			int teacher = 0;
			int parent = 0;
			for (JsonObject care : select(st, orgId, student.get("id").getAsInt(), 0, 0))
				if (care.get("sender_cate").getAsInt() == BY_PARENT)
					parent++;
				else
					teacher++;
			rank.add(obj("student_id", student.get("id"), "student_name", student.get("user_name"), "student_face", face(student),
					"compare_value", teacher + parent, "parents_value", parent, "teacher_value", teacher));
		}
		rank.sort((a, b) -> b.get("compare_value").getAsInt() - a.get("compare_value").getAsInt());
		JsonArray out = new JsonArray();
		rank.forEach(out::add);
		return out;
	}

	// ---- students

	/** The students (usertype S) of a class. */
	private static List<JsonObject> students(Store st, int orgId) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject u : st.all("users", "usertype", "S"))
			if (u.getAsJsonArray("orgs").contains(new JsonPrimitive(orgId)))
				out.add(u);
		return out;
	}

	/** A student as the app's Employee reads it, with the cares written to it in the class. */
	private static JsonObject employee(Store st, JsonObject u, int orgId) {
		JsonObject org = Endpoints.organization(st, orgId);
		return obj("id", u.get("id"), "username", u.get("user_name"), "email", u.has("email") ? u.get("email") : "",
				"sex", u.get("sex"), "py", "", "mobile", u.get("mobile"), "face", face(u), "company_id", orgId, "dept_id", orgId,
				"dept_name", org.get("short_name"), "extra_attr", "", "usertype", u.get("usertype"), "care_count",
				select(st, orgId, u.get("id").getAsInt(), 0, 0).size());
	}

	private static String face(JsonObject user) {
		return user.has("face") ? user.get("face").getAsString() : "";
	}

	private static int optInt(Call c, String name, int fallback) {
		return Integer.parseInt(c.opt(name, String.valueOf(fallback)).trim());
	}

	private static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	// ---- albums

	private static JsonObject album(Call c, int id) {
		return Endpoints.existing(c, "careAlbums", id, DELETED, "该相册已删除");
	}

	/**
	 * Creates an album (album null) or saves one of the caller's: its template, name, wish, cover
	 * and cares. A template with a price needs the caller's payment first (errcode 3003).
	 */
	private static JsonElement saveAlbum(Call c, JsonObject album) {
		JsonObject template = Endpoints.existing(c, "albumTemplates", c.getInt("template_id"), Endpoints.NOT_FOUND, "没有该模板");
		JsonObject u = c.user();
		if (album != null && !album.get("uid").getAsString().equals(u.get("id").getAsString()))
			throw new Failure(Endpoints.NOT_ALLOWED, "只能修改自己的相册");
		boolean paid = false;
		for (JsonObject p : c.store.all("albumPayments", "uid", u.get("id").getAsString()))
			paid |= p.get("template_id").getAsInt() == template.get("id").getAsInt();
		if (template.get("price").getAsDouble() > 0 && !paid)
			return obj("errcode", ALBUM_NOT_PAID, "result", "该模板需购买后才能使用");
		if (album == null)
			album = c.store.insert("careAlbums", obj("uid", u.get("id"), "album_type", optInt(c, "album_type", 1)));
		for (String key : new String[] { "name", "wish_word", "cover", "care_ids" })
			album.addProperty(key, c.opt(key, ""));
		album.addProperty("template_id", template.get("id").getAsInt());
		album.addProperty("orgid", c.getInt("orgid"));
		return obj("errcode", ALBUM_OK, "result", "保存成功");
	}
}
