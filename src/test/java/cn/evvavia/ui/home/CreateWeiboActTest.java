/*
 * Tests the post composer against a replacement server under Robolectric: pictures, voice and
 * video attachments, posting to several classes, topics, mentions, and comment, reply, forward and
 * delete flows. setUp also installs a fake gallery before signing in, so that the picture and
 * video pickers list the files the tests add. Most tests open the composer through
 * openFromHomeworkTab, which waits until the screen holds this server's upload token. Screens the
 * composer starts are handed back with answer, which feeds their result to the caller the way the
 * system would. Outcomes are read from server.store rows through awaitRow and countPosts, and from
 * the local draft cache and the notification manager.
 */
package cn.evvavia.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.evvavia.App;
import cn.evvavia.AppConfig;
import cn.evvavia.NewProcess;
import cn.evvavia.R;
import cn.evvavia.Screens;
import cn.evvavia.SignIn;
import cn.evvavia.api.biz.WeiboBiz;
import cn.evvavia.local.AppLocalCache;
import cn.evvavia.model.Weibo;
import cn.evvavia.server.ReplacementServer;
import cn.evvavia.service.IMService;
import cn.evvavia.util.audio.ZYAudioRecorder;
import cn.evvavia.util.ui.image.Gallery;
import cn.allrun.model.ImageInFolder;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Publishing posts with pictures, to several classes; comments, replies, forwards. */
@RunWith(RobolectricTestRunner.class)
public class CreateWeiboActTest {

	private ReplacementServer server;
	private Activity main;

	@Before
	public void setUp() throws Exception {
		NewProcess.start();
		server = ReplacementServer.start();
		// The gallery is installed before the main screen opens, so the app sees the fake gallery
		// from the start.
		Gallery.install();
		main = SignIn.toMain();
		SignIn.startServices(server);
	}

	@After
	public void tearDown() {
		SignIn.close();
		server.stop();
	}

	@Test
	public void publishesHomeworkWithPicturesFromTheGalleryToTheClassFeed() throws Exception {
		// Both pictures go in the same folder, so they appear at grid positions 0 and 1 in the
		// picker.
		Gallery.addPicture("Camera", "board.jpg");
		Gallery.addPicture("Camera", "book.jpg");
		Activity create = openFromHomeworkTab();
		Screens.type(create, R.id.edt_weibo_content, "背诵古诗两首");
		Screens.click(create, R.id.ll_add_pic);
		// Item 1 of the add-picture dialog starts the gallery picker, the next activity opened.
		Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Activity picker = SignIn.openNext();
		tap(picker, R.id.gv_images, 0);
		tap(picker, R.id.gv_images, 1);
		Screens.click(picker, R.id.btn_confirm);
		// The screen compresses each picture on the background queue and the upload reads the
		// copy: send is tapped while a large picture is still compressing there.
		CountDownLatch compressing = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs one task at a time, so this blocking task holds back every task
		// queued after it, including the compressions, until the latch is released after send is
		// tapped.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				compressing.await();
			} catch (InterruptedException e) {
				// The interrupt flag is restored so the executor thread's interrupted state is not
				// lost.
				Thread.currentThread().interrupt();
			}
		});
		answer(create, picker);
		Screens.click(create, R.id.btn_send);
		// The latch is released only after the send tap, so the compressions finish after the
		// upload has been asked for.
		compressing.countDown();

		JsonObject post = awaitPost("背诵古诗两首");
		// Posted from the homework tab, the post gets cateid 3 and the user's default class as
		// company_id.
		assertEquals(3, post.get("cateid").getAsInt());
		assertEquals(App.getCurrentUser().getDefaultOrgId(), post.get("company_id").getAsInt());
		// The class's other teachers count it as unread homework.
		List<JsonObject> unread = server.store.all("messageRecords", "data_id", post.get("id").getAsString());
		// Every unread record for the post must be homework (data_type 9), belong to someone other
		// than the poster, and count exactly one unread; an empty list fails too.
		assertTrue(unread.toString(), !unread.isEmpty() && unread.stream().allMatch(r -> r.get("data_type").getAsInt() == 9
				&& r.get("uid").getAsInt() != SignIn.USER_ID && r.get("not_read_count").getAsInt() == 1));
		JsonArray files = post.getAsJsonArray("type_data");
		assertEquals(2, files.size());
		for (JsonElement f : files) {
			assertEquals("image", f.getAsJsonObject().get("type").getAsString());
			// Each picture's filename must be a key in the server's file storage, which shows the
			// upload finished before the post was published.
			assertTrue(server.store.files.containsKey(f.getAsJsonObject().get("filename").getAsString()));
		}
		assertTrue(Screens.waitFor(() -> create.isFinishing()));
		assertTrue(Screens.waitFor(() -> Screens.texts(main).contains("背诵古诗两首")));
		// A successful post clears the saved draft.
		assertEquals("", AppLocalCache.getWeiboDraft());
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Success also raises the notification with the home notification id.
		assertTrue(Screens.waitFor(() -> Shadows.shadowOf(nm).getNotification(IMService.HOME_NOTIFICATION_ID) != null));
	}

	@Test
	public void publishesAMessageToTheClassesChosenInTheSyncList() {
		Activity create = openFromHomeworkTab();
		Screens.type(create, R.id.edt_weibo_content, "明天停课一天");
		Screens.click(create, R.id.ll_sync_to);
		Activity sync = SignIn.openNext();
		// The other class is 102 when the default class is 103, and 103 in every other case. For
		// example, with a default of 103 the post should also go to 102.
		int other = App.getCurrentUser().getDefaultOrgId() == 103 ? 102 : 103;
		String name = server.store.row("orgs", other).get("short_name").getAsString();
		AdapterView<?> list = sync.findViewById(R.id.lv_sync_select);
		// The sync list fills in asynchronously, so the test waits for more than three rows before
		// scanning it.
		assertTrue(Screens.waitFor(() -> list.getCount() > 3));
		for (int i = 0; i < list.getCount(); i++) {
			// Each row is built fresh from the adapter, and the row showing the other class's
			// short name is clicked through its own listener.
			View row = ((ListAdapter) list.getAdapter()).getView(i, null, list);
			if (Screens.findText(row, name) != null)
				row.performClick();
		}
		Screens.click(sync, R.id.btn_ok);
		answer(create, sync);
		// After the sync screen answers, the composer shows the count of extra classes chosen,
		// here 1.
		assertTrue(Screens.texts(create).contains("1"));
		Screens.click(create, R.id.btn_send);

		// One post is expected in each class, so exactly two rows with this content.
		assertTrue(Screens.waitFor(() -> countPosts("明天停课一天") == 2));
		List<Integer> classes = new ArrayList<Integer>();
		for (JsonObject p : server.store.all("weibos", "content", "明天停课一天"))
			classes.add(p.get("company_id").getAsInt());
		assertTrue(classes.contains(App.getCurrentUser().getDefaultOrgId()));
		assertTrue(classes.contains(other));
	}

	@Test
	public void anEmptyPostIsRefusedAndAFailedPublishKeepsTheDraft() {
		Activity create = openFromHomeworkTab();
		Screens.click(create, R.id.btn_send);
		// The empty post is refused at once with a toast, so there is no wait.
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

		// The server refuses a post to a class the teacher has left.
		server.store.row("users", SignIn.USER_ID).add("orgs", new JsonArray());
		Screens.type(create, R.id.edt_weibo_content, "周末作业");
		Screens.click(create, R.id.btn_send);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// "android.text" is the key behind Notification.EXTRA_TEXT, and any notification carrying
		// the failure text satisfies the check.
		assertTrue(Screens.waitFor(() -> Shadows.shadowOf(nm).getAllNotifications().stream()
				.anyMatch(n -> "发送失败".equals(String.valueOf(n.extras.getCharSequence("android.text"))))));
		assertEquals(0, countPosts("周末作业"));
		// After the refusal the draft still holds the typed text and the composer stays open.
		assertEquals("周末作业", AppLocalCache.getWeiboDraft());
		assertFalse(create.isFinishing());
	}

	@Test
	public void aTopicOfTheClassIsInsertedAndAFailedUploadPublishesNothing() throws Exception {
		Activity create = openFromHomeworkTab();
		Screens.click(create, R.id.ll_add_topic);
		Activity topics = SignIn.openNext();
		// The topic list loads asynchronously; the class's fixture data gives it exactly one
		// topic.
		assertTrue(Screens.waitFor(() -> ((AdapterView<?>) topics.findViewById(R.id.lv_topics)).getCount() == 1));
		assertEquals("古诗", ((AdapterView<?>) topics.findViewById(R.id.lv_topics)).getItemAtPosition(0));
		tap(topics, R.id.lv_topics, 0);
		answer(create, topics);
		// The chosen topic is put into the text wrapped in # marks.
		assertTrue(Screens.texts(create).contains("#古诗#"));

		// The storage refuses the upload: nothing is published and the draft stays.
		Intent picked = new Intent();
		ArrayList<ImageInFolder> pictures = new ArrayList<ImageInFolder>();
		pictures.add(new ImageInFolder(Gallery.addPicture("Camera", "trip.jpg")));
		picked.putParcelableArrayListExtra("selected_image_list", pictures);
		Screens.click(create, R.id.ll_add_pic);
		Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		// The selected pictures are handed back as the result of the intent the composer started,
		// so the picker screen itself is never opened.
		Shadows.shadowOf(create).receiveResult(Screens.awaitNextIntent(), 83921, picked);
		// This gives the composer time to take in the picked picture before the upload is made to
		// fail.
		Screens.runFor(500);
		// Clearing the server's tokens makes the token the composer already holds invalid, so the
		// storage refuses the upload.
		server.store.uploadTokens.clear();
		Screens.click(create, R.id.btn_send);
		Screens.runFor(2000);
		// A failed upload must stop the publish, leaving no post and keeping the draft.
		assertEquals(0, countPosts("#古诗#"));
		assertEquals("#古诗#", AppLocalCache.getWeiboDraft());
	}

	@Test
	public void commentsRepliesAndForwardsAPost() throws Exception {
		// The Weibo model is built from store row 10001 through org.json, the same shape the app
		// parses.
		Weibo post = new Weibo(new JSONObject(server.store.row("weibos", 10001).toString()));
		// Action 52 opens the composer as a comment on the post; with no comment id it is not a
		// reply.
		Activity comment = open(52, post, null);
		Screens.type(comment, R.id.edt_weibo_content, "已完成");
		Screens.click(comment, R.id.btn_send);
		JsonObject added = awaitRow("comments", "已完成");
		assertEquals(10001, added.get("weibo_id").getAsInt());
		// The store starts with two comments on post 10001 (10003 and 10004, as the delete test
		// shows), so one more makes three.
		assertEquals(3, server.store.all("comments", "weibo_id", "10001").size());

		// Passing comment id 10004 turns the comment into a reply, and the screen shows a reply
		// prefix built from the username extra.
		Activity reply = open(52, post, 10004);
		assertEquals("回复@王芳:", Screens.texts(reply).stream().filter(t -> t.startsWith("回复")).findFirst().get().trim());
		// With no text typed, the reply is refused with the same toast as an empty post.
		Screens.click(reply, R.id.btn_send);
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		Screens.type(reply, R.id.edt_weibo_content, "回复@王芳: 带了");
		Screens.click(reply, R.id.btn_send);
		JsonObject answered = awaitRow("comments", "回复@王芳: 带了");
		assertEquals(10004, answered.get("reply_comment_id").getAsInt());
		// The reply records the comment it answers and that comment's author, expected to be 1003.
		assertEquals(1003, answered.get("reply_uid").getAsInt());

		// Action 51 opens the composer as a forward of the post.
		Activity forward = open(51, post, null);
		Screens.type(forward, R.id.edt_weibo_content, "转给家长");
		Screens.click(forward, R.id.tv_mark_prompt_info);
		Screens.click(forward, R.id.btn_send);
		JsonObject repost = awaitPost("转给家长");
		assertEquals(10001, repost.get("transpond_id").getAsInt());
		assertEquals(1, server.store.all("weibos", "transpond_id", "10001").size());
		// After the tap on tv_mark_prompt_info, the forward's text is also stored as a comment on
		// the original post.
		assertNotNull(awaitRow("comments", "转给家长"));
	}

	@Test
	public void onlyOnesOwnCommentIsDeleted() throws Exception {
		// The delete is called through WeiboBiz directly, without the screens; 10003 is the
		// signed-in user's own comment.
		WeiboBiz.deleteComment(10003);
		assertEquals(null, server.store.row("comments", 10003));
		assertEquals(1, server.store.all("comments", "weibo_id", "10001").size());
		try {
			WeiboBiz.deleteComment(10004);
			// This line is reached only if the delete of another user's comment did not throw.
			throw new AssertionError("deleted another's comment");
		} catch (cn.allrun.exception.BizFailure e) {
			assertNotNull(server.store.row("comments", 10004));
		}
	}

	@Test
	public void publishesHomeworkWithAVoiceAndAVideoFromTheGallery() throws Exception {
		// The video is 64 bytes, the length its uploaded copy is checked against below.
		Gallery.addVideo("Camera", "class.mp4", 64);
		Activity create = openFromHomeworkTab();
		Screens.type(create, R.id.edt_weibo_content, "朗读录音和视频");
		Screens.click(create, R.id.ll_add_video);
		Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Activity picker = SignIn.openNext();
		tap(picker, R.id.lv_videos, 0);
		Screens.click(picker, R.id.btn_confirm);
		answer(create, picker);

		// Held down, the button records; Robolectric's recorder writes nothing, so the test puts
		// into the recorder's file what a recording would have.
		View record = create.findViewById(R.id.btn_record);
		int[] at = new int[2];
		record.getLocationOnScreen(at);
		// The touch is dispatched at the button's on-screen position, because a press held down is
		// what starts recording.
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
		// The button is held for 600 ms of looper time before the recorder is inspected.
		Screens.runFor(600);
		Object recorder = ReflectionHelpers.getField(create, "recorder");
		assertTrue(((ZYAudioRecorder) recorder).isRecording());
		// The recorder's file gets the six bytes "#!AMR\n" (#, !, A, M, R and a newline), so the
		// uploaded sound must be 6 bytes long.
		Files.write(((File) ReflectionHelpers.getField(recorder, "file")).toPath(), "#!AMR\n".getBytes("UTF-8"));
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0], at[1], 0));
		Screens.click(create, R.id.btn_send);

		JsonObject post = awaitPost("朗读录音和视频");
		List<String> kinds = new ArrayList<String>();
		for (JsonElement f : post.getAsJsonArray("type_data")) {
			String kind = f.getAsJsonObject().get("type").getAsString();
			byte[] stored = server.store.files.get(f.getAsJsonObject().get("filename").getAsString());
			// Each stored file is checked by its length: 6 for the sound and 64 for the video.
			assertEquals(kind.equals("sound") ? 6 : 64, stored.length);
			kinds.add(kind);
		}
		// The attachments are expected in the order sound first, then video.
		assertEquals(java.util.Arrays.asList("sound", "video"), kinds);
		assertTrue(Screens.waitFor(() -> create.isFinishing()));
	}

	@Test
	public void mentionsAClassMemberOrAFollowedUser() {
		Activity create = openFromHomeworkTab();
		Screens.click(create, R.id.ll_add_mention);
		Activity members = SignIn.openNext();
		assertEquals("ChooseMembersListAct", members.getClass().getSimpleName());
		Screens.click(members, R.id.btn_confirm);
		// Confirming with no one chosen is refused with the please-choose-members toast.
		assertEquals(members.getString(R.string.please_choose_dialog_members), ShadowToast.getTextOfLatestToast());
		AdapterView<?> list = members.findViewById(R.id.lv_members);
		// The member list loads asynchronously, so each poll first runs the looper for 100 ms.
		assertTrue(Screens.waitFor(() -> { Screens.runFor(100); return Screens.findText(list, "孙梅") != null; }));
		Screens.clickRow(list, "孙梅");
		Screens.click(members, R.id.btn_confirm);
		answer(create, members);
		// A chosen member is inserted as "@" plus the name and a trailing space.
		assertEquals("@孙梅 ", ((TextView) create.findViewById(R.id.edt_weibo_content)).getText().toString());

		// In the default organization 1 the people one follows are offered instead.
		server.store.insert("follows", FeedTests.obj("uid", SignIn.USER_ID, "fid", 1005, "isread", 0));
		// Reloaded with organization 1, the mention button opens the followed-user list instead of
		// the class members.
		App.getCurrentUser().loadData(1);
		Screens.click(create, R.id.ll_add_mention);
		Activity followed = SignIn.openNext();
		assertEquals("ChooseFollowedUserListAct", followed.getClass().getSimpleName());
		AdapterView<?> people = followed.findViewById(R.id.lv_members);
		assertTrue(Screens.waitFor(() -> { Screens.runFor(100); return Screens.findText(people, "刘洋") != null; }));
		Screens.clickRow(people, "刘洋");
		Screens.click(followed, R.id.btn_confirm);
		answer(create, followed);
		assertTrue(((TextView) create.findViewById(R.id.edt_weibo_content)).getText().toString().contains("@刘洋 "));
	}

	@Test
	public void aCommentFromThePostsDetailShowsThereAndOnesOwnIsDeleted() {
		Screens.click(main, R.id.fl_tab_homework);
		assertTrue(Screens.waitFor(() -> Screens.texts(main).contains("数学作业：练习册第12页")));
		Screens.clickText(main, "数学作业：练习册第12页");
		Activity detail = SignIn.openNext();
		// The tapped feed row must open the post's detail screen.
		assertEquals("WeiboDetailAct", detail.getClass().getSimpleName());
		// The comments' first load runs on the background queue; a reload asked while it runs is dropped.
		SignIn.awaitBackgroundTasks();

		Screens.click(detail, R.id.relative_comment);
		Activity comment = SignIn.openNext();
		Screens.type(comment, R.id.edt_weibo_content, "明白了");
		Screens.click(comment, R.id.btn_send);
		assertNotNull(awaitRow("comments", "明白了"));
		// The reload that the sent comment asks is dropped while another load runs: once none runs, the tab's tap loads them again.
		SignIn.awaitBackgroundTasks();
		Screens.runFor(100);
		Screens.click(detail, R.id.tv_comment_tab);
		assertTrue(Screens.describe(detail), Screens.waitFor(() -> { Screens.runFor(100); return Screens.texts(detail).contains("明白了"); }));

		// Till the detail reloads, the row is the app's placeholder (negative id) a tap leaves alone; the daily prompt is the latest dialog.
		assertTrue(Screens.waitFor(() -> { Screens.clickText(detail, "明白了");
			// Taps are repeated until a list dialog, the comment's menu, is the latest dialog.
			return ShadowDialog.getLatestDialog() instanceof AlertDialog && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null; }));
		// Item 1 of the comment menu deletes it; the row then leaves both the store and the
		// screen.
		Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		assertTrue(Screens.waitFor(() -> server.store.find("comments", "content", "明白了") == null));
		assertTrue(Screens.waitFor(() -> !Screens.texts(detail).contains("明白了")));
	}

	private Activity openFromHomeworkTab() {
		Screens.click(main, R.id.fl_tab_homework);
		Screens.waitFor(() -> true);
		Screens.click(main, R.id.btn_create);
		Activity create = SignIn.openNext();
		// The screen asks for its upload token at start (QiNiuUpload keeps it in a static): send once it is this server's.
		assertTrue(Screens.waitFor(() -> server.store.uploadTokens.contains(ReflectionHelpers.getStaticField(QiNiuUpload.class, "token"))));
		return create;
	}

	/** CreateWeiboAct as a post's comment, reply (a comment id) or forward button opens it. */
	private static Activity open(int action, Weibo post, Integer commentId) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CreateWeiboAct.class);
		// The action code picks the mode the composer opens in: comment, reply or forward.
		i.putExtra(AppConfig.ActionCode.ACTION_KEY, action);
		i.putExtra("data", post);
		// The comment id and the shown username are sent only for a reply.
		if (commentId != null) {
			i.putExtra("commentId", commentId.intValue());
			i.putExtra("username", "王芳");
		}
		Activity a = SignIn.open(i);
		Screens.waitFor(() -> true);
		return a;
	}

	/** Hands the caller what a screen it started answered, as the system does. */
	private static void answer(Activity caller, Activity answered) {
		// The answered screen's own intent is passed as the request, together with its result code
		// and result data.
		Shadows.shadowOf(caller).receiveResult(answered.getIntent(), Shadows.shadowOf(answered).getResultCode(),
				Shadows.shadowOf(answered).getResultIntent());
		Screens.waitFor(() -> true);
	}

	private JsonObject awaitPost(String content) {
		return awaitRow("weibos", content);
	}

	private JsonObject awaitRow(String table, String content) {
		// The one-element array lets the polling lambda keep the row it found.
		JsonObject[] found = new JsonObject[1];
		Screens.waitFor(() -> (found[0] = server.store.find(table, "content", content)) != null);
		// The failure message names the table and the content that never arrived.
		assertNotNull("no " + table + " row " + content, found[0]);
		return found[0];
	}

	private int countPosts(String content) {
		return server.store.all("weibos", "content", content).size();
	}

	private static void tap(Activity a, int gridId, int position) {
		AdapterView<?> grid = a.findViewById(gridId);
		ListAdapter adapter = (ListAdapter) grid.getAdapter();
		// The row's view is built fresh from the adapter, and its position is passed as both the
		// position and the id.
		grid.performItemClick(adapter.getView(position, null, grid), position, position);
	}
}
