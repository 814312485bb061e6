/*
 * Checks letters between the signed-in teacher and one colleague (WANG, WANG_ID), opened from her
 * row in the address book by toWang. setUp installs Gallery for the picture tests. The voice test
 * swaps in the Microphone shadow, which writes a 1600-byte clip. sentItem waits for the letter to
 * reach the server and returns its single type_data item, and several tests then look up that
 * item's filename in store.files. awaitBackgroundTasks drains AsyncTask's serial queue so the
 * upload token is in hand before a picture is chosen. shown() scans the letter rows for a visible
 * spinner or failure icon.
 */
package cn.evvavia.ui.privateletter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.evvavia.NewProcess;
import cn.evvavia.R;
import cn.evvavia.Screens;
import cn.evvavia.SignIn;
import cn.evvavia.server.MessageEndpoints;
import cn.evvavia.server.ReplacementServer;
import cn.evvavia.ui.find.ActivityDetailAct;
import cn.evvavia.ui.message.TeacherAddressActTest;
import cn.evvavia.util.ui.image.Gallery;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/** A picture and a voice letter, a failed letter sent again, a shared item opened from a letter. */
@RunWith(RobolectricTestRunner.class)
public class PersonalLetterListActTest {

	private static final String WANG = "13800000003";
	private static final int WANG_ID = 1003;

	private ReplacementServer server;

	@Before
	public void setUp() {
		NewProcess.start();
		server = ReplacementServer.start();
		Gallery.install();
	}

	@After
	public void tearDown() {
		SignIn.close();
		server.stop();
	}

	@Test
	public void aPictureFromThePickerIsUploadedSentAndSeenByTheOtherMember() throws Exception {
		// 王芳 has used the app on this phone before: the server's pushes to her wait for her.
		SignIn.toMain(WANG, WANG_ID);
		SignIn.startServices(server);
		// Her session is closed so the teacher can sign in next in the same process.
		SignIn.close();

		Activity letters = toWang(signedIn());
		Gallery.addPicture("Camera", "class.jpg");
		Screens.click(letters, R.id.btn_send_plus);
		Screens.click(letters, R.id.tv_add_pic_from_filesys);
		awaitBackgroundTasks(); // the upload token the screen asked for
		Activity picker = SignIn.openNext();
		AdapterView<?> grid = picker.findViewById(R.id.gv_images);
		// performItemClick needs the item's view, so the adapter builds the first cell's view for
		// the click.
		grid.performItemClick(((ListAdapter) grid.getAdapter()).getView(0, null, grid), 0, 0);
		Screens.click(picker, R.id.btn_confirm);
		// Robolectric does not route the picker's result back by itself, so the test hands the
		// picker's request, result code and result intent to the letters screen.
		Shadows.shadowOf(letters).receiveResult(picker.getIntent(), Shadows.shadowOf(picker).getResultCode(),
				Shadows.shadowOf(picker).getResultIntent());
		JsonObject item = sentItem("图片", "image");
		// The picture's bytes reached the server under the filename the letter names.
		assertTrue(server.store.files.containsKey(item.get("filename").getAsString()));
		SignIn.close();

		Activity hers = SignIn.toMain(WANG, WANG_ID);
		SignIn.startServices(server);
		// On her main screen the new-message row reads the sender's name, a full-width colon and
		// the content.
		assertTrue(Screens.describe(hers), Screens.waitFor(() -> Screens.texts(hers).contains("张明：图片")));
		TeacherAddressActTest.row((ListView) hers.findViewById(R.id.lv_new_message), "张明：图片").performClick();
		Activity reply = SignIn.openNext();
		// The conversation's letters load from the server; the picture's row comes with them.
		assertTrue(Screens.waitFor(() -> reply.findViewById(R.id.hs_attach_pic_container) != null));
		ViewGroup pictures = reply.findViewById(R.id.hs_attach_pic_container);
		assertEquals(View.VISIBLE, pictures.getVisibility());
		// The first container child holds exactly one picture.
		assertEquals(1, ((ViewGroup) pictures.getChildAt(0)).getChildCount());
	}

	@Test
	public void aPictureFromTheCameraIsUploadedAndSent() throws Exception {
		Activity letters = toWang(signedIn());
		Screens.click(letters, R.id.btn_send_plus);
		Screens.click(letters, R.id.tv_add_pic_from_camare);
		awaitBackgroundTasks(); // the upload token the screen asked for
		// Gallery answers the camera intent the screen sent, standing in for the camera app.
		Gallery.takePicture(letters, Screens.awaitNextIntent());
		JsonObject item = sentItem("图片", "image");
		assertTrue(server.store.files.containsKey(item.get("filename").getAsString()));
	}

	/**
	 * The Microphone shadow replaces the recorder for this test only.
	 */
	@Test
	@Config(shadows = Microphone.class)
	public void aRecordedVoiceIsUploadedAndSent() throws Exception {
		Activity letters = toWang(signedIn());
		Screens.click(letters, R.id.ll_change_mode);
		View record = letters.findViewById(R.id.btn_record);
		touch(record, MotionEvent.ACTION_DOWN);
		// Holds the press for 600 ms of scheduler time, then a second of real time, before
		// lifting.
		Screens.runFor(600);
		Thread.sleep(1000);
		touch(record, MotionEvent.ACTION_UP);

		JsonObject item = sentItem("语音", "sound");
		// The clip uploaded is exactly the 1600 bytes that Microphone.start wrote.
		assertEquals(1600, server.store.files.get(item.get("filename").getAsString()).length);
		// The letter shows its duration followed by a double quote; a duration of 1 gives 1".
		String duration = item.get("duration").getAsInt() + "\"";
		assertTrue(Screens.waitFor(() -> Screens.texts(letters).contains(duration)));
	}

	@Test
	public void anEmptyLetterAndATooShortPressSendNothing() {
		Activity letters = toWang(signedIn());
		Screens.click(letters, R.id.btn_send);
		assertEquals("请输入内容", Screens.toast());

		// The count taken before recording shows afterwards that nothing was uploaded.
		int files = server.store.files.size();
		Screens.click(letters, R.id.ll_change_mode);
		View record = letters.findViewById(R.id.btn_record);
		touch(record, MotionEvent.ACTION_DOWN);
		// Down then up with no time between is too short a press to record.
		touch(record, MotionEvent.ACTION_UP);
		Screens.runFor(600);
		assertEquals("录音时间太短", Screens.toast());
		// More time lets any late upload or send happen before the checks.
		Screens.runFor(1000);
		assertEquals(0, server.store.table("letters").size());
		assertEquals(files, server.store.files.size());
	}

	@Test
	public void aLetterTheServerRefusesShowsFailedAndIsSentAgain() {
		Activity letters = toWang(signedIn());
		Screens.type(letters, R.id.edt_content, "收到请回复");
		Screens.click(letters, R.id.btn_send);
		// Waits for both the server's row and the spinner to go away, so the first letter is fully
		// sent before the second.
		assertTrue(Screens.waitFor(() -> server.store.table("letters").size() == 1 && shown(letters, R.id.prg_sending_pl) == null));

		// The teacher is no longer in the chat: the server refuses the next letter.
		JsonArray members = server.store.table("letterGroups").get(0).getAsJsonObject().getAsJsonArray("members");
		// With the teacher's id removed from the only group, the server refuses the next letter.
		members.remove(new JsonPrimitive(SignIn.USER_ID));
		Screens.type(letters, R.id.edt_content, "明天带水彩笔");
		Screens.click(letters, R.id.btn_send);
		// A one-slot array lets the lambda hand the icon it found back to the test.
		View[] failed = new View[1];
		assertTrue(Screens.waitFor(() -> (failed[0] = shown(letters, R.id.iv_send_failuer)) != null));
		// The refused letter is not stored.
		assertEquals(1, server.store.table("letters").size());

		// Membership is restored before the retry, so the resend can succeed.
		members.add(SignIn.USER_ID);
		failed[0].performClick();
		// Tapping the failure icon asks for confirmation; the positive button sends the letter
		// again.
		Screens.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(Screens.waitFor(() -> server.store.table("letters").size() == 2));
		assertEquals("明天带水彩笔", server.store.table("letters").get(1).getAsJsonObject().get("content").getAsString());
		// After the resend succeeds, no row shows the failure icon.
		assertTrue(Screens.waitFor(() -> shown(letters, R.id.iv_send_failuer) == null));
	}

	@Test
	public void anItemSharedInALetterOpensInItsScreen() {
		Activity main = signedIn();
		// The server pushes a letter that shares an item with the teacher, from the colleague's id
		// to the signed-in user's.
		MessageEndpoints.shareLetter(server, WANG_ID, SignIn.USER_ID, "推荐亲子运动会", 11101, 12);
		assertTrue(Screens.waitFor(() -> Screens.texts(main).contains("王芳：推荐亲子运动会")));
		TeacherAddressActTest.row((ListView) main.findViewById(R.id.lv_new_message), "王芳：推荐亲子运动会").performClick();
		Activity letters = SignIn.openNext();
		Screens.click(letters, R.id.btn_show_detail);
		Activity detail = SignIn.openNext();
		assertTrue(detail instanceof ActivityDetailAct);
		// The detail screen loads the shared item from the server and shows its title.
		assertTrue(Screens.waitFor(() -> Screens.texts(detail).contains("春季亲子运动会")));
	}

	private Activity signedIn() {
		Activity main = SignIn.toMain();
		SignIn.startServices(server);
		return main;
	}

	/** The letters with 王芳, from her row in the address book. */
	private static Activity toWang(Activity main) {
		// Opens the address book, switches to the class and clicks the member module inside the
		// colleague's row.
		Activity book = TeacherAddressActTest.addressBook(main);
		TeacherAddressActTest.inClass(book, "一年级1班");
		TeacherAddressActTest.row((ListView) book.findViewById(R.id.lv_member_list), "王芳").findViewById(R.id.ll_member_module)
				.performClick();
		return SignIn.openNext();
	}

	/** The one file item of the letter the server got with this content; checks its kind. */
	private JsonObject sentItem(String content, String kind) {
		assertTrue(Screens.waitFor(() -> server.store.find("letters", "content", content) != null));
		JsonArray items = server.store.find("letters", "content", content).getAsJsonArray("type_data");
		// Exactly one item is expected; the item list is printed on failure.
		assertEquals(items.toString(), 1, items.size());
		assertEquals(kind, items.get(0).getAsJsonObject().get("type").getAsString());
		return items.get(0).getAsJsonObject();
	}

	/** The first letter's view with this id that shows (the sending spinner, the failed icon), or null. */
	private static View shown(Activity letters, int id) {
		ViewGroup list = letters.findViewById(R.id.ll_container);
		for (int i = 0; i < list.getChildCount(); i++) {
			View icon = list.getChildAt(i).findViewById(id);
			if (icon != null && icon.getVisibility() == View.VISIBLE)
				return icon;
		}
		return null;
	}

	/** The phone's microphone: the recorder writes its clip (the framework's recorder under Robolectric writes none). */
	@Implements(MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder {
		@Override
		@Implementation
		protected void start() {
			super.start();
			// Writes 1600 zero bytes to the output path the app gave the recorder. start() cannot
			// declare IOException, so a write failure is rethrown unchecked.
			try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
				out.write(new byte[1600]);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Waits until the app's queued background tasks (AsyncTask's serial queue) have run. */
	private static void awaitBackgroundTasks() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// The serial executor runs tasks one at a time in order, so this runnable runs only after
		// every task queued before it.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		// Fails the test if the queue has not drained within 10 seconds.
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	private static void touch(View v, int action) {
		long now = SystemClock.uptimeMillis();
		// MotionEvent.obtain takes down time, event time, action, x, y and meta state; down and
		// event time are the same instant.
		MotionEvent e = MotionEvent.obtain(now, now, action, 10, 10000, 0);
		v.dispatchTouchEvent(e);
		// Returns the event to the framework's pool once it has been dispatched.
		e.recycle();
		Screens.waitFor(() -> true);
	}
}
