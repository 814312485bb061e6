/*
 * Opens the school news screen from the main screen after sign-in. It checks the list, the unread
 * count in the server's message record of data type 4, and the browser intent a story starts. The
 * list holds the server's three stories plus two other entries: five entries with every story, two
 * once the table is emptied. With stories the count is cleared to 0; without them it stays at 1.
 */
package cn.evvavia.ui.schoolnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.evvavia.NewProcess;
import cn.evvavia.R;
import cn.evvavia.Screens;
import cn.evvavia.SignIn;
import cn.evvavia.server.ReplacementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The school news (the find tab's "schoolnews" app opens it; the apps are the find area's
 * call, so the screen is opened here as that entry opens it); a story opens in the browser.
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolNewsFragmentActTest {

	private ReplacementServer server;
	private Activity main;

	@Before
	public void setUp() {
		NewProcess.start();
		server = ReplacementServer.start();
		main = SignIn.toMain();
	}

	@After
	public void tearDown() {
		SignIn.close();
		server.stop();
	}

	@Test
	public void theNewsShowNewestFirstTheirCountIsClearedAndAStoryOpensInTheBrowser() {
		// Story 15103, the one clicked below, gets an empty topic_img, so its row must still show
		// and open without a picture.
		server.store.find("schoolNews", "id", "15103").addProperty("topic_img", "");
		Activity news = SignIn.open(new Intent(main, SchoolNewsFragmentAct.class));
		assertTrue(Screens.waitFor(() -> rows(news).getAdapter() != null && rows(news).getAdapter().getCount() == 5));
		assertTrue(Screens.texts(news).contains("乌鲁木齐市第一实验小学校讯"));
		assertEquals("三月学雷锋志愿活动", ((cn.evvavia.model.SchoolNews) rows(news).getItemAtPosition(1)).getSubject());
		// The count is read on the server, where it should fall to 0 once the screen has loaded
		// stories.
		assertTrue(Screens.waitFor(() -> server.store.find("messageRecords", "data_type", "4").get("not_read_count").getAsInt() == 0));

		ListView list = rows(news);
		for (int i = 0; i < list.getChildCount(); i++)
			if (Screens.findText(list.getChildAt(i), "三月学雷锋志愿活动") != null) {
				assertTrue(((TextView) list.getChildAt(i).findViewById(R.id.tv_time_and_frome)).getText().toString().startsWith("2024"));
				list.getChildAt(i).performClick();
			}
		Intent web = Screens.awaitNextIntent();
		assertEquals("WebAct", Screens.target(web));
		assertTrue(web.getStringExtra("url").endsWith("/id/15103"));
	}

	@Test
	public void withoutNewsTheListIsEmptyAndTheCountStays() {
		// Entries go from index 2 down to 0, so no removal shifts an entry still to be removed;
		// the table ends empty.
		server.store.table("schoolNews").remove(2);
		server.store.table("schoolNews").remove(1);
		server.store.table("schoolNews").remove(0);
		Activity news = SignIn.open(new Intent(main, SchoolNewsFragmentAct.class));
		assertTrue(Screens.waitFor(() -> server.store.calls.contains("SchoolNewsApi/GetSubjectList")));
		assertTrue(Screens.awaitNotWaiting(news));
		// The extra half second lets any late clear reach the server before the count is read as
		// still 1.
		Screens.runFor(500);
		assertEquals(1, server.store.find("messageRecords", "data_type", "4").get("not_read_count").getAsInt());
		assertEquals(2, rows(news).getAdapter().getCount());
	}

	private static ListView rows(Activity news) {
		return (ListView) news.findViewById(R.id.lv_schoolnews);
	}
}
