package cn.evvavia.server;

// The replacement server's publishing of posts, comments and forwards (StatusesApi publish calls, topics). Part of the stand-in for the app's servers.
// Rows are written in FeedEndpoints' shape (weibos, comments); their counts are worked out there.

import static cn.evvavia.server.Endpoints.obj;

import cn.evvavia.server.ReplacementServer.Call;
import cn.evvavia.server.ReplacementServer.Failure;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class PublishEndpoints {

	/** The "transpond" of StatusesApi/comment that also forwards the post (Comment.CommentType). */
	private static final int COMMENT_AND_FORWARD = 1;
	private static final Pattern TOPIC = Pattern.compile("#([^#]+)#");

	private PublishEndpoints() {
	}

	static void register(ReplacementServer s) {
		// A post to one class (WeiboWeb.publishWeibo), or the same post to several (publishSync,
		// which sends no category: the post is a message, category 1).
		s.on("StatusesApi/publish", c -> publish(c, c.get("company_id"), c.getInt("cateid")));
		s.on("StatusesApi/publish_sync", c -> publish(c, c.get("company_id"), Integer.parseInt(c.opt("cateid", "1"))));
		s.on("StatusesApi/comment", c -> comment(c));
		s.on("StatusesApi/repost_new", c -> {
			JsonObject post = post(c, c.getInt("transpond_id"));
			JsonObject out = new JsonObject();
			out.add("weibo", FeedEndpoints.weibo(c.store, c.user(), forward(c, post, c.get("content"))));
			if (c.params.containsKey("reply_data"))
				out.add("comment", addComment(c, post, c.get("content"), 0, new JsonArray()));
			return out;
		});
		s.on("StatusesApi/commentDestroy", c -> {
			JsonObject comment = Endpoints.existing(c, "comments", c.getInt("id"), Endpoints.NOT_FOUND, "评论不存在");
			if (comment.get("uid").getAsInt() != c.user().get("id").getAsInt())
				throw new Failure(Endpoints.NOT_ALLOWED, "只能删除自己的评论");
			c.store.table("comments").remove(comment);
			return new JsonPrimitive(1);
		});
		// The topics of a class's posts, the most used first.
		s.on("StatusesApi/topics", c -> {
			Map<String, Integer> uses = new LinkedHashMap<String, Integer>();
			for (JsonObject post : c.store.all("weibos", "company_id", c.get("company_id"))) {
				Matcher m = TOPIC.matcher(post.get("content").getAsString());
				while (m.find())
					uses.merge(m.group(1), 1, Integer::sum);
			}
			List<String> names = new ArrayList<String>(uses.keySet());
			names.sort((a, b) -> uses.get(b) - uses.get(a));
			JsonArray out = new JsonArray();
			for (String name : names.subList(0, Math.min(names.size(), c.getInt("count"))))
				out.add(obj("name", name));
			return out;
		});
	}

	/**
	 * Adds the post to each class of orgIds (comma-separated), pushes it to the classes' school,
	 * counts it unread in the message centre of the class's other teachers (a notice, homework or
	 * activity) and answers the post of the last class.
	 */
	private static JsonElement publish(Call c, String orgIds, int cateId) {
		JsonArray typeData = new JsonArray();
		for (String field : new String[] { "pic", "voice", "video", "file" })
			typeData.addAll(attachments(c, c.opt(field, "[]")));
		String content = c.opt("content", "");
		if (content.trim().isEmpty() && typeData.size() == 0)
			throw new Failure(Endpoints.OTHER, "内容不能为空");
		JsonObject post = null;
		for (String orgId : orgIds.split(",")) {
			JsonObject org = classOf(c, Integer.parseInt(orgId.trim()));
			post = c.store.insert("weibos", newPost(c, content, org, cateId));
			post.add("type_data", typeData.deepCopy());
			post.addProperty("reltype", Integer.parseInt(c.opt("reltype", "0")));
			post.addProperty("relevancy", Integer.parseInt(c.opt("relevancy", "0")));
			int school = org.get("school_id").getAsInt();
			if (cateId == 3)
				Endpoints.pushHomework(c.server, school, post);
			else if (cateId == 4)
				Endpoints.pushActivity(c.server, school, post);
			else
				Endpoints.pushNotice(c.server, school, post);
			if (cateId >= 2 && cateId <= 4)
				CircleEndpoints.recordForOtherTeachers(c, org, cateId == 2 ? 7 : cateId == 3 ? 9 : 8,
						cateId == 2 ? "通知" : cateId == 3 ? "作业" : "活动", content, post);
		}
		return FeedEndpoints.weibo(c.store, c.user(), post);
	}

	/**
	 * The uploaded files the app names ([{picurl, type, duration}], type ".jpg", ".amr" or
	 * ".mp4") as a post's type_data items; a file the storage does not hold fails the call.
	 */
	static JsonArray attachments(Call c, String json) {
		JsonArray out = new JsonArray();
		for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
			JsonObject item = e.getAsJsonObject();
			String key = item.get("picurl").getAsString();
			if (!c.store.files.containsKey(key))
				throw new Failure(Endpoints.NOT_FOUND, "文件未上传: " + key);
			String type = item.get("type").getAsString();
			String kind = type.equals(".amr") ? "sound" : type.equals(".mp4") ? "video" : "image";
			JsonObject data = obj("type", kind, "filename", key, "size", c.store.files.get(key).length);
			if (item.has("duration"))
				data.add("duration", item.get("duration"));
			out.add(data);
		}
		return out;
	}

	private static JsonObject newPost(Call c, String content, JsonObject org, int cateId) {
		JsonObject user = c.user();
		return obj("uid", user.get("id").getAsInt(), "uname", user.get("user_name").getAsString(),
				"face", user.has("face") ? user.get("face").getAsString() : "", "content", content,
				"ctime", System.currentTimeMillis() / 1000, "from", 2, "company_id", org.get("id").getAsInt(),
				"cateid", cateId, "data_type", 0, "transpond_id", 0);
	}

	/** The class with this id, when the call's user belongs to it. */
	private static JsonObject classOf(Call c, int orgId) {
		for (JsonElement e : c.user().getAsJsonArray("orgs"))
			if (e.getAsInt() == orgId)
				return c.store.row("orgs", orgId);
		throw new Failure(Endpoints.NOT_ALLOWED, "您不是该班级的成员");
	}

	private static JsonObject post(Call c, int id) {
		return Endpoints.existing(c, "weibos", id, Endpoints.NOT_FOUND, "该微博已被删除");
	}

	/** A comment (and, with transpond 1, a forward) on a post; answers {comment, weibo}. */
	private static JsonElement comment(Call c) {
		JsonObject post = post(c, c.getInt("weibo_id"));
		JsonArray typeData = attachments(c, c.opt("pic", "[]"));
		typeData.addAll(attachments(c, c.opt("voice", "[]")));
		String content = c.opt("comment_content", "");
		if (content.trim().isEmpty() && typeData.size() == 0)
			throw new Failure(Endpoints.OTHER, "内容不能为空");
		JsonObject out = new JsonObject();
		out.add("comment", addComment(c, post, content, c.getInt("reply_comment_id"), typeData));
		if (c.getInt("transpond") == COMMENT_AND_FORWARD)
			out.add("weibo", FeedEndpoints.weibo(c.store, c.user(), forward(c, post, content)));
		return out;
	}

	private static JsonObject addComment(Call c, JsonObject post, String content, int replyId, JsonArray typeData) {
		JsonObject user = c.user();
		JsonObject comment = obj("uid", user.get("id").getAsInt(), "uname", user.get("user_name").getAsString(),
				"face", user.has("face") ? user.get("face").getAsString() : "", "content", content,
				"timestamp", System.currentTimeMillis() / 1000, "weibo_id", post.get("id").getAsInt(), "reply_comment_id", replyId);
		comment.add("type_data", typeData);
		JsonObject replied = replyId == 0 ? null : c.store.row("comments", replyId);
		if (replied != null)
			comment.addProperty("reply_uid", replied.get("uid").getAsInt());
		c.store.insert("comments", comment);
		int author = post.get("uid").getAsInt();
		if (post.get("cateid").getAsInt() == 3 && author != user.get("id").getAsInt())
			Endpoints.pushHomeworkComment(c.server, author, post.get("id").getAsInt());
		return comment;
	}

	/** A forward of a post (of its root post when it is itself a forward) into the caller's class. */
	private static JsonObject forward(Call c, JsonObject post, String content) {
		JsonObject root = post.get("transpond_id").getAsInt() > 0 ? post(c, post.get("transpond_id").getAsInt()) : post;
		JsonObject org = classOf(c, c.getInt("company_id"));
		JsonObject forward = c.store.insert("weibos", newPost(c, content, org, post.get("cateid").getAsInt()));
		forward.addProperty("transpond_id", root.get("id").getAsInt());
		return forward;
	}
}
