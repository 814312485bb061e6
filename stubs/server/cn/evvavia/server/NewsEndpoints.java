package cn.evvavia.server;

// The replacement server's school news, school letters and system notices. Part of the stand-in for the app's servers.

import cn.evvavia.server.ReplacementServer.Call;
import cn.evvavia.server.ReplacementServer.Failure;
import cn.evvavia.server.ReplacementServer.Handler;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

final class NewsEndpoints {

	/** The category of school letters: posts of the table "weibos" whose company_id is a school. */
	static final int SCHOOL_LETTER = 5;
	/** Notice kinds (reltype): a request to join a class, an application to a group, an invitation into one. */
	static final int FRESHMAN = -1;
	static final int GROUP_APPLY = 9;
	static final int GROUP_INVITE = 11;

	private NewsEndpoints() {
	}

	static void register(ReplacementServer s) {
		s.on("SchoolNewsApi/GetSubjectList", c -> page(c, "schoolNews", "orgid", school(c, c.getInt("orgid")), null, null));

		// School letters are category 5 of the class posts; the other categories are the feed's.
		Handler feed = s.handler("StatusesApi/public_timeline_new");
		s.on("StatusesApi/public_timeline_new", c -> {
			if (c.getInt("cateid") != SCHOOL_LETTER) {
				if (feed == null)
					throw new Failure("00404", "no such call StatusesApi/public_timeline_new");
				return feed.handle(c);
			}
			return page(c, "weibos", "company_id", school(c, c.getInt("company_id")), "cateid", String.valueOf(SCHOOL_LETTER));
		});

		s.on("StatusesApi/notify_notice", c -> {
			JsonArray out = new JsonArray();
			for (JsonObject n : c.store.all("notices", "incepter", c.user().get("id").getAsString()))
				if (n.get("isread").getAsInt() == 0)
					out.add(n.deepCopy());
			return out;
		});

		s.on("GroupApi/agreeApplication", c -> answerApplication(c, true));
		s.on("GroupApi/disagreeApplication", c -> answerApplication(c, false));
		s.on("GroupApi/agreeInvitation", c -> answerInvitation(c, true));
		s.on("GroupApi/disagreeInvitation", c -> answerInvitation(c, false));
	}

	/** Whether the user's schools have school letters (their category 5), as the init config tells the app. */
	static boolean hasSchoolLetters(Store st, JsonObject user) {
		for (JsonElement e : user.getAsJsonArray("orgs"))
			for (JsonObject cate : st.all("categories", "orgid", st.row("orgs", e.getAsInt()).get("school_id").getAsString()))
				if (cate.get("id").getAsInt() == SCHOOL_LETTER)
					return true;
		return false;
	}

	/** The school id when it is the school of one of the user's classes; failing otherwise. */
	private static String school(Call c, int schoolId) {
		for (JsonElement e : c.user().getAsJsonArray("orgs"))
			if (c.store.row("orgs", e.getAsInt()).get("school_id").getAsInt() == schoolId)
				return String.valueOf(schoolId);
		throw new Failure(Endpoints.NOT_ALLOWED, "您不在该学校");
	}

	/**
	 * A page of a table's rows whose field is the value (and whose second field, when given, is
	 * its value), newest first: the first count rows, or with max_id the ten older than it.
	 */
	private static JsonElement page(Call c, String table, String field, String value, String field2, String value2) {
		int maxId = c.params.containsKey("max_id") ? c.getInt("max_id") : 0;
		int count = maxId > 0 ? 10 : c.getInt("count");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject r : c.store.all(table, field, value))
			if ((value2 == null || r.get(field2).getAsString().equals(value2)) && (maxId <= 0 || r.get("id").getAsInt() < maxId))
				rows.add(r);
		rows.sort((a, b) -> b.get("id").getAsInt() - a.get("id").getAsInt());
		JsonArray out = new JsonArray();
		for (JsonObject r : rows.subList(0, Math.min(count, rows.size())))
			out.add(r.deepCopy());
		return out;
	}

	/**
	 * The group owner's answer to an application (reltype 9, relevancy the group): its notices are
	 * read; if agreed, the applicant is a member of the group.
	 */
	private static JsonElement answerApplication(Call c, boolean agree) {
		int groupId = c.getInt("group_id");
		JsonObject notice = null;
		for (JsonObject n : c.store.all("notices", "sender", c.get("user_id")))
			if (n.get("reltype").getAsInt() == GROUP_APPLY && n.get("relevancy").getAsInt() == groupId && n.get("isread").getAsInt() == 0
					&& n.get("incepter").getAsInt() == c.user().get("id").getAsInt())
				notice = n;
		if (notice == null)
			throw new Failure(Endpoints.NOT_FOUND, "没有该申请");
		notice.addProperty("isread", 1);
		if (agree)
			join(c, groupId, c.getInt("user_id"));
		return new JsonPrimitive(true);
	}

	/** The invited user's answer to an invitation (reltype 11): read; if agreed, the user is a member of the group. */
	private static JsonElement answerInvitation(Call c, boolean agree) {
		JsonObject notice = c.store.row("notices", c.getInt("notice_id"));
		if (notice == null || notice.get("reltype").getAsInt() != GROUP_INVITE || notice.get("isread").getAsInt() != 0
				|| notice.get("incepter").getAsInt() != c.user().get("id").getAsInt())
			throw new Failure(Endpoints.NOT_FOUND, "没有该邀请");
		notice.addProperty("isread", 1);
		if (agree)
			join(c, notice.get("relevancy").getAsInt(), c.user().get("id").getAsInt());
		return new JsonPrimitive(true);
	}

	/** Adds a member to a group chat (the table "letterGroups"); failing when the group is gone. */
	private static void join(Call c, int groupId, int uid) {
		JsonObject group = Endpoints.existing(c, "letterGroups", groupId, Endpoints.NOT_FOUND, "该群已不存在");
		if (!group.getAsJsonArray("members").contains(new JsonPrimitive(uid)))
			group.getAsJsonArray("members").add(uid);
	}
}
