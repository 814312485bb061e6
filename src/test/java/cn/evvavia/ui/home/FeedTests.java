package cn.evvavia.ui.home;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** Rows of the replacement server's class feed, made by the feed's tests. */
public final class FeedTests {

	private FeedTests() {
	}

	public static JsonObject post(int id, int uid, int orgId, int cateId, String content) {
		return obj("id", id, "uid", uid, "uname", "刘洋", "face", "", "content", content, "ctime", 1700000000 + id, "from", 2,
				"company_id", orgId, "cateid", cateId, "reltype", 0, "relevancy", 0, "data_type", 0, "transpond_id", 0, "type_data", new JsonArray());
	}

	public static JsonObject obj(Object... pairs) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < pairs.length; i += 2) {
			Object v = pairs[i + 1];
			if (v instanceof Number)
				o.addProperty((String) pairs[i], (Number) v);
			else if (v instanceof JsonArray)
				o.add((String) pairs[i], (JsonArray) v);
			else
				o.addProperty((String) pairs[i], (String) v);
		}
		return o;
	}
}
