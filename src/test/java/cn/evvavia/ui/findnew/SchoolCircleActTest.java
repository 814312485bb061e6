/*
 * Tests the school circle screen: opening it from the message centre row, resetting the unread
 * counter, pull-to-refresh caching through SchoolCircleSqlHelper, likes and unlikes, attached
 * files and deleting one's own post. The static helpers open, row and label, and the constants
 * CIRCLE, NOTICE and MINE, are shared by the create and detail tests in this package, so changing
 * them or the fixture posts affects those tests too. openPulled pulls once, so the cache holds the
 * circle's two posts. count and refreshing let a test wait until a refresh has both reached the
 * server and finished on screen.
 */
package cn.evvavia.ui.findnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.allrun.model.BaseModel;
import cn.evvavia.NewProcess;
import cn.evvavia.R;
import cn.evvavia.Screens;
import cn.evvavia.SignIn;
import cn.evvavia.local.data.SchoolCircleSqlHelper;
import cn.evvavia.model.SchoolCircle;
import cn.evvavia.server.ReplacementServer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Browsing the school circle, its cache, likes and deleting one's post. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SchoolCircleActTest {

	/**
	 * The circle's org id: posts carry it as orgid, and the cache is read by it.
	 */
	static final int CIRCLE = 12000;
	static final String NOTICE = "本周五下午全校教研活动，请各位老师准时参加。";
	static final String MINE = "一年级1班的手工作品展在二楼走廊，欢迎来看。";

	private ReplacementServer server;

	@Before
	public void setUp() {
		NewProcess.start();
		server = ReplacementServer.start();
	}

	@After
	public void tearDown() {
		SignIn.close();
		server.stop();
	}

	@Test
	public void theMessageRowOpensTheCircleWhichIsReadAndCached() {
		// insert returns the stored row itself, so properties added afterwards land in the store.
		// This is how the check at the end of the test can see the server reset not_read_count.
		JsonObject record = server.store.insert("messageRecords", new JsonObject());
		// The numeric fields go in through a table so each is added as a Number.
		for (Object[] kv : new Object[][] { { "uid", SignIn.USER_ID }, { "orgid", CIRCLE }, { "data_type", 5 }, { "not_read_count", 2 },
				{ "ctime", 1700300000 }, { "data_id", 12002 } })
			record.addProperty((String) kv[0], (Number) kv[1]);
		record.addProperty("topic", "学校圈");
		record.addProperty("content", "新动态");
		Activity circle = open(server);

		assertEquals("第一实验小学", ((TextView) circle.findViewById(R.id.tv_header_center)).getText().toString());
		List<String> texts = Screens.texts(circle);
		// MINE, the newer post, is listed above NOTICE.
		assertTrue(texts.indexOf(MINE) >= 0 && texts.indexOf(MINE) < texts.indexOf(NOTICE));
		assertTrue(texts.contains("王芳") && texts.contains("张明"));
		assertTrue(Screens.waitFor(() -> server.store.calls.contains("SchoolCircleApi/UpdateStatCountSign")));
		// Opening the circle calls UpdateStatCountSign, which sets this record's unread count from
		// 2 to 0.
		assertEquals(0, record.get("not_read_count").getAsInt());

		// Pulled down twice: the cache holds the circle's posts once.
		ListView list = (ListView) circle.findViewById(R.id.lv_schoolcircle);
		// For each pull, the test notes the list-call count, drags 800 down from the top, then
		// waits for a new call and for the list to stop refreshing. The second pull therefore
		// starts only after the first has ended.
		for (int i = 0; i < 2; i++) {
			int before = count("SchoolCircleApi/GetSchoolCircleInfoList");
			Screens.drag(list, 0, 800);
			assertTrue(Screens.waitFor(() -> count("SchoolCircleApi/GetSchoolCircleInfoList") > before && !refreshing(list)));
		}
		List<BaseModel> cached = SchoolCircleSqlHelper.getInstance(circle).getWeiBoList(CIRCLE);
		// Two refreshes still leave two cached posts, so a refresh replaces the circle's rows
		// instead of appending to them.
		assertEquals(2, cached.size());
		assertEquals(MINE, ((SchoolCircle) cached.get(0)).getContent());
		// Cache index 1 is NOTICE, the older post, which has one picture.
		assertEquals(1, ((SchoolCircle) cached.get(1)).getAttachPics().size());
	}

	@Test
	public void aLikeAndItsUndoingReachTheServerTheListAndTheCache() {
		Activity circle = openPulled();
		ListView list = (ListView) circle.findViewById(R.id.lv_schoolcircle);
		assertEquals("1", label(row(list, NOTICE), R.id.tv_wb_action_like));

		row(list, NOTICE).findViewById(R.id.tv_wb_action_like).performClick();
		// A like row for uid 1001, the signed-in user, appears after the first click and is gone
		// after the second.
		assertTrue(Screens.waitFor(() -> server.store.all("schoolCircleLikes", "uid", "1001").size() == 1));
		assertEquals("2", label(row(list, NOTICE), R.id.tv_wb_action_like));
		assertTrue(((SchoolCircle) SchoolCircleSqlHelper.getInstance(circle).getWeiBoList(CIRCLE).get(1)).isHasLike());

		row(list, NOTICE).findViewById(R.id.tv_wb_action_like).performClick();
		assertTrue(Screens.waitFor(() -> server.store.all("schoolCircleLikes", "uid", "1001").isEmpty()));
		assertEquals("1", label(row(list, NOTICE), R.id.tv_wb_action_like));
		SchoolCircle cached = (SchoolCircle) SchoolCircleSqlHelper.getInstance(circle).getWeiBoList(CIRCLE).get(1);
		assertFalse(cached.isHasLike());
		assertEquals(1, cached.getLikes());
	}

	@Test
	public void aLikeOfAPostGoneFromTheServerIsTakenBack() {
		Activity circle = open(server);
		ListView list = (ListView) circle.findViewById(R.id.lv_schoolcircle);
		// The post disappears from the server after the list has loaded. The like is refused with
		// a toast and the label stays at 1.
		server.store.table("schoolCircles").remove(server.store.row("schoolCircles", 12001));
		row(list, NOTICE).findViewById(R.id.tv_wb_action_like).performClick();
		assertTrue(Screens.waitFor(() -> "该内容已被删除".equals(Screens.toast())));
		assertEquals("1", label(row(list, NOTICE), R.id.tv_wb_action_like));
	}

	@Test
	public void aPostsFileCountListsItsFiles() {
		// Gives MINE (post 12002) one attached entry of type file, which makes its file count
		// visible.
		server.store.row("schoolCircles", 12002).add("type_data", JsonParser.parseString("[{\"filename\": \"plan.doc\", \"type\": \"file\"}]"));
		Activity circle = open(server);
		View files = row((ListView) circle.findViewById(R.id.lv_schoolcircle), MINE).findViewById(R.id.tv_attach_file_count);
		assertEquals(View.VISIBLE, files.getVisibility());
		files.performClick();
		// The file count opens a dialog whose list shows the file's name.
		assertEquals("plan.doc", Screens.dialog().getListView().getAdapter().getItem(0));
	}

	@Test
	public void onlyOnesOwnPostCanBeDeletedAndThenItIsGoneEverywhere() {
		Activity circle = openPulled();
		ListView list = (ListView) circle.findViewById(R.id.lv_schoolcircle);
		// The delete action is hidden on another user's post.
		assertEquals(View.GONE, row(list, NOTICE).findViewById(R.id.tv_wb_action_delete).getVisibility());

		row(list, MINE).findViewById(R.id.tv_wb_action_delete).performClick();
		Screens.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(Screens.waitFor(() -> !Screens.texts(circle).contains(MINE)));
		assertNull(server.store.row("schoolCircles", 12002));
		// Deleting removes the server row and leaves one post in the cache.
		assertEquals(1, SchoolCircleSqlHelper.getInstance(circle).getWeiBoList(CIRCLE).size());
	}

	@Test
	public void aPostDeletedElsewhereStaysListedWithTheServersWord() {
		Activity circle = open(server);
		ListView list = (ListView) circle.findViewById(R.id.lv_schoolcircle);
		// With the row already gone, the server refuses the delete, so the post stays listed and a
		// toast reports the server's answer.
		server.store.table("schoolCircles").remove(server.store.row("schoolCircles", 12002));

		row(list, MINE).findViewById(R.id.tv_wb_action_delete).performClick();
		Screens.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(Screens.waitFor(() -> "该内容已被删除".equals(Screens.toast())));
		assertTrue(Screens.texts(circle).contains(MINE));
	}

	/** Signs in and opens the circle from the message centre's row, as a user does; returns it with its posts shown. */
	static Activity open(ReplacementServer server) {
		Activity main = SignIn.toMain();
		assertTrue(Screens.waitFor(() -> Screens.findText(main, "学校圈") != null));
		View v = Screens.findText(main, "学校圈");
		ListView rows = (ListView) main.findViewById(R.id.lv_new_message);
		// Climbs from the text view to the row that is a direct child of lv_new_message, so the
		// click goes to the row itself.
		while (v.getParent() != rows)
			v = (View) v.getParent();
		v.performClick();
		Activity circle = SignIn.openNext();
		assertTrue(Screens.waitFor(() -> Screens.texts(circle).contains(NOTICE)));
		return circle;
	}

	/** The circle, pulled down once so that its posts are cached. */
	private Activity openPulled() {
		Activity circle = open(server);
		Screens.drag(circle.findViewById(R.id.lv_schoolcircle), 0, 800);
		assertTrue(Screens.waitFor(() -> SchoolCircleSqlHelper.getInstance(circle).getWeiBoList(CIRCLE).size() == 2));
		return circle;
	}

	/** The list row showing this text. */
	static View row(ListView list, String text) {
		// Only the rows the list has laid out are searched, so a row that is not laid out cannot
		// be found.
		Screens.runFor(100);
		for (int i = 0; i < list.getChildCount(); i++)
			if (Screens.findText(list.getChildAt(i), text) != null)
				return list.getChildAt(i);
		throw new AssertionError("no row " + text);
	}

	/** The count a row's action shows (its label pads it with spaces). */
	static String label(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString().replace("\u3000", "").trim();
	}

	private int count(String call) {
		int n = 0;
		// Counts over an array copy of the log taken at one moment, rather than iterating the live
		// list.
		for (String c : server.store.calls.toArray(new String[0]))
			n += c.equals(call) ? 1 : 0;
		return n;
	}

	private static boolean refreshing(ListView list) {
		try {
			// Reads BaseListView's private isRefreshing field. A missing field fails the test with
			// an IllegalStateException.
			java.lang.reflect.Field f = cn.evvavia.ui.listview.BaseListView.class.getDeclaredField("isRefreshing");
			f.setAccessible(true);
			return f.getBoolean(list);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
