/*
 * Tests the launch screen. On its own it shows for 1.5 s, then gives way to the login screen with
 * its version label. With a stored login it opens the guide, or the main screen once the guide is
 * read, and makes no server call. A stored login whose data-centre token is empty sends it back to
 * login.
 */
package cn.evvavia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.evvavia.AppConfig;
import cn.evvavia.Screens;
import cn.evvavia.local.AppLocalCache;
import cn.evvavia.server.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActTest {

	@Test
	public void freshInstallShowsWelcomeThenLogin() {
		// launch returns the first activity the app shows.
		Activity welcome = Screens.launch();
		assertTrue(welcome instanceof WelcomeAct);
		assertTrue(Screens.texts(welcome).contains("家校消息"));

		// After 1500 ms the welcome screen starts login and finishes itself.
		Screens.runFor(1500);
		Activity login = Screens.next();
		assertTrue(login instanceof LoginAct);
		assertTrue(welcome.isFinishing());
		assertTrue(Screens.texts(login).contains("登录"));
		assertEquals("V1.0", ((android.widget.TextView) login.findViewById(cn.evvavia.R.id.tv_version)).getText().toString());
	}

	/** A stored login skips the login screen: the guide until it is read, then the main screen. */
	@Test
	public void storedLoginOpensGuideThenMain() {
		Screens.forgetLocalData();
		ReplacementServer server = ReplacementServer.start();
		try {
			Screens.logIn("13800000001", "123456");
			// The login's calls are cleared, so the final check covers the two launches only.
			server.store.calls.clear();

			Screens.launch();
			Screens.runFor(1500);
			assertEquals("GuideAct", Screens.target(Screens.awaitNextIntent()));

			// Setting the flag directly stands in for paging through the guide.
			AppLocalCache.setGuideReaded(true);
			Screens.launch();
			Screens.runFor(1500);
			assertEquals("MainAct", Screens.target(Screens.awaitNextIntent()));
			assertTrue(server.store.calls.isEmpty());
		} finally {
			server.stop();
			Screens.forgetLocalData();
		}
	}

	/** A stored login without its data-centre token is not enough: the login screen comes back. */
	@Test
	public void storedLoginWithoutDataCentreTokenNeedsLogin() {
		Screens.forgetLocalData();
		ReplacementServer server = ReplacementServer.start();
		try {
			Screens.logIn("13800000001", "123456");
			// The login is otherwise stored, so the saved empty data-centre token alone sends
			// launch back to login.
			AppConfig.saveDataCenterToken("");

			Screens.launch();
			Screens.runFor(1500);
			assertEquals("LoginAct", Screens.target(Screens.awaitNextIntent()));
		} finally {
			server.stop();
			Screens.forgetLocalData();
		}
	}
}
