/*
 * Tests the homework tab of the main screen against the replacement server: the list, its local
 * cache, paging, the class switcher, each row's more menu, forwarded posts and the picture viewer.
 * Unlike the composer tests, setUp does not sign in. Each test seeds the store first and then
 * calls SignIn.toMain, so the tab reads the seeded rows. The helpers more, choose and popup work
 * the row menus and the class popup; FeedTests.lastRow scrolls the feed to a row.
 */
package cn.evvavia.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import cn.evvavia.NewProcess;
import cn.evvavia.R;
import cn.evvavia.Screens;
import cn.evvavia.SignIn;
import cn.evvavia.local.data.ContactSqlHelper;
import cn.evvavia.local.data.WeiboHomeworkSqlHelper;
import cn.evvavia.server.ReplacementServer;
import cn.evvavia.ui.MainAct;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The homework tab, its cache, its pages and the class it shows. */
@RunWith(RobolectricTestRunner.class)
public class HomeWorkFragmentTest {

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
	public void theHomeworkTabShowsTheClassHomeworkAndKeepsItForTheNextStart() {
		// An unread homework record for user 1001 in class 103 with two unread; the test keeps the
		// live store object so it can watch the count change.
		JsonObject record = server.store.insert("messageRecords", FeedTests.obj("uid", 1001, "orgid", 103, "data_type", 9, "not_read_count", 2));
		Activity main = SignIn.toMain();
		Screens.click(main, R.id.fl_tab_homework);
		assertTrue(Screens.describe(main), Screens.waitFor(() -> Screens.texts(main).contains("数学作业：练习册第12页")));
		ListView list = main.findViewById(R.id.lv_home);
		// The adapter has two rows besides the posts (the last is the more row), so a count of 4
		// means two posts.
		assertEquals(2, list.getAdapter().getCount() - 2);
		// Opening the tab marks the class's homework as read, which brings not_read_count on the
		// server down to 0.
		assertTrue(Screens.waitFor(() -> record.get("not_read_count").getAsInt() == 0));
		// The shown posts are also cached locally under class 103 and category 3.
		assertEquals(2, WeiboHomeworkSqlHelper.getInstance(main).getWeiBoList(103, 3).size());

		// On the next start the cache stands in when the server refuses the list.
		server.on("StatusesApi/public_timeline_new", c -> {
			throw new ReplacementServer.Failure("00005", "没有操作权限");
		});
		SignIn.close();
		Activity again = SignIn.open(new Intent(main, MainAct.class));
		Screens.click(again, R.id.fl_tab_homework);
		// The wait lets the refused list call be recorded before the cached rows are checked.
		Screens.waitFor(() -> server.store.calls.stream().filter("StatusesApi/public_timeline_new"::equals).count() == 2);
		assertTrue(Screens.waitFor(() -> Screens.texts(again).contains("数学作业：练习册第12页")));
	}

	@Test
	public void aForwardedPostShowsTheForwardedPostInsideItsRowInTheHomeworkAndTheNotices() {
		// This loop makes post 8903 (homework, forwarding 9001) and post 8902 (category 2,
		// forwarding 9004).
		for (int cateId : new int[] { 3, 2 }) {
			JsonObject forward = server.store.insert("weibos", FeedTests.post(8900 + cateId, 1005, 103, cateId, "转发" + cateId));
			forward.addProperty("transpond_id", cateId == 3 ? 9001 : 9004);
		}
		// The comment on post 8903 carries one image, so its row in the detail screen should show
		// one picture.
		server.store.insert("comments", FeedTests.obj("weibo_id", 8903, "uid", 3005, "uname", "郑军", "face", "", "content", "照片",
				"timestamp", 1700210000, "reply_comment_id", 0, "reply_uid", 0, "type_data", JsonParser.parseString("[{\"type\": \"image\", \"filename\": \"feed_pic.png\"}]").getAsJsonArray()));
		Activity main = SignIn.toMain();
		Screens.click(main, R.id.fl_tab_homework);
		View row = FeedTests.lastRow(main, "转发3");
		assertForwardedIn(row, "语文作业：背诵《静夜思》");
		// Its detail shows the forwarded post's picture and a comment's picture.
		row.findViewById(R.id.tv_weibo_content).performClick();
		Activity detail = SignIn.openNext();
		assertTrue(Screens.waitFor(() -> Screens.texts(detail).contains("照片")));
		// The forwarded post's picture module and the comment's row each hold exactly one picture.
		assertEquals(1, pictures(detail.findViewById(R.id.hs_trans_attach_pic_module)));
		assertEquals(1, pictures((View) Screens.findText(detail, "照片").getParent()));
		detail.finish();
		// Delivering show_notice to the existing main screen opens the notices, where the category
		// 2 forward is listed.
		SignIn.deliver(main, new Intent(main, MainAct.class).putExtra("show_notice", "1"));
		Activity notices = SignIn.openNext();
		assertForwardedIn(FeedTests.lastRow(notices, "转发2"), "通知：本周五下午召开家长会");
	}

	/** The pictures in a module's (or a row's) picture container. */
	public static int pictures(View module) {
		// Counts the children of the module's picture container, so a module without that
		// container fails here.
		return ((android.view.ViewGroup) module.findViewById(R.id.ll_attach_pic_cotainer)).getChildCount();
	}

	private static void assertForwardedIn(View row, String forwarded) {
		String text = String.valueOf(((android.widget.TextView) row.findViewById(R.id.ll_trans_weibo_module)
				.findViewById(R.id.tv_trans_weibo_content)).getText());
		assertTrue(text, text.contains(forwarded));
	}

	@Test
	public void theEndOfTheListLoadsTheNextPage() {
		for (int i = 0; i < 10; i++)
			server.store.insert("weibos", FeedTests.post(9500 + i, 1005, 103, 3, "第" + i + "页作业"));
		Activity main = SignIn.toMain();
		Screens.click(main, R.id.fl_tab_homework);
		ListView list = main.findViewById(R.id.lv_home);
		// The ten inserted posts fill the first page, so the count minus the two extra rows is 10.
		assertTrue(Screens.waitFor(() -> list.getAdapter().getCount() - 2 == 10));
		// A tap on the "more" row at the list's end (again while the list was still refreshing).
		assertTrue(Screens.waitFor(() -> {
			// The more row is tapped only while the first page is shown, so the tap is not
			// repeated once the next page has come. For example, 10 becomes 12 after one tap.
			if (list.getAdapter().getCount() - 2 == 10)
				list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
			return list.getAdapter().getCount() - 2 == 12;
		}));
		assertTrue(server.store.calls.contains("StatusesApi/public_timeline_new"));
	}

	@Test
	public void choosingAnotherClassShowsItsHomeworkAndContacts() {
		Activity main = SignIn.toMain();
		Screens.click(main, R.id.fl_tab_homework);
		Screens.waitFor(() -> Screens.texts(main).contains("数学作业：练习册第12页"));
		Screens.click(main, R.id.tv_header_center);
		View popup = popup();
		// Picking the other class in the header popup switches the tab to that class's posts and
		// title.
		Screens.clickRow((ListView) popup.findViewById(R.id.lv_org_list), "一年级2班");
		assertTrue(Screens.waitFor(() -> Screens.texts(main).contains("二班作业：抄写生字")));
		assertTrue(Screens.texts(main).contains("一年级2班"));
		// Switching class also loads that class's contacts, six for user 1001 in class 102.
		assertTrue(Screens.waitFor(() -> ContactSqlHelper.getInstance(main).getEmployeeList(1001, 102).size() == 6));
	}

	@Test
	public void theMoreMenuCopiesFavouritesAndDeletesOnesOwnPost() {
		Activity main = SignIn.toMain();
		Screens.click(main, R.id.fl_tab_homework);
		assertTrue(Screens.waitFor(() -> Screens.texts(main).contains("数学作业：练习册第12页")));
		// The tab asks for the list twice at its start; the delete comes after both answers.
		Screens.waitFor(() -> server.store.calls.stream().filter("StatusesApi/public_timeline_new"::equals).count() == 2);
		Screens.runFor(500);
		// Menu items are 0 copy, 1 favourite and 2 delete; the copy puts the post's text on the
		// clipboard.
		more(main, "数学作业：练习册第12页", 0);
		ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("数学作业：练习册第12页", clip.getPrimaryClip().getItemAt(0).getText().toString());
		more(main, "数学作业：练习册第12页", 1);
		assertTrue(Screens.waitFor(() -> server.store.all("favorites", "weibo_id", "9002").size() == 1));
		assertEquals(1001, server.store.all("favorites", "weibo_id", "9002").get(0).get("uid").getAsInt());

		more(main, "数学作业：练习册第12页", 2);
		// The delete asks for confirmation; the positive button goes ahead.
		Screens.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(Screens.waitFor(() -> server.store.row("weibos", 9002) == null));
		assertTrue(Screens.waitFor(() -> !Screens.texts(main).contains("数学作业：练习册第12页")));
		// The deleted post is removed from the local cache too, leaving one homework post for
		// class 103.
		assertEquals(1, WeiboHomeworkSqlHelper.getInstance(main).getWeiBoList(103, 3).size());
	}

	@Test
	public void theMoreMenuOffersNoDeleteForAnothersPostAndReportsAPostGone() {
		JsonObject post = server.store.insert("weibos", FeedTests.post(9010, 1005, 103, 3, "明天带尺子"));
		Activity main = SignIn.toMain();
		Screens.click(main, R.id.fl_tab_homework);
		assertTrue(Screens.waitFor(() -> Screens.texts(main).contains("明天带尺子")));
		// The post is removed from the store after it is shown, so the favourite below reaches a
		// server that no longer has it.
		server.store.table("weibos").remove(post);
		more(main, "明天带尺子", -1);
		// Another user's post gets a two-item menu, without delete.
		assertEquals(2, Screens.dialog().getListView().getAdapter().getCount());
		choose(1);
		assertTrue(Screens.waitFor(() -> "该内容已被删除".equals(Screens.toast())));
		// The favourite of a deleted post is reported with a toast and stores nothing.
		assertTrue(server.store.table("favorites").size() == 0);
	}

	@Test
	public void aPictureInARowOpensTheViewer() {
		Activity main = SignIn.toMain();
		Screens.click(main, R.id.fl_tab_homework);
		assertTrue(Screens.waitFor(() -> Screens.texts(main).contains("数学作业：练习册第12页")));
		View row = FeedTests.lastRow(main, "语文作业：背诵《静夜思》 #古诗#");
		((android.view.ViewGroup) row.findViewById(R.id.hs_attach_pic_module)).getChildAt(0).performClick();
		Intent shown = Screens.awaitNextIntent();
		// The viewer is given the picture's URL built from the server's base URL plus /files/ and
		// the filename.
		assertEquals(server.baseUrl() + "/files/feed_pic.png",
				shown.<cn.evvavia.model.AttachPic>getParcelableArrayListExtra("pics").get(0).getPicUrl());
		Activity viewer = SignIn.open(shown);
		assertEquals("ImageAct", viewer.getClass().getSimpleName());
		// With a single picture the viewer shows its position as "1/1".
		assertTrue(Screens.texts(viewer).contains("1/1"));
	}

	/** Taps the "more" action of the row showing this text and then the menu's item (none when negative). */
	private static void more(Activity main, String text, int item) {
		View row = Screens.findText(main, text);
		// Climbs from the matched text view up to the row that is the ListView's direct child.
		while (!(row.getParent() instanceof ListView))
			row = (View) row.getParent();
		row.findViewById(R.id.tv_wb_action_more).performClick();
		// A negative item leaves the menu open for the caller to inspect.
		if (item >= 0)
			choose(item);
	}

	private static void choose(int item) {
		ListView items = Screens.dialog().getListView();
		// The looper is run before the click so that the dialog's list has its children in place
		// when getChildAt reads them.
		Screens.runFor(100);
		items.performItemClick(items.getChildAt(item), item, item);
		Screens.runFor(100);
	}

	private static View popup() {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		// The class popup is found by scanning the window manager's views for the one holding the
		// class list.
		for (View v : ((ShadowWindowManagerImpl) Shadows.shadowOf(wm)).getViews())
			if (v.findViewById(R.id.lv_org_list) != null)
				return v;
		throw new AssertionError("no class list");
	}
}
