/*
 * Exercises the good-habit hub against the replacement server: the ranking and the habit
 * catalogue, a dynamic's detail with its likes and comments, deleting one's own check-in, and
 * checking in with text and a picture. Every test opens the hub through openHub, which signs in to
 * the main screen and starts the services before it opens GoodHabitFragmentAct. The assertions
 * combine what the screen shows, read through Screens.texts, with rows in the server store's
 * tables such as habitInsists, habitDynamics, habitLikes and habitComments. Some tests edit those
 * tables before opening screens, to shape what the lists will show.
 */
package cn.evvavia.ui.goodhabit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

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

/** The good habit hub, its tabs, a habit dynamic's detail with its likes and comments. */
@RunWith(RobolectricTestRunner.class)
public class GoodHabitFragmentActTest {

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

	/** The hub as the find tab's "habit" app opens it. */
	private Activity openHub() {
		Activity main = SignIn.toMain();
		// The comment screen binds the job service MainAct starts.
		SignIn.startServices(server);
		// The hub is opened directly with an intent from the main activity, not by tapping through
		// the find tab.
		return SignIn.open(new Intent(main, GoodHabitFragmentAct.class));
	}

	@Test
	public void showsTheClassRankingOfTheKeptHabitAndJoinsAHabitFromTheCatalogue() {
		Activity hub = openHub();
		// Waits for a student's name in the ranking because the hub fills asynchronously; the
		// later reads assume that load has finished.
		assertTrue(Screens.waitFor(() -> Screens.texts(hub).contains("林小军")));
		assertTrue(Screens.texts(hub).toString(), Screens.texts(hub).contains("早睡早起"));
		// The text right after the "my record" label must be the current student's name, so the
		// order of the texts on screen is part of this check.
		assertEquals("陈小雨", Screens.texts(hub).get(Screens.texts(hub).indexOf(hub.getString(R.string.habit_my_record)) + 1));

		Screens.click(hub, R.id.textViewFind);
		assertTrue(Screens.waitFor(() -> Screens.texts(hub).contains("饭前洗手")));
		// A tap on the category's name lands on its row.
		((View) Screens.findText(hub, "学习习惯").getParent()).performClick();
		assertTrue(Screens.waitFor(() -> Screens.texts(hub).contains("每天阅读半小时")));
		assertFalse(Screens.texts(hub).contains("饭前洗手"));
		Screens.clickText(hub, "添加");
		assertTrue(Screens.waitFor(() -> Screens.texts(hub).contains("已添加")));
		// The added habit leaves two habitInsists rows for user 1001.
		assertEquals(2, server.store.all("habitInsists", "uid", "1001").size());
	}

	@Test
	public void aDynamicIsLikedCommentedAndItsCommentDeletedInItsDetail() {
		// The student's check-in is the class's newest.
		server.store.table("habitDynamics").remove(server.store.row("habitDynamics", 14302));
		Activity hub = openHub();
		Screens.click(hub, R.id.textViewDynamic);
		assertTrue(Screens.waitFor(() -> Screens.texts(hub).contains("今天九点就睡了")));
		((View) Screens.findText(hub, "今天九点就睡了").getParent()).performClick();
		Activity detail = SignIn.openNext();
		assertTrue(Screens.waitFor(() -> Screens.texts(detail).contains("真棒，继续加油")));
		// The dynamic starts with one like, shown as 赞1.
		assertTrue(Screens.texts(detail).contains("赞1"));

		Screens.click(detail, R.id.relative_like);
		// One tap on like must bring dynamic 14301 to two habitLikes rows, which the like tab then
		// shows as 赞2 with 张明 listed.
		assertTrue(Screens.waitFor(() -> server.store.all("habitLikes", "habit_dynamic_id", "14301").size() == 2));
		Screens.click(detail, R.id.tv_like_tab);
		assertTrue(Screens.waitFor(() -> Screens.texts(detail).contains("张明")));
		assertTrue(Screens.texts(detail).contains("赞2"));

		Screens.click(detail, R.id.relative_comment);
		// The comment screen is started for a result, so the test opens that intent itself and
		// later passes the result back by hand.
		Intent write = Shadows.shadowOf(detail).getNextStartedActivity();
		Activity create = SignIn.open(write);
		Screens.click(create, R.id.btn_send);
		// An empty send only shows the please-input toast, and the screen stays open until text is
		// typed.
		assertEquals(create.getString(R.string.please_input_content), Screens.toast());
		Screens.type(create, R.id.edt_weibo_content, "老师为你点赞");
		Screens.click(create, R.id.btn_send);
		assertTrue(Screens.waitFor(create::isFinishing));
		// Robolectric does not route the result back on its own; receiveResult hands the create
		// screen's result code and intent to the detail, which must then list the new comment.
		Shadows.shadowOf(detail).receiveResult(write, Shadows.shadowOf(create).getResultCode(), Shadows.shadowOf(create).getResultIntent());
		Screens.click(detail, R.id.tv_comment_tab);
		assertTrue(Screens.waitFor(() -> Screens.texts(detail).contains("老师为你点赞")));
		assertTrue(Screens.texts(detail).contains("评论2"));

		// One's own comment: reply or delete.
		Screens.clickText(detail, "老师为你点赞");
		// Position 1 of the comment's dialog is the second item, delete; position 0 would reply.
		Shadows.shadowOf(Screens.dialog()).clickOnItem(1);
		assertTrue(Screens.waitFor(() -> !Screens.texts(detail).contains("老师为你点赞")));
		// After the delete, dynamic 14301 keeps one comment on the server, and the screen's count
		// drops from 评论2 to 评论1.
		assertEquals(1, server.store.all("habitComments", "habit_dynamic_id", "14301").size());
		assertTrue(Screens.texts(detail).contains("评论1"));

		// Back in the list the row shows the detail's counts.
		Screens.click(detail, R.id.btn_back);
		// The list row is expected to show the detail's new count, 2, once the detail is closed.
		assertTrue(Screens.waitFor(() -> Screens.texts(hub).contains("2")));
	}

	@Test
	public void oneDeletesOnesOwnCheckInFromTheList() {
		Activity hub = openHub();
		Screens.click(hub, R.id.textViewDynamic);
		assertTrue(Screens.waitFor(() -> Screens.texts(hub).contains("老师也一起坚持")));
		// Only one's own check-in (the newest) offers a delete.
		assertEquals(1, java.util.Collections.frequency(Screens.texts(hub), hub.getString(R.string.delete)));
		Screens.clickText(hub, hub.getString(R.string.delete));
		// The deleted check-in leaves the list while the other student's dynamic 14301 stays
		// listed.
		assertTrue(Screens.waitFor(() -> !Screens.texts(hub).contains("老师也一起坚持")));
		assertTrue(Screens.texts(hub).contains("今天九点就睡了"));
		// The delete must also reach the server: row 14302 is gone from habitDynamics.
		assertEquals(null, server.store.row("habitDynamics", 14302));
	}

	@Test
	public void checksInWithTextAndAPictureThenSeesOnesOwnAndTheOthersRecords() throws Exception {
		Activity hub = openHub();
		assertTrue(Screens.waitFor(() -> Screens.texts(hub).contains("林小军")));
		Screens.click(hub, R.id.btn_signin);
		// Pressing sign-in with empty content is refused with the please-input toast.
		assertEquals(hub.getString(R.string.please_input_content), Screens.toast());

		Screens.type(hub, R.id.edt_signin_content, "今天十点前睡了");
		Screens.click(hub, R.id.tv_add_pic);
		Intent pick = Screens.awaitNextIntent();
		assertEquals("ImageSelectAct", Screens.target(pick));
		Intent picked = new Intent();
		java.util.ArrayList<cn.allrun.model.ImageInFolder> pictures = new java.util.ArrayList<cn.allrun.model.ImageInFolder>();
		pictures.add(new cn.allrun.model.ImageInFolder(cn.evvavia.util.ui.image.Gallery.addPicture("Camera", "bed.jpg")));
		picked.putParcelableArrayListExtra("selected_image_list", pictures);
		// Stands in for the image picker's reply with one gallery picture in selected_image_list;
		// the result code is passed exactly as written.
		Shadows.shadowOf(hub).receiveResult(pick, 83921, picked);
		Screens.click(hub, R.id.btn_signin);
		// One's records open on the new check-in, its picture uploaded under the key it names.
		assertTrue(Screens.waitFor(() -> server.store.all("habitDynamics", "content", "今天十点前睡了").size() == 1));
		assertTrue(Screens.waitFor(() -> Screens.texts(hub).contains("今天十点前睡了")
				&& ((android.widget.TextView) hub.findViewById(R.id.edt_signin_content)).length() == 0));
		// The stored dynamic's type_data names its picture's filename, and the server's files map
		// must hold a file under that key.
		com.google.gson.JsonObject pic = server.store.all("habitDynamics", "content", "今天十点前睡了").get(0)
				.getAsJsonArray("type_data").get(0).getAsJsonObject();
		assertTrue(server.store.files.containsKey(pic.get("filename").getAsString()));
		// Habit insist row 14201 counts 4 sign-in days once this check-in is stored.
		assertEquals(4, server.store.row("habitInsists", 14201).get("signin_days").getAsInt());

		// The day's second check-in is refused.
		Screens.type(hub, R.id.edt_signin_content, "再签一次");
		Screens.click(hub, R.id.btn_signin);
		assertTrue(Screens.waitFor(() -> hub.getString(R.string.sign_in_error).equals(Screens.toast())));
		// The refused second check-in leaves the count at 4.
		assertEquals(4, server.store.row("habitInsists", 14201).get("signin_days").getAsInt());

		// The others' records: a student's check-in in the teacher's default class.
		com.google.gson.JsonObject other = server.store.row("habitDynamics", 14301).deepCopy();
		// Copies dynamic 14301 without its id and sets its org to the current user's default org,
		// so the others' records tab has an entry from that class.
		other.remove("id");
		other.addProperty("orgid", cn.evvavia.App.getCurrentUser().getDefaultOrgId());
		server.store.insert("habitDynamics", other);
		Screens.click(hub, R.id.tv_habit_record);
		assertTrue(Screens.waitFor(() -> Screens.texts(hub).contains("今天九点就睡了")));
		// The others' tab leaves out one's own new check-in.
		assertFalse(Screens.texts(hub).contains("今天十点前睡了"));
		Screens.click(hub, R.id.tv_habit_rank);
		assertTrue(Screens.waitFor(() -> Screens.texts(hub).contains("林小军")));
	}
}
