/*
 * Drives the detail screens of linked items (activity, policy, recruitment, supply or demand)
 * under Robolectric against a ReplacementServer, and checks both what each screen shows and what
 * the server's store holds afterwards. Each test gets a fresh process, a fresh server and a
 * signed-in main screen from setUp, and tearDown closes the sign-in before stopping the server.
 * open builds the intent a detail screen reads. comments, commentView and storedComments read back
 * the on-screen comment list and the server's appComments table, so a test can compare the two.
 */
package cn.evvavia.ui.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import cn.evvavia.NewProcess;
import cn.evvavia.R;
import cn.evvavia.Screens;
import cn.evvavia.SignIn;
import cn.evvavia.server.ReplacementServer;

import com.google.gson.JsonElement;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The recruitment, supply, demand, activity and policy a feed item or letter links (relType 9 to 13), with their comments. */
@RunWith(RobolectricTestRunner.class)
public class LinkedItemDetailTest {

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
	public void anActivityShowsItsCommentsTakesOneAndLetsItsWriterDeleteIt() {
		// A from of 0 adds no "from" extra, as for every item kind except supply or demand.
		Activity detail = open(ActivityDetailAct.class, 11101, 0);
		assertTrue(Screens.waitFor(() -> Screens.texts(detail).contains("春季亲子运动会")));
		// The title is awaited first, so containsAll runs only after the screen has been filled
		// with the item and its two fixture comments.
		assertTrue(Screens.texts(detail).containsAll(List.of("一年级1班", "我们一家都去。", "请穿运动鞋。", "评论 2")));

		Screens.type(detail, R.id.edt_comment, "我来当志愿者");
		Screens.click(detail, R.id.btn_comment_send);
		assertTrue(Screens.waitFor(() -> Screens.texts(detail).contains("评论 3")));
		// Index 0 is the first row of ll_comments, so a new comment must be listed above the older
		// ones.
		assertEquals("我来当志愿者", comments(detail).get(0));
		// Checks the stored counter on the activity row, not just the label: it goes from 2 to 3.
		assertEquals(3, server.store.row("activities", 11101).get("comment").getAsInt());
		assertTrue(storedComments().contains("我来当志愿者"));

		// Long-pressing one's own comment brings up a confirm dialog, and its positive button
		// deletes the comment.
		commentView(detail, "我来当志愿者").performLongClick();
		Screens.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(Screens.waitFor(() -> Screens.texts(detail).contains("评论 2")));
		assertFalse(Screens.texts(detail).contains("我来当志愿者"));
		assertFalse(storedComments().contains("我来当志愿者"));
		assertTrue(Screens.waitFor(() -> ShadowToast.showedToast("删除成功")));
	}

	@Test
	public void eachKindOfLinkedItemOpensInItsScreen() {
		Activity policy = open(PolicyDetailAct.class, 11201, 0);
		assertTrue(Screens.waitFor(() -> Screens.texts(policy).containsAll(List.of("义务教育阶段入学政策", "适龄儿童凭户口簿和房产证明报名。", "评论 0"))));

		Activity recruitment = open(RecruitmentDetailAct.class, 11301, 0);
		assertTrue(Screens.waitFor(() -> Screens.texts(recruitment).containsAll(List.of("数学教师", "一年级2班", "5000-8000", "hr@school.test", "负责二年级数学教学。"))));

		Activity demand = open(SupplyDemandDetailAct.class, 11401, 2);
		assertTrue(Screens.waitFor(() -> Screens.texts(demand).containsAll(List.of("需求详情", "求购课桌椅", "二年级1班", "产品", "需要四十套学生课桌椅。"))));
		Screens.type(demand, R.id.edt_comment, "我校有闲置的");
		Screens.click(demand, R.id.btn_comment_send);
		assertTrue(Screens.waitFor(() -> Screens.texts(demand).contains("评论 1")));
		// Index 2 is the third appComments row, after the two fixture comments of activity 11101,
		// so this test relies on the store holding exactly those two before the send.
		assertEquals(3, server.store.table("appComments").get(2).getAsJsonObject().get("type").getAsInt());
	}

	@Test
	public void aDeletedItemSaysSoAndCloses() {
		// No activities row has id 11999, so loading fails and the screen toasts and finishes
		// itself.
		Activity detail = open(ActivityDetailAct.class, 11999, 0);
		assertTrue(Screens.waitFor(detail::isFinishing));
		assertTrue(Screens.waitFor(() -> ShadowToast.showedToast("该内容已被作者删除")));
	}

	@Test
	public void commentsNeedTextOthersCannotBeDeletedAndAGoneItemRefusesOne() {
		Activity detail = open(ActivityDetailAct.class, 11101, 0);
		assertTrue(Screens.waitFor(() -> Screens.texts(detail).contains("评论 2")));
		// The call log is snapshotted so the test can show that a blank comment never reaches the
		// server.
		int calls = server.store.calls.size();
		// A comment of spaces only counts as empty.
		Screens.type(detail, R.id.edt_comment, "  ");
		Screens.click(detail, R.id.btn_comment_send);
		assertTrue(Screens.waitFor(() -> ShadowToast.showedToast("请输入内容")));
		assertEquals(calls, server.store.calls.size());

		// This is whatever dialog was last shown. A long press on another user's comment returns
		// false and must leave that dialog unchanged.
		android.app.AlertDialog shown = Screens.dialog();
		assertFalse(commentView(detail, "我们一家都去。").performLongClick());
		assertEquals(shown, Screens.dialog());

		// The row is removed after the screen has loaded, so the item is gone only on the server.
		// The send is refused with a toast and the count stays at 2.
		server.store.table("activities").remove(server.store.row("activities", 11101));
		Screens.type(detail, R.id.edt_comment, "还举办吗");
		Screens.click(detail, R.id.btn_comment_send);
		assertTrue(Screens.waitFor(() -> ShadowToast.showedToast("该内容已被删除")));
		assertTrue(Screens.texts(detail).contains("评论 2"));
	}

	/** Opens the detail screen with the intent a feed item of this relType sends (id, and for supply or demand "from"). */
	private Activity open(Class<? extends Activity> screen, int id, int from) {
		Intent intent = new Intent(main, screen);
		intent.putExtra("id", id);
		// Because 0 means "no extra", this helper cannot send an explicit from of 0.
		if (from != 0)
			intent.putExtra("from", from);
		return SignIn.open(intent);
	}

	/**
	 * Reads tv_comment_content of each ll_comments child in display order, top to bottom.
	 */
	private static List<String> comments(Activity detail) {
		LinearLayout list = (LinearLayout) detail.findViewById(R.id.ll_comments);
		List<String> out = new java.util.ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			out.add(String.valueOf(((android.widget.TextView) list.getChildAt(i).findViewById(R.id.tv_comment_content)).getText()));
		return out;
	}

	/**
	 * Returns the first child that contains the text anywhere in its views. Otherwise it fails
	 * with an AssertionError that names the text.
	 */
	private static View commentView(Activity detail, String text) {
		LinearLayout list = (LinearLayout) detail.findViewById(R.id.ll_comments);
		for (int i = 0; i < list.getChildCount(); i++)
			if (Screens.findText(list.getChildAt(i), text) != null)
				return list.getChildAt(i);
		throw new AssertionError("no comment " + text);
	}

	/**
	 * Collects the comment field of every appComments row, whatever item the row belongs to.
	 */
	private List<String> storedComments() {
		List<String> out = new java.util.ArrayList<String>();
		for (JsonElement e : server.store.table("appComments"))
			out.add(e.getAsJsonObject().get("comment").getAsString());
		return out;
	}
}
