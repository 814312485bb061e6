/*
 * Checks the profile screen reached from an avatar in the homework feed, running the app under
 * Robolectric against a ReplacementServer. For every test, setUp starts a fresh process and a
 * server. A test then signs in and opens the homework tab through homework(), which waits until
 * the post's text is listed. It then taps that post's avatar through avatar(). Assertions read
 * both the screen's texts and the server store's follows rows for uid "1001", so following is
 * checked on the server side as well as on the button.
 */
package cn.evvavia.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import cn.evvavia.NewProcess;
import cn.evvavia.R;
import cn.evvavia.Screens;
import cn.evvavia.SignIn;
import cn.evvavia.server.ReplacementServer;
import cn.evvavia.ui.home.FeedTests;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A user's profile from an avatar in the feed, followed and unfollowed; one's own avatar opens one's own card. */
@RunWith(RobolectricTestRunner.class)
public class UserDetailInfoActTest {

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

	/** Taps the avatar of the homework row showing this text. */
	private static void avatar(Activity main, String text) {
		// Climbs from the text view, parent by parent, to the view whose parent is the ListView,
		// which is the whole row. The avatar is then looked up inside that row only, so the tap
		// lands on this post's avatar and not on another row's.
		View row = Screens.findText(main, text);
		while (!(row.getParent() instanceof ListView))
			row = (View) row.getParent();
		row.findViewById(R.id.iv_avatar).performClick();
	}

	private Activity homework(String text) {
		Activity main = SignIn.toMain();
		Screens.click(main, R.id.fl_tab_homework);
		// The tab fills from the server asynchronously, so the test waits for the text. The assert
		// makes a missing post fail here instead of inside avatar().
		assertTrue(Screens.waitFor(() -> Screens.texts(main).contains(text)));
		return main;
	}

	@Test
	public void anAvatarOpensTheProfileThatFollowsAndUnfollows() {
		// The follows row checked below must carry fid 1005, the same number passed here as the
		// post's second argument.
		server.store.insert("weibos", FeedTests.post(9011, 1005, 103, 3, "明天带尺子"));
		Activity main = homework("明天带尺子");
		avatar(main, "明天带尺子");
		Activity profile = SignIn.openNext();
		assertEquals("UserDetailInfoAct", profile.getClass().getSimpleName());
		// The profile loads after it opens, so the test waits for the follow button's text.
		// describe() dumps the screen as the failure message.
		assertTrue(Screens.describe(profile), Screens.waitFor(() -> Screens.texts(profile).contains("关注")));
		assertTrue(Screens.texts(profile).contains("刘洋"));

		Screens.click(profile, R.id.btn_follow);
		assertTrue(Screens.waitFor(() -> Screens.texts(profile).contains("取消关注")));
		// One follows row for the signed-in uid, pointing at the post's 1005.
		assertEquals(1005, server.store.all("follows", "uid", "1001").get(0).get("fid").getAsInt());
		Screens.click(profile, R.id.btn_follow);
		assertTrue(Screens.waitFor(() -> Screens.texts(profile).contains("关注")));
		// Unfollowing deletes that row, so none is left.
		assertEquals(0, server.store.all("follows", "uid", "1001").size());
	}

	@Test
	public void onesOwnAvatarOpensOnesOwnCard() {
		// No post is inserted here; the text comes from the server's seeded homework.
		Activity main = homework("数学作业：练习册第12页");
		avatar(main, "数学作业：练习册第12页");
		// The own-card screen is checked through the intent's target class, not through an opened
		// activity.
		assertEquals("MyDetailInfoAct", Screens.target(Screens.awaitNextIntent()));
	}

	@Test
	public void aFollowTheServerRefusesLeavesTheButton() {
		// Every follow request fails with this code and message; the screen is expected to show
		// the message as a toast.
		server.on("FriendsApi/follow", c -> {
			throw new ReplacementServer.Failure("00005", "没有操作权限");
		});
		server.store.insert("weibos", FeedTests.post(9011, 1005, 103, 3, "明天带尺子"));
		Activity main = homework("明天带尺子");
		avatar(main, "明天带尺子");
		Activity profile = SignIn.openNext();
		// Not asserted: the later asserts decide the test.
		Screens.waitFor(() -> Screens.texts(profile).contains("关注"));
		Screens.click(profile, R.id.btn_follow);
		assertTrue(Screens.waitFor(() -> "没有操作权限".equals(Screens.toast())));
		// The refused follow leaves the button on "关注", and no follows row is stored.
		assertTrue(Screens.texts(profile).contains("关注"));
		assertEquals(0, server.store.all("follows", "uid", "1001").size());
	}
}
