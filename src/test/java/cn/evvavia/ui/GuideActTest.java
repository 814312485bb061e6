/*
 * Drives the guide screen that a teacher's login leads to. Reaching its last page, either by
 * setting pages or by swiping, must record the guide as read and start MainAct, while back keeps
 * the guide open. Each test wipes local data, starts the replacement server, logs in and starts
 * the screen the login points to. Afterwards the server stops and local data is wiped again, so
 * the read flag never carries from one test to the next.
 */
package cn.evvavia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import cn.evvavia.R;
import cn.evvavia.Screens;
import cn.evvavia.local.AppLocalCache;
import cn.evvavia.server.ReplacementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The first-run guide after the first login. */
@RunWith(RobolectricTestRunner.class)
public class GuideActTest {

	private ReplacementServer server;
	private Activity guide;

	@Before
	public void start() {
		// With the read flag wiped, the login below leads to the guide rather than to the main
		// screen.
		Screens.forgetLocalData();
		server = ReplacementServer.start();
		guide = Screens.start(Screens.logIn("13800000001", "123456"));
	}

	@After
	public void stop() {
		server.stop();
		Screens.forgetLocalData();
	}

	@Test
	public void pagingToTheEndAndStartingMarksTheGuideReadAndOpensMain() {
		ViewPager pager = (ViewPager) guide.findViewById(R.id.hvp_guide);
		assertEquals(4, pager.getAdapter().getCount());
		// The start label is absent on the first page and only appears on the last of the four
		// pages, index 3.
		assertNull(Screens.findText(guide, "立即体验"));

		// Pages 1 to 3 are set in order, with half a second of run time after each so every page
		// change settles before the next.
		for (int page = 1; page <= 3; page++) {
			pager.setCurrentItem(page);
			Screens.runFor(500);
		}
		Screens.clickText(guide, "立即体验");

		assertTrue(AppLocalCache.isGuideReaded());
		assertEquals("MainAct", Screens.target(Screens.awaitNextIntent()));
		assertTrue(guide.isFinishing());
	}

	@Test
	public void swipingPastTheLastPageAlsoLeavesTheGuide() {
		ViewPager pager = (ViewPager) guide.findViewById(R.id.hvp_guide);
		for (int page = 0; page < 3; page++) {
			// Each leftward drag of 60% of the pager's width moves one page on, and on pages 0 to
			// 2 it starts no screen.
			Screens.drag(pager, -pager.getWidth() * 0.6f, 0);
			assertEquals(page + 1, pager.getCurrentItem());
			assertNull(Screens.next());
		}
		// A fourth drag, from page 3, has no page to move to and leaves the guide.
		Screens.drag(pager, -pager.getWidth() * 0.6f, 0);

		assertTrue(AppLocalCache.isGuideReaded());
		assertEquals("MainAct", Screens.target(Screens.awaitNextIntent()));
	}

	@Test
	public void backDoesNotLeaveTheGuide() {
		// Back is swallowed: the guide neither finishes nor gets marked as read.
		guide.onBackPressed();
		assertFalse(guide.isFinishing());
		assertFalse(AppLocalCache.isGuideReaded());
	}
}
