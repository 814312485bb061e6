/*
 * Tests the find tab of the main screen: the grid of the school's apps, the banner, and what each
 * opens. A built-in app starts its own screen, and a web app starts WebAct with its URL and title.
 * findTab switches to the tab and waits until the grid shows its last built-in app before any test
 * touches it. The second test removes one row from the store's apps first, so the grid's count,
 * its padding blank and the apps that open nothing can be checked.
 */
package cn.evvavia.ui.findnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.evvavia.NewProcess;
import cn.evvavia.R;
import cn.evvavia.Screens;
import cn.evvavia.SignIn;
import cn.evvavia.server.ReplacementServer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The find tab, its banner and the grid of the school's apps, each opening its screen or its page. */
@RunWith(RobolectricTestRunner.class)
public class FindFragmentNewTest {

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
	public void theSchoolsAppsOpenTheirScreensAWebAppItsPageAndTheBannersTheirApps() {
		AdapterView<?> apps = findTab();
		// Each app shows its icon fetched from the storage in place of the default one.
		android.widget.ImageView icon = (android.widget.ImageView) apps.getChildAt(0).findViewById(R.id.iv_icon);
		// The icon is loaded asynchronously, so the test waits until its drawable no longer comes
		// from default_avatar.
		assertTrue(Screens.waitFor(() -> Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.default_avatar));
		String[][] screens = { { "好习惯", "GoodHabitFragmentAct" }, { "成长", "GrowUpFragmentAct" }, { "阅读", "ReadFragmentAct" },
				{ "云空间", "SpaceAct" }, { "创客空间", "BigLectureAct" }, { "相册", "GrowUpAlbumFragmentAct" },
				{ "学校新闻", "SchoolNewsFragmentAct" } };
		for (String[] app : screens) {
			Screens.clickRow(apps, app[0]);
			// target names the class of the started activity, so each app must start exactly the
			// listed screen.
			assertEquals(app[1], Screens.target(Screens.awaitNextIntent()));
		}
		// This app is clicked again, this time letting its screen open, so the URL its web view
		// loaded can be checked. The screen is then finished.
		Screens.clickRow(apps, "创客空间");
		Activity lecture = SignIn.openNext();
		assertEquals(server.baseUrl() + "/static/lecture.html?s=/Lecture/index",
				Shadows.shadowOf((android.webkit.WebView) lecture.findViewById(R.id.webview)).getLastLoadedUrl());
		lecture.finish();
		Screens.clickRow(apps, "作息表");
		Intent web = Screens.awaitNextIntent();
		assertEquals("WebAct", Screens.target(web));
		assertEquals(server.baseUrl() + "/static/apps/timetable.html", web.getStringExtra("url"));
		assertEquals("作息表", web.getStringExtra("title"));

		ViewGroup banner = (ViewGroup) main.findViewById(R.id.vp_show_edu_official);
		// The banner's three pages appear only once loaded. The opened screens are compared as a
		// set, so their order does not matter.
		assertTrue(Screens.waitFor(() -> banner.getChildCount() == 3));
		Set<String> opened = new HashSet<String>();
		for (int i = 0; i < 3; i++) {
			banner.getChildAt(i).performClick();
			opened.add(Screens.target(Screens.awaitNextIntent()));
		}
		assertEquals(new HashSet<String>(Arrays.asList("GrowUpFragmentAct", "GrowUpAlbumFragmentAct", "ReadFragmentAct")), opened);
	}

	@Test
	public void theGridLeavesOutShoweduAndTheBookshopPadsItsLastRowAndTheLibraryAndABlankOpenNothing() {
		// Row 18002 is removed before the tab opens, so the grid is built without it.
		server.store.table("apps").remove(server.store.row("apps", 18002));
		AdapterView<?> apps = findTab();
		// 7 built-in apps and the library; the grid's last row is filled with one blank.
		assertEquals(9, apps.getCount());
		// Two named apps are left out of the grid.
		assertNull(Screens.findText(apps, "有教育"));
		assertNull(Screens.findText(apps, "图书城"));
		Screens.clickRow(apps, "图书馆");
		// The library starts no activity, so the application has no next started intent.
		assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// Position 8 is the last of the 9 cells, the blank, and clicking it also starts nothing.
		apps.performItemClick(apps.getChildAt(8), 8, 8);
		assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** The find tab, once its apps have loaded. */
	private AdapterView<?> findTab() {
		Screens.click(main, R.id.fl_tab_find);
		AdapterView<?> apps = (AdapterView<?>) main.findViewById(R.id.gv_alleast_service);
		assertTrue(Screens.waitFor(() -> Screens.findText(apps, "学校新闻") != null));
		// Lets the grid lay out its children before a test reads them by index.
		Screens.runFor(100);
		return apps;
	}
}
