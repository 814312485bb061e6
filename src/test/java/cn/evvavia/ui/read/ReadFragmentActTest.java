/*
 * Drives the reading screen against a ReplacementServer started fresh for each test. The tests
 * cover four things: the bank's per-student word counts, the month range stored in AppLocalCache,
 * the like and comment on a dynamic's detail, and two failure cases. In the first failure case a
 * dynamic is deleted on the server before its detail opens; in the second the bookshelf tab's
 * reload is refused. Data is seeded or changed in server.store before the screen that reads it
 * loads. Most checks poll with Screens.waitFor until the screen or the server shows the expected
 * value.
 */
package cn.evvavia.ui.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.evvavia.NewProcess;
import cn.evvavia.R;
import cn.evvavia.Screens;
import cn.evvavia.SignIn;
import cn.evvavia.local.AppLocalCache;
import cn.evvavia.server.ReplacementServer;

import com.google.gson.JsonObject;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

/** The reading hub, its bank and dynamics, a reading dynamic's detail. */
@RunWith(RobolectricTestRunner.class)
public class ReadFragmentActTest {

	private ReplacementServer server;

	@Before
	public void setUp() {
		NewProcess.start();
		server = ReplacementServer.start();
	}

	@After
	public void tearDown() {
		// Screens and sign-in are closed before the server stops.
		SignIn.close();
		server.stop();
	}

	/** The hub as the find tab's "read" app opens it. */
	private Activity openHub() {
		Activity main = SignIn.toMain();
		// The comment screen binds the job service MainAct starts.
		SignIn.startServices(server);
		return SignIn.open(new Intent(main, ReadFragmentAct.class));
	}

	@Test
	public void theBankShowsWhatEachStudentReadInTheRangeKeptInTheCache() {
		JsonObject read = new JsonObject();
		read.addProperty("uid", 2001);
		read.addProperty("orgid", 101);
		read.addProperty("bookname", "小王子");
		read.addProperty("word_number", 30000);
		// Finished now, in epoch seconds, so the book falls inside the default range and the month
		// range alike.
		read.addProperty("finished_time", System.currentTimeMillis() / 1000);
		server.store.insert("bookshelves", read);
		Activity hub = openHub();
		assertTrue(Screens.waitFor(() -> Screens.texts(hub).contains("30000")));
		// The student's name is expected two texts before the word count in the hub's text order,
		// which ties the count to uid 2001's row.
		assertEquals("陈小雨", Screens.texts(hub).get(Screens.texts(hub).indexOf("30000") - 2));
		assertTrue(Screens.texts(hub).contains("林小军"));

		// Picking the month stores its start in AppLocalCache as epoch seconds: local midnight on
		// the first of the current month. For example, on the 20th at 15:00 the expected value is
		// the 1st at 00:00:00.000 divided by 1000. A book finished just now still falls after it,
		// so 30000 stays shown.
		Screens.click(hub, R.id.tv_month);
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		assertEquals(c.getTimeInMillis() / 1000, AppLocalCache.getStartDate());
		assertTrue(Screens.waitFor(() -> Screens.texts(hub).contains("30000")));
	}

	@Test
	public void aReadingDynamicIsLikedAndCommentedInItsDetail() {
		Activity hub = openHub();
		Screens.click(hub, R.id.textViewDynamic);
		assertTrue(Screens.waitFor(() -> Screens.texts(hub).contains("知道了天为什么是蓝的")));
		// A tap on the review lands on its row.
		((View) Screens.findText(hub, "知道了天为什么是蓝的").getParent()).performClick();
		// openNext picks up the screen the row's tap started.
		Activity detail = SignIn.openNext();
		assertTrue(Screens.waitFor(() -> Screens.texts(detail).contains("《十万个为什么》")));

		Screens.click(detail, R.id.relative_like);
		// The like is checked on the server: exactly one readLikes row for bookshelf 14402, the
		// row the deletion test removes to make this dynamic vanish.
		assertTrue(Screens.waitFor(() -> server.store.all("readLikes", "bookshelf_id", "14402").size() == 1));
		assertTrue(Screens.texts(detail).contains("赞1"));

		Screens.click(detail, R.id.relative_comment);
		// The comment screen is only started, not shown; the test takes its intent and opens it
		// itself.
		Intent write = Shadows.shadowOf(detail).getNextStartedActivity();
		Activity create = SignIn.open(write);
		Screens.type(create, R.id.edt_weibo_content, "推荐给全班");
		Screens.click(create, R.id.btn_send);
		// Waiting for finishing makes sure the result code and intent are final before they are
		// handed back to the detail by hand.
		assertTrue(Screens.waitFor(create::isFinishing));
		Shadows.shadowOf(detail).receiveResult(write, Shadows.shadowOf(create).getResultCode(), Shadows.shadowOf(create).getResultIntent());
		assertTrue(Screens.waitFor(() -> Screens.texts(detail).contains("推荐给全班")));
		assertEquals(1, server.store.all("readComments", "bookshelf_id", "14402").size());
		assertTrue(Screens.texts(detail).contains("评论1"));

		// Back in the list the row shows the detail's counts.
		Screens.click(detail, R.id.btn_back);
		// The row is looked up again after the detail closes, and the wait passes once neither
		// count reads 0.
		assertTrue(Screens.waitFor(() -> {
			View row = (View) Screens.findText(hub, "知道了天为什么是蓝的").getParent();
			return !"0".equals(((TextView) row.findViewById(R.id.tv_like_count)).getText().toString())
					&& !"0".equals(((TextView) row.findViewById(R.id.tv_comment_count)).getText().toString());
		}));
	}

	@Test
	public void aDeletedDynamicClosesItsDetailAndTheDetailLeavesNoReceiverBehind() {
		Activity hub = openHub();
		Screens.click(hub, R.id.textViewDynamic);
		assertTrue(Screens.waitFor(() -> Screens.texts(hub).contains("知道了天为什么是蓝的")));
		// The row goes after the list has shown it, so the list still offers the row but the
		// detail's load finds nothing and the detail finishes itself.
		server.store.table("bookshelves").remove(server.store.row("bookshelves", 14402));
		// A tap on the review lands on its row.
		((View) Screens.findText(hub, "知道了天为什么是蓝的").getParent()).performClick();
		Activity detail = SignIn.openNext();
		assertTrue(Screens.waitFor(detail::isFinishing));
		SignIn.close();
		// After closing, no receiver left registered with the application may have the detail as
		// its context.
		for (ShadowApplication.Wrapper w : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
			assertFalse(w.getContext() == detail);
	}

	@Test
	public void theBookshelfTabListsTheClassBooksAndShowsTheServersRefusal() {
		Activity hub = openHub();
		Screens.click(hub, R.id.textViewPersonal);
		assertTrue(Screens.waitFor(() -> Screens.texts(hub).contains("《小王子》")));
		// The word count is the text right after the book title.
		assertEquals("30000", Screens.texts(hub).get(Screens.texts(hub).indexOf("《小王子》") + 1));
		assertTrue(Screens.texts(hub).contains("《十万个为什么》"));

		// The teacher has left the class meanwhile: the reload is refused.
		server.store.row("users", 1001).add("orgs", new com.google.gson.JsonArray());
		// Switching to the bank and back makes the bookshelf tab load again; that reload is the
		// one expected to fail, shown as the code_msg_00005 toast.
		Screens.click(hub, R.id.textViewBank);
		Screens.click(hub, R.id.textViewPersonal);
		assertTrue(Screens.waitFor(() -> hub.getString(R.string.code_msg_00005).equals(Screens.toast())));
	}
}
