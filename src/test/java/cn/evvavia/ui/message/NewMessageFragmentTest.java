/*
 * Exercises the message centre list on the main screen. setUp seeds three message records of data
 * types 7, 5 and 6 on the ReplacementServer, signs in, and waits for the type 6 row's text and for
 * a dialog. It then stops the count polling thread. Tests tap and long-press rows, scan QR text
 * through the "+" popup and open popup items, always finding rows by their visible text through
 * row. Each test relies on the poll being stopped, so that the server's rows are not redrawn in
 * the middle of its clicks.
 */
package cn.evvavia.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.evvavia.NewProcess;
import cn.evvavia.R;
import cn.evvavia.Screens;
import cn.evvavia.SignIn;
import cn.evvavia.local.AppLocalCache;
import cn.evvavia.local.data.PLMsgGroupSqlHelper;
import cn.evvavia.model.Serving;
import cn.evvavia.poll.MessageCountPollThread;
import cn.evvavia.server.MessageEndpoints;
import cn.evvavia.server.ReplacementServer;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The message centre's rows, their screens, deleting one, and the "+" popup. */
@RunWith(RobolectricTestRunner.class)
public class NewMessageFragmentTest {

	private ReplacementServer server;
	private Activity main;
	/**
	 * Its children are searched afresh by row on every lookup, so each lookup sees the list as it
	 * is currently drawn.
	 */
	private ListView rows;

	@Before
	public void setUp() throws InterruptedException {
		NewProcess.start();
		server = ReplacementServer.start();
		// Arguments are data type, unread count, topic, content and data id. Only the type 6
		// record carries a data id, 55, which later tests read back as the serving's id and as the
		// key of the server row to delete.
		server.store.insert("messageRecords", record(7, 2, "通知", "明天放假", 0));
		server.store.insert("messageRecords", record(5, 1, "学校圈", "新动态", 0));
		server.store.insert("messageRecords", record(6, 3, "教育局", "新政策发布", 55));
		main = SignIn.toMain();
		rows = (ListView) main.findViewById(R.id.lv_new_message);
		// Besides the rows, the wait needs a dialog; the long-press tests dismiss that dialog
		// first with its positive button.
		assertTrue(Screens.waitFor(() -> Screens.texts(main).contains("新政策发布") && Screens.dialog() != null));
		// The rows are in: polling stops, after a poll under way, so that none writes the server's rows over the tests' clicks.
		MessageCountPollThread poll = MessageCountPollThread.getInstance();
		poll.destroy();
		// Waits up to ten seconds for the thread to end, so that a poll already under way cannot
		// finish after the tests start clicking.
		poll.join(10000);
	}

	@After
	public void tearDown() {
		SignIn.close();
		server.stop();
	}

	@Test
	public void noticeAndSchoolCircleRowsOpenTheirScreensAndAreRead() {
		TextView count = (TextView) row("明天放假").findViewById(R.id.tv_msg_count);
		// The type 7 record was seeded with 2 unread, so its badge reads 2.
		assertEquals("2", count.getText().toString());

		row("明天放假").performClick();
		assertEquals("ClassActivity", Screens.target(Screens.awaitNextIntent()));
		// Opening this row sets the current category id to 2.
		assertEquals(2, AppLocalCache.getCurrentCategoryId());
		// Once the row is read, its badge is hidden rather than showing zero.
		assertTrue(Screens.waitFor(() -> row("明天放假").findViewById(R.id.tv_msg_count).getVisibility() == View.GONE));

		row("新动态").performClick();
		assertEquals("SchoolCircleAct", Screens.target(Screens.awaitNextIntent()));
		// The type 5 row is also marked read on the server: its not_read_count drops to 0.
		assertTrue(Screens.waitFor(() -> server.store.find("messageRecords", "data_type", "5").get("not_read_count").getAsInt() == 0));
	}

	@Test
	public void aServiceRowOpensItsServiceAccount() {
		row("新政策发布").performClick();
		Intent opened = Screens.awaitNextIntent();
		assertEquals("ServingMessageAct", Screens.target(opened));
		Serving serving = opened.getParcelableExtra("serving");
		// The serving handed to the service screen takes its id from the record's data_id and its
		// name from the topic.
		assertEquals(55, serving.getId());
		assertEquals("教育局", serving.getName());
	}

	@Test
	public void longPressDeletesAServiceRowButNotANoticeRow() {
		// Dismisses the dialog setUp waited for, so the next check only sees whether a long press
		// opened one.
		Screens.clickDialog(android.content.DialogInterface.BUTTON_POSITIVE);
		row("明天放假").performLongClick();
		// Long-pressing the type 7 row opens no menu.
		assertFalse(Screens.dialog().isShowing());

		row("新政策发布").performLongClick();
		ListView choices = Screens.dialog().getListView();
		Screens.runFor(100);
		// The first choice deletes the row; it disappears locally while the other row stays, and
		// the record with data_id 55 goes from the server.
		choices.performItemClick(choices.getChildAt(0), 0, 0);
		assertTrue(Screens.waitFor(() -> !Screens.texts(main).contains("新政策发布")));
		assertTrue(Screens.texts(main).contains("明天放假"));
		assertTrue(Screens.waitFor(() -> server.store.find("messageRecords", "data_id", "55") == null));
	}

	@Test
	public void longPressDeletesAConversationHere() {
		// Services are started only in this test, so that a letter sent through the server reaches
		// the message centre.
		SignIn.startServices(server);
		// The letter goes from user 3001 to the signed-in user. The returned list id is the group
		// id the conversation has in the local store.
		int listId = MessageEndpoints.sendLetter(server, 3001, SignIn.USER_ID, "老师好");
		assertTrue(Screens.waitFor(() -> Screens.texts(main).contains("陈建国：老师好")));
		Screens.clickDialog(android.content.DialogInterface.BUTTON_POSITIVE);

		row("陈建国：老师好").performLongClick();
		ListView choices = Screens.dialog().getListView();
		Screens.runFor(100);
		choices.performItemClick(choices.getChildAt(0), 0, 0);
		assertTrue(Screens.waitFor(() -> !Screens.texts(main).contains("陈建国：老师好")));
		// Deleting also removes the conversation from the local store, not only from the list.
		assertNull(PLMsgGroupSqlHelper.getInstance(main).getPlMsgByGroupId(listId));
	}

	@Test
	public void aScannedWebAddressOpensInTheWebScreen() {
		// The scanned text is a web address built from the server's base address.
		String url = server.baseUrl() + "/static/credits.html";
		assertEquals("MediaWebAct", Screens.target(scan(url)));
	}

	@Test
	public void aScannedTextThatIsNoWebAddressOpensNothing() {
		// Text that is not a web address starts no screen, so scan returns null.
		assertNull(scan("T1001"));
	}

	@Test
	public void thePopupOpensTheAddressBookAndTheGroupChats() {
		popup("通讯录");
		assertEquals("TeacherAddressAct", Screens.target(Screens.awaitNextIntent()));
		popup("群聊");
		assertEquals("MyMessageFragmentAct", Screens.target(Screens.awaitNextIntent()));
	}

	/** Scans a QR code holding the text from the popup (the camera reads it); the screen the result opens, or null. */
	private Intent scan(String text) {
		popup("扫一扫");
		// Read from main's shadow so that this same intent can be answered later through
		// receiveResult.
		IntentForResult started = Shadows.shadowOf(main).getNextStartedActivityForResult();
		assertEquals("CaptureActivity", Screens.target(started.intent));
		assertEquals(started.intent, Screens.awaitNextIntent());
		// The capture activity is built directly, with the text to read added under the fragment's
		// QR-code key. Its result code and intent are then handed to main as if the camera had
		// returned.
		Activity camera = Robolectric.buildActivity(com.zbar.lib.CaptureActivity.class,
				new Intent(started.intent).putExtra(NewMessageFragment.INTENT_DATA_KEY_QRCODE, text)).setup().get();
		Shadows.shadowOf(main).receiveResult(started.intent, Shadows.shadowOf(camera).getResultCode(),
				Shadows.shadowOf(camera).getResultIntent());
		// Read from the application's shadow; null means the scan result opened no screen.
		Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Whatever opens carries the scanned text unchanged as its url extra.
		if (opened != null)
			assertEquals(text, opened.getStringExtra("url"));
		return opened;
	}

	private void popup(String item) {
		Screens.click(main, R.id.btn_pop_add);
		ListView list = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pop_window_list);
		// Lets the popup's list lay out before a row is clicked by its text.
		Screens.runFor(100);
		Screens.clickRow(list, item);
		// Choosing an item also closes the popup.
		assertFalse(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	/** The message-centre row showing the text. */
	private View row(String text) {
		// Only the rows currently laid out as children are searched, so a row scrolled out of view
		// is not found.
		for (int i = 0; i < rows.getChildCount(); i++)
			if (Screens.findText(rows.getChildAt(i), text) != null)
				return rows.getChildAt(i);
		// The failure message lists the main screen's contents, showing which rows were there.
		throw new AssertionError("no row " + text + " on " + Screens.describe(main));
	}

	private static JsonObject record(int dataType, int unread, String topic, String content, int dataId) {
		JsonObject r = new JsonObject();
		r.addProperty("uid", SignIn.USER_ID);
		r.addProperty("orgid", 103);
		r.addProperty("data_type", dataType);
		r.addProperty("not_read_count", unread);
		r.addProperty("topic", topic);
		r.addProperty("content", content);
		r.addProperty("ctime", 1700000100);
		r.addProperty("data_id", dataId);
		return r;
	}
}
