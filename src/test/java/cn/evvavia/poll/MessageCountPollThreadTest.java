/*
 * Tests the unread counts that MessageCountPollThread gathers once MainAct shows. setUp empties
 * the seeded posts, so only the posts each test inserts are counted. The first test inserts posts
 * and a school-circle record before signing in, and expects one new post, one school letter and a
 * circle count of three. The second test signs in first, makes the data centre reject calls,
 * forces a poll, and expects the earlier counts and rows to stay.
 */
package cn.evvavia.poll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.evvavia.NewProcess;
import cn.evvavia.Screens;
import cn.evvavia.SignIn;
import cn.evvavia.model.NewMessageCount;
import cn.evvavia.server.ReplacementServer;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The unread-count poll MainAct starts: the app server's counts, the data centre's school circle count, the message rows. */
@RunWith(RobolectricTestRunner.class)
public class MessageCountPollThreadTest {

	private ReplacementServer server;

	@Before
	public void setUp() {
		NewProcess.start();
		server = ReplacementServer.start();
		// Only the posts of each test count: the seeds' posts aside.
		server.store.data.add("weibos", new com.google.gson.JsonArray());
	}

	@After
	public void tearDown() {
		SignIn.close();
		server.stop();
	}

	@Test
	public void aPollCountsNewPostsLettersAndTheSchoolCircle() {
		// Of these three posts, the assertions below expect one to count as a new post and one, of
		// category 5, as a school letter.
		server.store.insert("weibos", weibo(2, 103, 1005));
		server.store.insert("weibos", weibo(3, 103, SignIn.USER_ID));
		server.store.insert("weibos", weibo(5, 100, 1003));
		JsonObject circle = server.store.insert("messageRecords", new JsonObject());
		circle.addProperty("uid", SignIn.USER_ID);
		circle.addProperty("orgid", 103);
		circle.addProperty("data_type", 5);
		circle.addProperty("not_read_count", 3);
		SignIn.toMain();

		// Waits for the circle count taken from the record above, then reads the other counts from
		// the same NewMessageCount.
		assertTrue(Screens.waitFor(() -> MessageCountPollThread.getInstance().getNewMessageCount().getSchoolCircleCount() == 3));
		NewMessageCount count = MessageCountPollThread.getInstance().getNewMessageCount();
		assertEquals(1, count.getWeiboCount());
		assertEquals(1, count.getSchoolLetterCount());
	}

	@Test
	public void aFailedPollKeepsTheLastCountsAndRows() {
		Activity main = SignIn.toMain();
		// The first poll must have reached countRoll and the screen must show its rows before the
		// failure is set up, so the kept counts come from a successful poll.
		assertTrue(Screens.waitFor(() -> Screens.texts(main).contains("学校圈") && server.store.calls.contains("UserApi/countRoll")));
		server.store.insert("weibos", weibo(2, 103, 1005));
		// With the data centre's tokens cleared, the poll's calls there fail, and the post
		// inserted just before must then not be counted.
		server.store.dataCentreTokens.clear();

		// calls grows with every server call, so a larger size shows the forced poll reached the
		// server; runFor then lets its results settle.
		int polls = server.store.calls.size();
		MessageCountPollThread.getInstance().executeImmediately();
		assertTrue(Screens.waitFor(() -> server.store.calls.size() > polls));
		Screens.runFor(500);
		assertEquals(0, MessageCountPollThread.getInstance().getNewMessageCount().getWeiboCount());
		assertTrue(Screens.texts(main).contains("学校圈"));
	}

	/** A post of a category (2 notice, 3 homework, 5 school letter) in a class (or school, for letters) by a user. */
	private static JsonObject weibo(int cateId, int companyId, int uid) {
		JsonObject w = new JsonObject();
		w.addProperty("cateid", cateId);
		w.addProperty("company_id", companyId);
		w.addProperty("uid", uid);
		return w;
	}
}
