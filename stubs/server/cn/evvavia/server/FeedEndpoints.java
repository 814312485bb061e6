package cn.evvavia.server;

// The replacement server's class feed: posts, comments, likes, favourites, profiles, topics and classes (StatusesApi and friends; the contacts are MessageEndpoints'). Part of the stand-in for the app's servers.
//
// A row of "weibos" is a post as the app's Weibo(JSONObject) reads it: id, uid, uname, face,
// content, ctime (seconds), from (2 Android), company_id (the class; the school for category 5),
// cateid (1 message, 2 notice, 3 homework, 4 activity, 5 school letter), reltype, relevancy,
// data_type (1 a link, opened at url; a bare file name is a page on the storage replacement), subject, url, type_data (an array of {type: image | file |
// sound | video, filename, name, size}) and transpond_id (the post it forwards, 0 for none). The
// counts (comment_count, like_count, transpond_count, not_comment_count), haslike, collect_id (the
// paging cursor) and transpond_data are not kept in the row: each answer works them out from the
// tables comments {id, weibo_id, uid, uname, face, content, timestamp, reply_comment_id,
// reply_uid, type_data; written by PublishEndpoints}, weiboLikes {id, weibo_id, uid}, favorites {id, uid, weibo_id} and the forwarded row.
// A deleted post leaves the table; asking for it answers DELETED.

import static cn.evvavia.server.Endpoints.DELETED;

import cn.evvavia.server.ReplacementServer.Call;
import cn.evvavia.server.ReplacementServer.Failure;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

final class FeedEndpoints {

	private static final int PAGE = 10;

	private FeedEndpoints() {
	}

	static void register(ReplacementServer s) {
		s.on("StatusesApi/public_timeline_new", c -> {
			int cate = c.getInt("cateid");
			int org = c.getInt("company_id");
			if (cate != 5)
				member(c, org);
			int place = cate == 5 ? c.getInt("school_id") : org;
			return page(c, w -> w.get("cateid").getAsInt() == cate && w.get("company_id").getAsInt() == place);
		});
		s.on("StatusesApi/show", c -> weibo(c.store, c.user(), post(c)));
		s.on("StatusesApi/weibo_transpond", c -> {
			int id = post(c).get("id").getAsInt();
			return page(c, w -> w.has("transpond_id") && w.get("transpond_id").getAsInt() == id);
		});
		s.on("StatusesApi/user_timeline", c -> {
			int org = c.getInt("company_id");
			String uid = c.get("user_id");
			return page(c, w -> w.get("company_id").getAsInt() == org && w.get("uid").getAsString().equals(uid));
		});
		s.on("StatusesApi/search", c -> {
			int org = c.getInt("company_id");
			String key = c.get("key");
			return page(c, w -> w.get("company_id").getAsInt() == org && w.get("content").getAsString().contains(key));
		});
		s.on("StatusesApi/comments", c -> {
			String id = post(c).get("id").getAsString();
			JsonArray out = new JsonArray();
			for (JsonObject cm : newestFirst(c.store.all("comments", "weibo_id", id), c.getInt("max_id"), PAGE))
				out.add(cm.deepCopy());
			return out;
		});
		s.on("StatusesApi/weibo_like_person", c -> {
			String id = post(c).get("id").getAsString();
			JsonArray out = new JsonArray();
			for (JsonObject like : newestFirst(c.store.all("weiboLikes", "weibo_id", id), c.getInt("max_id"), c.getInt("count")))
				out.add(person(c.store, like.get("id").getAsInt(), like.get("uid").getAsInt()));
			return out;
		});
		s.on("StatusesApi/weibo_notcomment_person", c -> {
			JsonObject w = post(c);
			JsonArray out = new JsonArray();
			for (JsonElement e : c.store.table("users")) {
				JsonObject u = e.getAsJsonObject();
				if ("P".equals(u.get("usertype").getAsString()) && u.getAsJsonArray("orgs").contains(new JsonPrimitive(c.getInt("orgid")))
						&& !commented(c.store, w, u.get("id").getAsString()))
					out.add(person(c.store, u.get("id").getAsInt(), u.get("id").getAsInt()));
			}
			return out;
		});
		s.on("StatusesApi/weibo_like", c -> {
			JsonObject w = post(c);
			String uid = c.user().get("id").getAsString();
			if (liked(c.store, w, uid) == null) {
				c.store.insert("weiboLikes", Endpoints.obj("weibo_id", w.get("id").getAsInt(), "uid", Integer.parseInt(uid)));
				if (w.get("cateid").getAsInt() == 3 && !w.get("uid").getAsString().equals(uid))
					Endpoints.pushHomeworkLike(c.server, w.get("uid").getAsInt(), w.get("id").getAsInt());
			}
			return new JsonPrimitive(c.store.all("weiboLikes", "weibo_id", w.get("id").getAsString()).size());
		});
		s.on("StatusesApi/weibo_unlike", c -> {
			JsonObject w = post(c);
			c.store.table("weiboLikes").remove(liked(c.store, w, c.user().get("id").getAsString()));
			return new JsonPrimitive(c.store.all("weiboLikes", "weibo_id", w.get("id").getAsString()).size());
		});
		s.on("StatusesApi/destroy", c -> {
			JsonObject w = post(c);
			if (!w.get("uid").getAsString().equals(c.user().get("id").getAsString()))
				throw new Failure(Endpoints.NOT_ALLOWED, "不能删除别人的博文");
			c.store.table("weibos").remove(w);
			return new JsonPrimitive(true);
		});

		s.on("FavoriteApi/favorite", c -> {
			JsonObject w = post(c);
			if (favorite(c.store, w, c.user()) == null)
				c.store.insert("favorites", Endpoints.obj("uid", c.user().get("id").getAsInt(), "weibo_id", w.get("id").getAsInt()));
			return new JsonPrimitive(true);
		});
		s.on("FavoriteApi/unFavorite", c -> new JsonPrimitive(c.store.table("favorites").remove(favorite(c.store, post(c), c.user()))));
		s.on("FavoriteApi/retrieveFavoriteWeibos", c -> {
			JsonArray out = new JsonArray();
			for (JsonObject f : newestFirst(c.store.all("favorites", "uid", c.user().get("id").getAsString()), c.getInt("max_id"), c.getInt("count"))) {
				JsonObject w = c.store.row("weibos", f.get("weibo_id").getAsInt());
				if (w != null) {
					JsonObject o = weibo(c.store, c.user(), w);
					o.addProperty("collect_id", f.get("id").getAsInt());
					out.add(o);
				}
			}
			return out;
		});

		s.on("FriendsApi/follow", c -> {
			int uid = c.user().get("id").getAsInt();
			int fid = user(c).get("id").getAsInt();
			if (follow(c.store, uid, fid) == null)
				c.store.insert("follows", Endpoints.obj("uid", uid, "fid", fid, "isread", 0));
			return Endpoints.obj("is_followed", 1);
		});
		s.on("FriendsApi/unfollow", c -> {
			c.store.table("follows").remove(follow(c.store, c.user().get("id").getAsInt(), user(c).get("id").getAsInt()));
			return Endpoints.obj("is_followed", 0);
		});
		s.on("FriendsApi/retrieveFollowings", c -> follows(c, "uid", "fid"));
		s.on("FriendsApi/retrieveFollowers", c -> follows(c, "fid", "uid"));
	}

	// ---- posts

	/** The post the call names (id), failing with DELETED when it is gone. */
	private static JsonObject post(Call c) {
		return Endpoints.existing(c, "weibos", c.getInt("id"), DELETED, "该内容已被删除");
	}

	/** A post as the app reads it: the row with its counts, the viewer's like, its cursor and the post it forwards. */
	static JsonObject weibo(Store st, JsonObject viewer, JsonObject row) {
		JsonObject w = row.deepCopy();
		String id = row.get("id").getAsString();
		w.addProperty("comment_count", st.all("comments", "weibo_id", id).size());
		w.addProperty("like_count", st.all("weiboLikes", "weibo_id", id).size());
		w.addProperty("transpond_count", st.all("weibos", "transpond_id", id).size());
		w.addProperty("haslike", liked(st, row, viewer.get("id").getAsString()) == null ? 0 : 1);
		w.addProperty("collect_id", row.get("id").getAsInt());
		if (row.has("url") && !row.get("url").getAsString().contains("://")) // a page on the storage replacement
			w.addProperty("url", cn.evvavia.AppConfig.SERVER_STORAGE_UPLOAD_URL + row.get("url").getAsString());
		if (row.get("cateid").getAsInt() == 2) {
			int n = 0;
			for (JsonElement e : st.table("users")) {
				JsonObject u = e.getAsJsonObject();
				if ("P".equals(u.get("usertype").getAsString()) && u.getAsJsonArray("orgs").contains(row.get("company_id"))
						&& !commented(st, row, u.get("id").getAsString()))
					n++;
			}
			w.addProperty("not_comment_count", n);
		}
		int forwarded = row.has("transpond_id") ? row.get("transpond_id").getAsInt() : 0;
		if (forwarded > 0 && st.row("weibos", forwarded) != null)
			w.add("transpond_data", weibo(st, viewer, st.row("weibos", forwarded)));
		return w;
	}

	/** A page of posts that pass the filter, newest first, below max_id when one is sent. */
	private static JsonArray page(Call c, Predicate<JsonObject> filter) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : c.store.table("weibos"))
			if (filter.test(e.getAsJsonObject()))
				rows.add(e.getAsJsonObject());
		JsonArray out = new JsonArray();
		for (JsonObject w : newestFirst(rows, Integer.parseInt(c.opt("max_id", "0")), Integer.parseInt(c.opt("count", String.valueOf(PAGE)))))
			out.add(weibo(c.store, c.user(), w));
		return out;
	}

	/** Up to count rows with ids below maxId (any id when maxId is 0), highest id first. */
	private static List<JsonObject> newestFirst(List<JsonObject> rows, int maxId, int count) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject r : rows)
			if (maxId <= 0 || r.get("id").getAsInt() < maxId)
				out.add(r);
		out.sort((a, b) -> b.get("id").getAsInt() - a.get("id").getAsInt());
		return count > 0 && out.size() > count ? out.subList(0, count) : out;
	}

	private static JsonObject liked(Store st, JsonObject w, String uid) {
		for (JsonObject like : st.all("weiboLikes", "weibo_id", w.get("id").getAsString()))
			if (like.get("uid").getAsString().equals(uid))
				return like;
		return null;
	}

	private static boolean commented(Store st, JsonObject w, String uid) {
		for (JsonObject cm : st.all("comments", "weibo_id", w.get("id").getAsString()))
			if (cm.get("uid").getAsString().equals(uid))
				return true;
		return false;
	}

	private static JsonObject favorite(Store st, JsonObject w, JsonObject user) {
		for (JsonObject f : st.all("favorites", "weibo_id", w.get("id").getAsString()))
			if (f.get("uid").getAsInt() == user.get("id").getAsInt())
				return f;
		return null;
	}

	/** A user in a list of people (WeiboLikedUser): id the cursor, uid and pid the user. */
	private static JsonObject person(Store st, int id, int uid) {
		JsonObject u = st.row("users", uid);
		return Endpoints.obj("id", id, "uid", uid, "pid", uid, "user_name", u.get("user_name").getAsString(),
				"face", text(u, "face"), "mobile", text(u, "mobile"));
	}

	// ---- classes, contacts, follows

	/** The class with this id when the call's user is in it, else NOT_ALLOWED. */
	private static JsonObject member(Call c, int orgId) {
		if (!c.user().getAsJsonArray("orgs").contains(new JsonPrimitive(orgId)))
			throw new Failure(Endpoints.NOT_ALLOWED, "您不在该班级");
		return c.store.row("orgs", orgId);
	}

	private static JsonObject user(Call c) {
		return Endpoints.existing(c, "users", c.getInt("user_id"), Endpoints.NOT_FOUND, "没有该用户");
	}

	private static JsonObject follow(Store st, int uid, int fid) {
		for (JsonObject f : st.all("follows", "uid", String.valueOf(uid)))
			if (f.get("fid").getAsInt() == fid)
				return f;
		return null;
	}

	/** The users a user follows (by uid: their fid) or who follow them (by fid: their uid), as FollowedUser / FollowerUser. */
	private static JsonArray follows(Call c, String by, String other) {
		JsonArray out = new JsonArray();
		for (JsonObject f : newestFirst(c.store.all("follows", by, String.valueOf(user(c).get("id").getAsInt())), c.getInt("max_id"), c.getInt("count"))) {
			JsonObject u = c.store.row("users", f.get(other).getAsInt());
			out.add(Endpoints.obj("id", f.get("id").getAsInt(), "uid", u.get("id").getAsInt(), "user_name", u.get("user_name").getAsString(),
					"face", text(u, "face"), "py", "", "sex", u.get("sex").getAsInt()));
		}
		return out;
	}

	private static String text(JsonObject row, String key) {
		return row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsString() : "";
	}
}
