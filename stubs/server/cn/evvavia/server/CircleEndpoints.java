package cn.evvavia.server;

// The replacement server's school circle (SchoolCircleApi, on the data-centre side). Part of the stand-in for the app's servers.

import static cn.evvavia.server.Endpoints.DELETED;
import static cn.evvavia.server.Endpoints.obj;

import cn.evvavia.server.ReplacementServer.Call;
import cn.evvavia.server.ReplacementServer.Failure;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

/**
 * A circle belongs to an education organization (org_type 1) and is seen by its members. Posts are
 * the table schoolCircles ({id, orgid, uid, content, ctime, source, type_data}), their comments
 * schoolCircleComments and likes schoolCircleLikes; counts, the author's name and who has not
 * commented are worked out when a post is read.
 */
final class CircleEndpoints {

	/** BaseMessage.Type.SCHOOLCIRCLE: the message centre's circle record. */
	static final int CIRCLE_RECORD = 5;

	private CircleEndpoints() {
	}

	static void register(ReplacementServer s) {
		s.onDataCentre("SchoolCircleApi/GetSchoolCircleInfoList", c -> {
			member(c, c.getInt("orgid"));
			return page(c, c.store.all("schoolCircles", "orgid", c.get("orgid")), "id", c.getInt("since_id"), c.getInt("max_id"),
					c.getInt("count"), p -> post(c.store, p, c.user()));
		});
		s.onDataCentre("SchoolCircleApi/PublishSchoolCircle", c -> publish(c));
		s.onDataCentre("SchoolCircleApi/LikeSchoolCircle", c -> like(c, true));
		s.onDataCentre("SchoolCircleApi/UnLikeSchoolCircle", c -> like(c, false));
		s.onDataCentre("SchoolCircleApi/CommentSchoolCircle", c -> comment(c));
		s.onDataCentre("SchoolCircleApi/DeleteSchoolCircleComment", c -> {
			JsonObject comment = Endpoints.existing(c, "schoolCircleComments", c.getInt("id"), DELETED, "评论已删除");
			if (comment.get("uid").getAsInt() != id(c.user()))
				throw new Failure(Endpoints.NOT_ALLOWED, "只能删除自己的评论");
			c.store.table("schoolCircleComments").remove(comment);
			return new JsonPrimitive(1);
		});
		s.onDataCentre("SchoolCircleApi/DeleteSchoolCircle", c -> {
			JsonObject post = existing(c, c.getInt("id"));
			if (post.get("uid").getAsInt() != id(c.user()))
				throw new Failure(Endpoints.NOT_ALLOWED, "只能删除自己的动态");
			c.store.table("schoolCircles").remove(post);
			c.store.table("schoolCircleComments").asList().removeIf(e -> isOf(e, post));
			c.store.table("schoolCircleLikes").asList().removeIf(e -> isOf(e, post));
			return new JsonPrimitive(true);
		});
		s.onDataCentre("SchoolCircleApi/GetComments", c -> {
			JsonObject post = existing(c, c.getInt("school_circle_id"));
			return page(c, c.store.all("schoolCircleComments", "school_circle_id", id(post) + ""), "id", c.getInt("since_id"),
					c.getInt("max_id"), c.getInt("count"), r -> comment(c.store, r));
		});
		s.onDataCentre("SchoolCircleApi/GetLikes", c -> {
			JsonObject post = existing(c, c.getInt("school_circle_id"));
			return page(c, c.store.all("schoolCircleLikes", "school_circle_id", id(post) + ""), "id", 0, c.getInt("max_id"),
					c.getInt("count"), r -> person(c.store, r.get("id").getAsInt(), r.get("uid").getAsInt()));
		});
		s.onDataCentre("SchoolCircleApi/GetNotCommentPerson", c -> {
			c.user();
			JsonArray out = new JsonArray();
			for (String uid : c.get("uids").split(","))
				if (!uid.trim().isEmpty() && c.store.row("users", Integer.parseInt(uid.trim())) != null)
					out.add(person(c.store, Integer.parseInt(uid.trim()), Integer.parseInt(uid.trim())));
			return out;
		});
		// The user has seen the circle: the message centre's circle records are read.
		s.onDataCentre("SchoolCircleApi/UpdateStatCountSign", c -> {
			for (JsonObject r : c.store.all("messageRecords", "uid", String.valueOf(id(c.user()))))
				if (r.get("data_type").getAsInt() == CIRCLE_RECORD)
					r.addProperty("not_read_count", 0);
			return new JsonPrimitive(true);
		});
	}

	/**
	 * A new post of the caller in one of the caller's education organizations, with the files
	 * already uploaded under their keys (pic, voice, video: [{picurl, type, duration}]); the other
	 * members get one more unread circle record.
	 */
	private static JsonElement publish(Call c) {
		JsonObject org = member(c, c.getInt("company_id"));
		String content = c.opt("content", "").trim();
		if (content.isEmpty())
			throw new Failure(Endpoints.OTHER, "内容不能为空");
		JsonArray typeData = new JsonArray();
		for (String field : new String[] { "pic", "voice", "video" })
			for (JsonElement e : JsonParser.parseString(c.opt(field, "[]")).getAsJsonArray()) {
				JsonObject f = e.getAsJsonObject();
				String key = f.get("picurl").getAsString();
				if (!c.store.files.containsKey(key))
					throw new Failure(Endpoints.NOT_FOUND, "文件未上传");
				typeData.add(obj("filename", key, "type", f.get("type").getAsString(), "duration", f.has("duration") ? f.get("duration").getAsInt() : 0));
			}
		JsonObject post = c.store.insert("schoolCircles", obj("orgid", id(org), "uid", id(c.user()), "content", content,
				"ctime", System.currentTimeMillis() / 1000, "source", 2, "type_data", typeData));
		recordForOtherTeachers(c, org, CIRCLE_RECORD, "学校圈", content, post);
		return post(c.store, post, c.user());
	}

	/** Counts a new post unread in the message centre of its organization's teachers but the caller. */
	static void recordForOtherTeachers(Call c, JsonObject org, int dataType, String topic, String content, JsonObject post) {
		for (JsonObject u : members(c.store, id(org)))
			if (id(u) != id(c.user()))
				Endpoints.recordMessage(c.store, id(u), id(org), dataType, topic, content, id(post));
	}

	/** A like (once a user) or its undoing; answers the post's like count. */
	private static JsonElement like(Call c, boolean like) {
		JsonObject post = existing(c, c.getInt("school_circle_id"));
		JsonObject mine = null;
		for (JsonObject l : c.store.all("schoolCircleLikes", "school_circle_id", id(post) + ""))
			if (l.get("uid").getAsInt() == id(c.user()))
				mine = l;
		if (like && mine == null)
			c.store.insert("schoolCircleLikes", obj("school_circle_id", id(post), "uid", id(c.user()), "ctime", System.currentTimeMillis() / 1000));
		else if (!like && mine != null)
			c.store.table("schoolCircleLikes").remove(mine);
		return new JsonPrimitive(c.store.all("schoolCircleLikes", "school_circle_id", id(post) + "").size());
	}

	/** A comment on a post, or a reply to one of its comments: {"comment": Comment}. */
	private static JsonElement comment(Call c) {
		JsonObject post = existing(c, c.getInt("school_circle_id"));
		String content = c.opt("comment_content", "").trim();
		if (content.isEmpty())
			throw new Failure(Endpoints.OTHER, "评论内容不能为空");
		int replyTo = c.getInt("reply_comment_id");
		JsonObject replied = replyTo == 0 ? null : c.store.row("schoolCircleComments", replyTo);
		if (replyTo != 0 && (replied == null || replied.get("school_circle_id").getAsInt() != id(post)))
			throw new Failure(DELETED, "评论已删除");
		JsonObject row = c.store.insert("schoolCircleComments", obj("school_circle_id", id(post), "uid", id(c.user()), "content", content,
				"timestamp", System.currentTimeMillis() / 1000, "reply_comment_id", replyTo, "reply_uid",
				replied == null ? 0 : replied.get("uid").getAsInt()));
		return obj("comment", comment(c.store, row));
	}

	/** A post as SchoolCircle reads it, for the user who asks. */
	private static JsonObject post(Store st, JsonObject row, JsonObject viewer) {
		JsonObject p = row.deepCopy();
		JsonObject author = st.row("users", row.get("uid").getAsInt());
		p.addProperty("username", author.get("user_name").getAsString());
		p.addProperty("face", author.has("face") ? author.get("face").getAsString() : "");
		List<JsonObject> likes = st.all("schoolCircleLikes", "school_circle_id", id(row) + "");
		List<JsonObject> comments = st.all("schoolCircleComments", "school_circle_id", id(row) + "");
		p.addProperty("praise_count", likes.size());
		p.addProperty("comment_count", comments.size());
		int liked = 0;
		for (JsonObject l : likes)
			liked |= l.get("uid").getAsInt() == id(viewer) ? 1 : 0;
		p.addProperty("haslike", liked);
		List<String> notCommented = new ArrayList<String>();
		for (JsonObject u : members(st, row.get("orgid").getAsInt())) {
			boolean commented = id(u) == row.get("uid").getAsInt();
			for (JsonObject cm : comments)
				commented |= cm.get("uid").getAsInt() == id(u);
			if (!commented)
				notCommented.add(String.valueOf(id(u)));
		}
		p.addProperty("not_comment_count", notCommented.size());
		p.addProperty("not_comment_uid", String.join(",", notCommented));
		return p;
	}

	/** A comment as Comment reads it. */
	private static JsonObject comment(Store st, JsonObject row) {
		JsonObject cm = row.deepCopy();
		JsonObject author = st.row("users", row.get("uid").getAsInt());
		cm.addProperty("uname", author.get("user_name").getAsString());
		cm.addProperty("face", author.has("face") ? author.get("face").getAsString() : "");
		return cm;
	}

	/** A user as WeiboLikedUser reads it; a letter or call goes to the user (pid). */
	private static JsonObject person(Store st, int listId, int uid) {
		JsonObject u = st.row("users", uid);
		return obj("id", listId, "uid", uid, "pid", uid, "user_name", u.get("user_name").getAsString(),
				"face", u.has("face") ? u.get("face").getAsString() : "", "mobile", u.get("mobile").getAsString());
	}

	/** Rows newest first: newer than sinceId, older than maxId (when not 0), at most count. */
	private static JsonArray page(Call c, List<JsonObject> rows, String cursor, int sinceId, int maxId, int count,
			java.util.function.Function<JsonObject, JsonObject> shape) {
		c.user();
		rows.sort((a, b) -> b.get(cursor).getAsInt() - a.get(cursor).getAsInt());
		JsonArray out = new JsonArray();
		for (JsonObject r : rows) {
			int id = r.get(cursor).getAsInt();
			if (id > sinceId && (maxId == 0 || id < maxId) && out.size() < count)
				out.add(shape.apply(r));
		}
		return out;
	}

	/** The teachers in an organization. */
	private static List<JsonObject> members(Store st, int orgId) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : st.table("users")) {
			JsonObject u = e.getAsJsonObject();
			if ("T".equals(u.get("usertype").getAsString()) && u.getAsJsonArray("orgs").contains(new JsonPrimitive(orgId)))
				out.add(u);
		}
		return out;
	}

	/** The caller's education organization with this id; failing when the caller is not in it. */
	private static JsonObject member(Call c, int orgId) {
		JsonObject org = c.store.row("orgs", orgId);
		if (org == null || !c.user().getAsJsonArray("orgs").contains(new JsonPrimitive(orgId)))
			throw new Failure(Endpoints.NOT_ALLOWED, "您不在该组织");
		return org;
	}

	/** The post with this id, in an organization of the caller; failing when it is gone. */
	private static JsonObject existing(Call c, int postId) {
		JsonObject post = Endpoints.existing(c, "schoolCircles", postId, DELETED, "该动态已删除");
		member(c, post.get("orgid").getAsInt());
		return post;
	}

	private static boolean isOf(JsonElement row, JsonObject post) {
		return row.getAsJsonObject().get("school_circle_id").getAsInt() == id(post);
	}

	private static int id(JsonObject row) {
		return row.get("id").getAsInt();
	}
}
