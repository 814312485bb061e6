package cn.evvavia.server;

// The replacement server's find tab: its apps (FindAppApi), recruitment, supply and demand, activities and policies (SquareApi, SupplyDemandApi, recruitment calls). Part of the stand-in for the app's servers.

import static cn.evvavia.server.Endpoints.DELETED;

import cn.evvavia.server.ReplacementServer.Call;
import cn.evvavia.server.ReplacementServer.Failure;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;

final class FindEndpoints {

	/** The comment types of SquareApi (the app's ExtraConfig.APP_*) and the table of the posts each is on. */
	private static final String[] POST_TABLES = { null, "recruitments", "supplyDemands", "supplyDemands", "activities", "policies" };
	/** The feed's relType of a published recruitment, supply (type 1) and demand (type 2). */
	private static final int REL_RECRUITMENT = 9;
	private static final int REL_SUPPLY = 10;

	private FindEndpoints() {
	}

	static void register(ReplacementServer s) {
		s.on("SquareApi/getActivityInfo", c -> info(c, "activities", c.getInt("activity_id"), 4, "activity"));
		s.on("SquareApi/getPolicyInfo", c -> info(c, "policies", c.getInt("policy_id"), 5, "policy"));
		s.on("RecruitmentApi/retrieveRecruitmentInfo", c -> info(c, "recruitments", c.getInt("recruitment_id"), 1, "lookperson"));
		s.on("SupplyDemandApi/getSupplyOrDemandInfo",
				c -> info(c, "supplyDemands", c.getInt("supplyordemand_id"), c.getInt("type"), "supplyordemand"));
		s.on("SquareApi/getAppComment", c -> comments(c, c.getInt("type"), c.getInt("appid"), c.getInt("max_id")));
		s.on("SquareApi/doAddComment", c -> addComment(c));
		s.on("SquareApi/deleteComment", c -> deleteComment(c));
		s.on("RecruitmentApi/retrieveJobCategories", c -> {
			c.user();
			return c.store.table("jobCategories").deepCopy();
		});
		s.on("RecruitmentApi/publish", c -> publishRecruitment(c));
		s.on("SupplyDemandApi/publish", c -> publishSupplyDemand(c));
		// The find tab's apps of the class's school ("a"; "t", more apps of other types: none here); a web app's content is its page.
		s.on("FindAppApi/getAllApps", c -> {
			JsonObject org = Endpoints.member(c, c.getInt("classid"));
			JsonArray apps = new JsonArray();
			for (JsonObject row : c.store.all("apps", "school_id", org.get("school_id").getAsString())) {
				JsonObject app = row.deepCopy();
				app.remove("school_id");
				app.addProperty("i", c.server.baseUrl() + "/files/" + row.get("i").getAsString());
				if (row.get("t").getAsInt() == 1) // a web app: its page on this server
					app.addProperty("r", c.server.baseUrl() + "/static/" + row.get("r").getAsString());
				apps.add(app);
			}
			return Endpoints.obj("a", apps, "t", new JsonArray());
		});
		// The organization's own web apps (type 2) and the public ones (company_id 0), their entries pages of this server.
		s.on("AppApi/getAllWebApp", c -> {
			int orgId = Endpoints.member(c, c.getInt("company_id")).get("id").getAsInt();
			List<JsonObject> rows = c.store.all("orgApps", "company_id", "0");
			rows.addAll(c.store.all("orgApps", "company_id", String.valueOf(orgId)));
			JsonArray apps = new JsonArray();
			for (JsonObject row : rows) {
				JsonObject app = row.deepCopy();
				app.remove("company_id");
				app.addProperty("app_entry", c.server.baseUrl() + "/static/" + row.get("app_entry").getAsString());
				apps.add(app);
			}
			return apps;
		});
		// The pages the find tab's space and makerspace apps open.
		cn.evvavia.AppConfig.SPACE_URL = s.baseUrl() + "/static/space.html?s=/Space/index/uid/";
		cn.evvavia.AppConfig.BIG_LECTURE_URL = s.baseUrl() + "/static/lecture.html?s=/Lecture/index";
	}

	/** {} when the post is gone, else {key: post, comments: its newest count comments, comment: their number}. */
	private static JsonElement info(Call c, String table, int id, int type, String key) {
		c.user();
		JsonObject row = c.store.row(table, id);
		if (row == null)
			return new JsonObject();
		JsonObject out = comments(c, type, id, 0);
		out.add(key, post(c.store, row));
		return out;
	}

	/** A post with the name of its organization. */
	private static JsonObject post(Store st, JsonObject row) {
		JsonObject post = row.deepCopy();
		JsonObject org = st.row("orgs", row.get("company_id").getAsInt());
		post.addProperty("orgname", org == null ? "" : org.get("short_name").getAsString());
		return post;
	}

	/** The comments of a post, newest first, older than max_id when it is not 0; at most count; and their number. */
	private static JsonObject comments(Call c, int type, int appId, int maxId) {
		c.user();
		int count = Integer.parseInt(c.opt("count", "10"));
		JsonArray page = new JsonArray();
		List<JsonObject> all = commentsOf(c.store, type, appId);
		for (int i = all.size() - 1; i >= 0 && page.size() < count; i--)
			if (maxId == 0 || all.get(i).get("id").getAsInt() < maxId)
				page.add(all.get(i).deepCopy());
		return Endpoints.obj("comments", page, "comment", all.size());
	}

	private static List<JsonObject> commentsOf(Store st, int type, int appId) {
		List<JsonObject> out = st.all("appComments", "appid", String.valueOf(appId));
		out.removeIf(o -> o.get("type").getAsInt() != type);
		return out;
	}

	private static JsonObject target(Store st, int type, int appId) {
		JsonObject row = type > 0 && type < POST_TABLES.length ? st.row(POST_TABLES[type], appId) : null;
		if (row == null)
			throw new Failure(DELETED, "该内容已被删除");
		return row;
	}

	private static JsonElement addComment(Call c) {
		JsonObject user = c.user();
		int type = c.getInt("type");
		JsonObject post = target(c.store, type, c.getInt("appid"));
		if (c.get("comment").trim().isEmpty())
			throw new Failure(Endpoints.OTHER, "评论内容不能为空");
		JsonObject comment = c.store.insert("appComments", Endpoints.obj("type", type, "appid", c.getInt("appid"),
				"uid", user.get("id").getAsInt(), "uname", user.get("user_name").getAsString(),
				"face", user.has("face") ? user.get("face").getAsString() : "", "comment", c.get("comment"),
				"toid", c.getInt("toid"), "ctime", now()));
		post.addProperty("comment", commentsOf(c.store, type, post.get("id").getAsInt()).size());
		return comment.deepCopy();
	}

	/** Only the comment's writer may delete it. */
	private static JsonElement deleteComment(Call c) {
		JsonObject comment = Endpoints.existing(c, "appComments", c.getInt("comment_id"), DELETED, "该评论已被删除");
		if (comment.get("uid").getAsInt() != c.user().get("id").getAsInt())
			throw new Failure(Endpoints.NOT_ALLOWED, "只能删除自己的评论");
		c.store.table("appComments").remove(comment);
		int type = comment.get("type").getAsInt();
		int appId = comment.get("appid").getAsInt();
		JsonObject post = c.store.row(POST_TABLES[type], appId);
		if (post != null)
			post.addProperty("comment", commentsOf(c.store, type, appId).size());
		return new JsonPrimitive(true);
	}

	/** A recruitment of one of the user's classes, its position the job category's name; answers its post in the feed. */
	private static JsonElement publishRecruitment(Call c) {
		JsonObject user = c.user();
		int orgId = c.getInt("company_id");
		Endpoints.member(c, orgId);
		JsonObject category = Endpoints.existing(c, "jobCategories", c.getInt("job"), Endpoints.NOT_FOUND, "没有该职位类别");
		String description = c.get("description");
		JsonObject row = c.store.insert("recruitments", Endpoints.obj("company_id", orgId, "job", c.getInt("job"),
				"jobtype", category.get("name").getAsString(), "position", category.get("name").getAsString(),
				"remark", description, "work_place", c.get("work_place"), "email", c.get("email"),
				"makedate", now(), "maker", user.get("id").getAsInt(), "pic", c.opt("pic", "[]"), "comment", 0));
		return feedPost(c, orgId, description, REL_RECRUITMENT, row.get("id").getAsInt());
	}

	/** A supply (type 1) or demand (type 2) of category 1 to 3 in one of the user's classes; answers its post in the feed. */
	private static JsonElement publishSupplyDemand(Call c) {
		JsonObject user = c.user();
		int orgId = c.getInt("company_id");
		Endpoints.member(c, orgId);
		int type = c.getInt("type");
		int category = c.getInt("category");
		if (type < 1 || type > 2 || category < 1 || category > 3)
			throw new Failure(Endpoints.OTHER, "请选择类型");
		String content = c.get("content");
		JsonObject row = c.store.insert("supplyDemands", Endpoints.obj("company_id", orgId, "type", type,
				"category", category, "content", content, "creator", user.get("id").getAsInt(), "ctime", now(),
				"pic", c.opt("pic", "[]"), "file", c.opt("file", "[]"), "comment", 0));
		return feedPost(c, orgId, content, REL_SUPPLY + type - 1, row.get("id").getAsInt());
	}

	/** The feed's post that links the item (relType, relevancy), kept in "weibos" in the shape the app's Weibo reads. */
	private static JsonElement feedPost(Call c, int orgId, String content, int relType, int relevancy) {
		JsonObject user = c.user();
		JsonObject weibo = c.store.insert("weibos", Endpoints.obj("uid", user.get("id").getAsInt(),
				"uname", user.get("user_name").getAsString(), "face", user.has("face") ? user.get("face").getAsString() : "",
				"content", content, "ctime", now(), "company_id", orgId, "cateid", 1, "reltype", relType,
				"relevancy", relevancy));
		return weibo.deepCopy();
	}

	private static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}
}
