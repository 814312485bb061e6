/*
 * Tests the grow-up hub reached from the find tab's banner and supplies the navigation and lookup
 * helpers that the other grow-up tests call. openHub signs in, starts the services, switches to
 * the find tab and taps the requested banner page. row lays a list out at a fixed size before
 * searching it, listRow climbs to the list's direct child, and care reads a care from the store.
 * The tests cover the hub's students and groups, the order of its dynamics, a like, comments and
 * likes in a care's detail, and a detail whose care was removed on the server.
 */
package cn.evvavia.ui.growup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The grow-up hub, its care dynamics, care tab and ranking. */
@RunWith(RobolectricTestRunner.class)
public class GrowUpFragmentActTest {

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

	/** The find tab's banner (its first page, "growup") opens the hub: main screen, find tab, tap. */
	public static Activity openHub(ReplacementServer server, int page) {
		Activity main = SignIn.toMain();
		SignIn.startServices(server);
		Screens.click(main, R.id.fl_tab_find);
		// Gives the find tab time to build its banner before the banner is read and paged.
		Screens.runFor(100);
		ViewPager banner = (ViewPager) main.findViewById(R.id.vp_show_edu_official);
		banner.setCurrentItem(page);
		Screens.runFor(100);
		// Taps the page's child view; callers pass 0 for the hub and 1 for the album list.
		banner.getChildAt(page).performClick();
		return SignIn.openNext();
	}

	/** The list's row showing the text, laid out. */
	public static android.view.View row(Activity a, int listId, String text) {
		return row((ListView) a.findViewById(listId), text);
	}

	public static android.view.View row(android.widget.AbsListView list, String text) {
		// Rows are created only once the list has a size, so each retry measures and lays it out
		// at 480 by 8000, tall enough for many rows, and then looks for the text again.
		Screens.waitFor(() -> {
			list.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
					android.view.View.MeasureSpec.makeMeasureSpec(8000, android.view.View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 480, 8000);
			return Screens.findText(list, text) != null;
		});
		// The result of waitFor is ignored, so this returns null if the text never appeared.
		return Screens.findText(list, text);
	}

	static JsonObject care(ReplacementServer server, int id) {
		return server.store.row("cares", id);
	}

	@Test
	public void theHubListsTheClassStudentsAndGroupsItsDynamicsAndItsRanking() {
		Activity hub = openHub(server, 0);
		assertEquals("一年级1班", ((TextView) hub.findViewById(R.id.tv_header_center)).getText().toString());
		row(hub, R.id.lv_student, "阅读小组");
		// Skipping the first text, each student is followed by a count of 2 and then the group.
		assertEquals(Arrays.asList("陈小雨", "2", "林小军", "2", "阅读小组"), Screens.texts(hub).subList(1, 6));

		Screens.click(hub, R.id.textViewDynamic);
		row(hub, R.id.lv_growup_dynamic, "小雨今天主动帮同学整理图书角，值得表扬。");
		List<String> dynamics = Screens.texts(hub);
		// Checks only the relative order of 林小军's two cares in the dynamics.
		assertTrue(dynamics.toString(), dynamics.indexOf("小军今天上课发言很积极。") < dynamics.indexOf("小军的书法进步很大。"));

		Screens.click(hub, R.id.textViewRanking);
		// The result of this wait is ignored; the assertion below does the checking.
		Screens.waitFor(() -> Screens.findText(hub, "　陈小雨" + "2") != null || Screens.texts(hub).toString().contains("陈小雨"));
		assertTrue(Screens.texts(hub).toString(), Screens.texts(hub).toString().contains("林小军"));
	}

	@Test
	public void aLikeInTheDynamicsReachesTheServer() {
		Activity hub = openHub(server, 0);
		Screens.click(hub, R.id.textViewDynamic);
		// The like button lives in the row's parent, so the text view found by row is climbed one
		// step.
		android.view.View item = (android.view.View) row(hub, R.id.lv_growup_dynamic, "小军今天上课发言很积极。").getParent();
		TextView like = (TextView) item.findViewById(R.id.tv_wb_action_like);
		like.performClick();
		Screens.waitFor(() -> care(server, 13004).getAsJsonArray("likes").size() == 1);
		// The like stores the signed-in user's id, 1001, in care 13004's likes array.
		assertEquals(1001, care(server, 13004).getAsJsonArray("likes").get(0).getAsInt());
	}

	/** The detail of a care, opened from its row's comment action in the hub's dynamics. */
	static Activity openDetail(ReplacementServer server, String content, Runnable meanwhile) {
		Activity hub = openHub(server, 0);
		Screens.click(hub, R.id.textViewDynamic);
		android.view.View item = (android.view.View) row(hub, R.id.lv_growup_dynamic, content).getParent();
		// Runs after the row is on screen but before the detail opens, so a test can change the
		// server in between.
		meanwhile.run();
		item.findViewById(R.id.tv_wb_action_comment).performClick();
		return SignIn.openNext();
	}

	/** The list row (the list's child) showing the text. */
	static android.view.View listRow(Activity a, int listId, String text) {
		android.view.View v = row(a, listId, text);
		// Walks up until the parent is the list itself, giving the row view that takes item
		// clicks.
		while (v.getParent() != a.findViewById(listId))
			v = (android.view.View) v.getParent();
		return v;
	}

	@Test
	public void aCommentWrittenFromTheDetailIsStoredAndListed() {
		Activity detail = openDetail(server, "小雨今天主动帮同学整理图书角，值得表扬。", () -> {});
		row(detail, R.id.lv_comment, "小雨真棒！");
		// Care 13001's detail starts with two comments, so the new one brings the count to 评论3.
		assertTrue(Screens.texts(detail).contains("评论2"));
		Screens.click(detail, R.id.relative_comment);
		Activity write = SignIn.openNext();
		Screens.click(write, R.id.btn_send);
		assertEquals(detail.getString(R.string.please_input_content), Screens.toast());
		Screens.type(write, R.id.edt_weibo_content, "谢谢老师");
		Screens.click(write, R.id.btn_send);
		Screens.waitFor(() -> write.isFinishing());
		JsonObject stored = server.store.find("careComments", "content", "谢谢老师");
		assertEquals(13001, stored.get("care_id").getAsInt());
		// The write screen was started for a result, and passing that result back to the detail is
		// what must make it list the new comment.
		Shadows.shadowOf(detail).receiveResult(Shadows.shadowOf(detail).getNextStartedActivityForResult().intent,
				Shadows.shadowOf(write).getResultCode(), Shadows.shadowOf(write).getResultIntent());
		row(detail, R.id.lv_comment, "谢谢老师");
		assertTrue(Screens.texts(detail).contains("评论3"));
	}

	@Test
	public void theTeacherDeletesOwnCommentAndLikesFromTheDetail() {
		Activity detail = openDetail(server, "小雨今天主动帮同学整理图书角，值得表扬。", () -> {});
		listRow(detail, R.id.lv_comment, "继续加油。").performClick();
		// Position 1 of the comment's dialog deletes the teacher's own comment, 13102.
		Screens.dialog().getListView().performItemClick(null, 1, 1);
		assertTrue(Screens.waitFor(() -> server.store.row("careComments", 13102) == null));
		Screens.click(detail, R.id.relative_like);
		// Liking brings care 13001 to two likes, and the like tab must then list 张明.
		assertTrue(Screens.waitFor(() -> care(server, 13001).getAsJsonArray("likes").size() == 2));
		Screens.click(detail, R.id.tv_like_tab);
		row(detail, R.id.lv_like, "张明");
	}

	@Test
	public void aCareDeletedMeanwhileClosesItsDetailAndTheDetailLeavesNoReceiver() {
		Activity detail = openDetail(server, "小雨今天主动帮同学整理图书角，值得表扬。", () -> server.store.table("cares").remove(care(server, 13001)));
		// The detail finishes on its own once it finds its care missing on the server.
		assertTrue(Screens.waitFor(() -> detail.isFinishing()));
		SignIn.close();
		// Once the session is closed, no receiver may remain registered for the detail's refresh
		// action.
		assertEquals(0, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(
				new android.content.Intent("evvavia.action.refresh.dynamicdetail")).size());
	}
}
