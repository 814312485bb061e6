/*
 * Opens the class notices and the class activities from the main screen the way a push does, by
 * delivering a MainAct intent with show_notice or show_activity set to "1". Each test checks that
 * only the matching category's posts appear, and that the local tables hold them for org 103. A
 * link notice opens WebAct, which loads its page from the replacement server.
 */
package cn.evvavia.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import cn.evvavia.NewProcess;
import cn.evvavia.R;
import cn.evvavia.Screens;
import cn.evvavia.SignIn;
import cn.evvavia.local.data.WeiboActivitySqlHelper;
import cn.evvavia.local.data.WeiboInformationSqlHelper;
import cn.evvavia.server.ReplacementServer;
import cn.evvavia.ui.MainAct;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The class's notices (category 2) and activities (category 4), opened from their pushes; a link notice. */
@RunWith(RobolectricTestRunner.class)
public class ClassActivityTest {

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
	public void aNoticePushOpensTheClassNotices() {
		// Stores a messageRecords row for org 103 with data_type 7 and one unread item; opening
		// the notices must bring that count to 0.
		JsonObject record = server.store.insert("messageRecords", FeedTests.obj("uid", 1001, "orgid", 103, "data_type", 7, "not_read_count", 1));
		Activity main = SignIn.toMain();
		SignIn.deliver(main, new Intent(main, MainAct.class).putExtra("show_notice", "1"));
		Activity notices = SignIn.openNext();
		// Screens.describe prints the screen's state if the notice never appears.
		assertTrue(Screens.describe(notices), Screens.waitFor(() -> Screens.texts(notices).contains("通知：本周五下午召开家长会")));
		assertTrue(!Screens.texts(notices).contains("活动：春游报名开始了"));
		assertTrue(Screens.waitFor(() -> record.get("not_read_count").getAsInt() == 0));
		// Two category-2 posts for org 103 must be saved in the local notice table.
		assertEquals(2, WeiboInformationSqlHelper.getInstance(main).getWeiBoList(103, 2).size());
	}

	@Test
	public void anActivityPushOpensTheClassActivities() {
		Activity main = SignIn.toMain();
		SignIn.deliver(main, new Intent(main, MainAct.class).putExtra("show_activity", "1"));
		Activity activities = SignIn.openNext();
		assertTrue(Screens.describe(activities), Screens.waitFor(() -> Screens.texts(activities).contains("活动：春游报名开始了")));
		assertTrue(!Screens.texts(activities).contains("通知：本周五下午召开家长会"));
		// One category-4 post must be saved in the local activity table.
		assertEquals(1, WeiboActivitySqlHelper.getInstance(main).getWeiBoList(103, 4).size());
	}

	@Test
	public void aLinkNoticeOpensItsPage() {
		Activity main = SignIn.toMain();
		SignIn.deliver(main, new Intent(main, MainAct.class).putExtra("show_notice", "1"));
		Activity notices = SignIn.openNext();
		// lastRow finds the row that shows this notice's text; tapping it opens the link.
		FeedTests.lastRow(notices, "校讯：家长会须知").performClick();
		Activity page = SignIn.openNext();
		assertEquals("WebAct", page.getClass().getSimpleName());
		// The web view must have loaded the link's file under the replacement server's base URL.
		assertEquals(server.baseUrl() + "/files/feed_link.html",
				Shadows.shadowOf((WebView) page.findViewById(R.id.play_video_webview)).getLastLoadedUrl());
	}
}
