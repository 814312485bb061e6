/*
 * Tests a school-circle post's detail screen, which setUp opens by clicking NOTICE's content in
 * the circle and then waiting for its fixture comment SEEN. Comments are written in a separate
 * screen. write fills and sends it, and returnTo hands the finished screen's result back to the
 * detail, after which the detail must list the new comment. The tests check tab counts, likes, a
 * reply and its stored reply ids, deleting one's own comment, the circle's count and cache after
 * going back, and a comment refused because the post is gone.
 */
package cn.evvavia.ui.findnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import cn.evvavia.NewProcess;
import cn.evvavia.R;
import cn.evvavia.Screens;
import cn.evvavia.SignIn;
import cn.evvavia.local.data.SchoolCircleSqlHelper;
import cn.evvavia.model.SchoolCircle;
import cn.evvavia.server.ReplacementServer;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** A post's detail, its comments and likes, commenting, replying, deleting a comment. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SchoolCircleDetailActTest {

	private static final String SEEN = "收到，准时参加。";

	private ReplacementServer server;
	private Activity circle;
	private Activity detail;

	@Before
	public void setUp() {
		NewProcess.start();
		server = ReplacementServer.start();
		circle = SchoolCircleActTest.open(server);
		ListView list = (ListView) circle.findViewById(R.id.lv_schoolcircle);
		SchoolCircleActTest.row(list, SchoolCircleActTest.NOTICE).findViewById(R.id.tv_weibo_content).performClick();
		detail = SignIn.openNext();
		assertTrue(Screens.waitFor(() -> shows(detail, SEEN)));
	}

	@After
	public void tearDown() {
		SignIn.close();
		server.stop();
	}

	@Test
	public void theDetailShowsThePostItsCommentsAndItsLikes() {
		assertTrue(Screens.texts(detail).contains(SchoolCircleActTest.NOTICE));
		// The tab label runs the count into its text with no space.
		assertEquals("评论1", text(R.id.tv_comment_tab));
		assertTrue(shows(detail, "赵强"));

		Screens.click(detail, R.id.tv_like_tab);
		assertTrue(Screens.waitFor(() -> shows(detail, "刘洋")));
		// Liking adds the user to the like list: the tab goes from 1 to 2, and the store holds two
		// likes for post 12001.
		Screens.click(detail, R.id.relative_like);
		assertEquals("赞2", text(R.id.tv_like_tab));
		assertTrue(Screens.waitFor(() -> shows(detail, "张明")));
		assertEquals(2, server.store.all("schoolCircleLikes", "school_circle_id", "12001").size());
	}

	@Test
	public void aCommentAndAReplyAreListedAndOnesOwnCommentCanBeDeleted() {
		Screens.click(detail, R.id.relative_comment);
		Activity create = write("好的，一定到。");
		// The toast is read once the comment screen has finished.
		assertEquals("评论成功", Screens.toast());
		returnTo(create);
		assertTrue(shows(detail, "好的，一定到。"));
		assertEquals("评论2", text(R.id.tv_comment_tab));

		ListView comments = (ListView) detail.findViewById(R.id.lv_comment);
		// Clicking another user's comment opens the reply screen, prefilled with a reply prefix.
		SchoolCircleActTest.row(comments, SEEN).performClick();
		Activity reply = SignIn.openNext();
		assertEquals("回复@赵强:  ", ((TextView) reply.findViewById(R.id.edt_weibo_content)).getText().toString());
		// Sending only the prefix is refused with a toast.
		Screens.click(reply, R.id.btn_send);
		assertEquals("评论失败！请输入 ", Screens.toast());
		Screens.type(reply, R.id.edt_weibo_content, "回复@赵强:  谢谢提醒");
		Screens.click(reply, R.id.btn_send);
		assertTrue(Screens.waitFor(() -> reply.isFinishing()));
		JsonObject row = server.store.find("schoolCircleComments", "content", "回复@赵强:  谢谢提醒");
		// The stored reply points at the comment replied to (12101) and its writer (1004).
		assertEquals(12101, row.get("reply_comment_id").getAsInt());
		assertEquals(1004, row.get("reply_uid").getAsInt());
		returnTo(reply);
		assertTrue(shows(detail, "谢谢提醒"));

		// Clicking one's own comment opens an options dialog. Item 1 deletes the comment.
		SchoolCircleActTest.row(comments, "好的，一定到。").performClick();
		ListView choices = Screens.dialog().getListView();
		Screens.runFor(100);
		choices.performItemClick(choices.getChildAt(1), 1, 1);
		assertTrue(Screens.waitFor(() -> !shows(detail, "好的，一定到。")));
		// The fixture comment, the new comment and the reply make 3, and the delete brings that
		// back to 2 in the store and on the tab.
		assertEquals(2, server.store.all("schoolCircleComments", "school_circle_id", "12001").size());
		assertEquals("评论2", text(R.id.tv_comment_tab));

		// Back in the circle, which reloads: the post's count, listed and cached.
		Screens.click(detail, R.id.btn_back);
		ListView list = (ListView) circle.findViewById(R.id.lv_schoolcircle);
		assertTrue(Screens.waitFor(() -> "2".equals(SchoolCircleActTest.label(SchoolCircleActTest.row(list, SchoolCircleActTest.NOTICE),
				R.id.tv_wb_action_comment))));
		assertTrue(Screens.waitFor(() -> SchoolCircleSqlHelper.getInstance(circle).getWeiBoList(SchoolCircleActTest.CIRCLE).size() == 2));
		// Cache index 1 is NOTICE, whose cached comment count is updated to 2.
		assertEquals(2, ((SchoolCircle) SchoolCircleSqlHelper.getInstance(circle).getWeiBoList(SchoolCircleActTest.CIRCLE).get(1)).getComment());
	}

	@Test
	public void aCommentOnAPostDeletedMeanwhileFails() {
		// The post is removed before the comment is sent, so the server refuses it.
		server.store.table("schoolCircles").remove(server.store.row("schoolCircles", 12001));
		Screens.click(detail, R.id.relative_comment);
		Activity create = SignIn.openNext();
		Screens.type(create, R.id.edt_weibo_content, "好的");
		Screens.click(create, R.id.btn_send);
		assertTrue(Screens.waitFor(() -> "评论失败！".equals(Screens.toast())));
		assertFalse(create.isFinishing());
		// Only the fixture comment remains, and the screen stays open with the text.
		assertEquals(1, server.store.all("schoolCircleComments", "school_circle_id", "12001").size());
	}

	/** Writes a comment in the comment screen the detail opened and sends it; returns the screen, finished. */
	private Activity write(String text) {
		Activity create = SignIn.openNext();
		Screens.type(create, R.id.edt_weibo_content, text);
		Screens.click(create, R.id.btn_send);
		assertTrue(Screens.waitFor(() -> create.isFinishing()));
		return create;
	}

	/** Hands the detail the result of the finished comment screen, as the system does. */
	private void returnTo(Activity finished) {
		// Passes the finished screen's own intent, result code and result data, so the detail
		// receives what the comment screen set.
		Shadows.shadowOf(detail).receiveResult(finished.getIntent(), Shadows.shadowOf(finished).getResultCode(),
				Shadows.shadowOf(finished).getResultIntent());
		Screens.runFor(100);
	}

	private String text(int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	static boolean shows(Activity a, String part) {
		// Matches substrings, so comment text shown inside a longer line, such as a reply after
		// its prefix, is still found.
		return Screens.texts(a).stream().anyMatch(t -> t.contains(part));
	}
}
