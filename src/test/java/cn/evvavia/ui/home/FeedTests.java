package cn.evvavia.ui.home;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import cn.evvavia.R;
import cn.evvavia.Screens;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** Rows of the replacement server's class feed, made by the feed's tests, and the feed's rows on screen. */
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

	/** Scrolls the screen's feed (R.id.lv_home) to its last post until the row showing this text is in view; returns that row. */
	public static View lastRow(Activity a, String text) {
		ListView list = a.findViewById(R.id.lv_home);
		assertTrue(Screens.describe(a), Screens.waitFor(() -> {
			if (list.getAdapter() != null)
				list.setSelection(list.getAdapter().getCount() - 2);
			Screens.runFor(100);
			return Screens.findText(a, text) != null;
		}));
		View row = Screens.findText(a, text);
		while (!(row.getParent() instanceof ListView))
			row = (View) row.getParent();
		return row;
	}
}
