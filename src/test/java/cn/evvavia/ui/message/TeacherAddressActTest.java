/*
 * Tests the address book opened from the message centre's "+" popup. It also tests a letter
 * exchanged between two accounts that sign in one after the other on the same device. setUp only
 * resets the process and starts a ReplacementServer; each test signs in itself, and tearDown
 * closes the session and stops the server. The public static helpers fromPopup, addressBook,
 * inClass and row are also used by ServiceActTest. For that reason they take the activity or list
 * they act on instead of reading fields.
 */
package cn.evvavia.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import cn.evvavia.server.ReplacementServer;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The address book, and two members exchanging a letter through the server. */
@RunWith(RobolectricTestRunner.class)
public class TeacherAddressActTest {

	/**
	 * Phone and user id of the second account, used to sign in as the other member in the letter
	 * test.
	 */
	private static final String WANG = "13800000003";
	private static final int WANG_ID = 1003;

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

	@Test
	public void parentsAreListedCalledSearchedAndTheirProfileOpened() {
		Activity book = addressBook(SignIn.toMain());
		Screens.click(book, R.id.btn_parent);
		Screens.runFor(100);
		// The parent tab shows the letter heading S above the parent and the child it belongs to.
		// On failure, describe prints the screen's contents.
		assertTrue(Screens.describe(book), Screens.texts(book).containsAll(List.of("S", "孙梅", "孙小虎的家长")));
		// A member shown in the default list is absent from the parent tab.
		assertFalse(Screens.texts(book).contains("刘洋"));
		ListView list = (ListView) book.findViewById(R.id.lv_member_list);

		row(list, "孙梅").findViewById(R.id.iv_phone).performClick();
		// The phone icon opens the dialer with the parent's number rather than placing a call.
		Intent dial = Shadows.shadowOf(book).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000006", dial.getDataString());

		row(list, "孙梅").findViewById(R.id.iv_avatar).performClick();
		Intent profile = Screens.awaitNextIntent();
		assertEquals("UserDetailInfoAct", Screens.target(profile));
		// The avatar opens the member's profile with their user id as an extra.
		assertEquals(3006, profile.getIntExtra("key_user_id", 0));

		// A two-letter key keeps one member and drops the parent shown before.
		Screens.type(book, R.id.edt_search_member_key, "zj");
		Screens.runFor(100);
		assertTrue(Screens.texts(book).contains("郑军"));
		assertFalse(Screens.texts(book).contains("孙梅"));
	}

	@Test
	public void aClassTheUserLeftIsRefusedByTheServer() {
		Activity book = addressBook(SignIn.toMain());
		// Dropping org 101 from the user's orgs on the server, after the book has loaded, makes
		// the server refuse the class the test then picks.
		server.store.row("users", SignIn.USER_ID).getAsJsonArray("orgs").remove(new JsonPrimitive(101));
		inClass(book, "一年级1班");
		// The server's refusal is shown as a toast.
		assertEquals("没有操作权限", Screens.toast());
	}

	@Test
	public void twoMembersExchangeALetterThroughTheServer() {
		// 王芳 has used the app on this phone before: the server's pushes to her wait for her.
		SignIn.toMain(WANG, WANG_ID);
		SignIn.startServices(server);
		SignIn.close();

		Activity main = SignIn.toMain();
		// Services are started for each account that signs in, so that the server's pushes reach
		// its message centre.
		SignIn.startServices(server);
		Activity book = addressBook(main);
		assertTrue(Screens.texts(book).contains("刘洋"));
		inClass(book, "一年级1班");
		row((ListView) book.findViewById(R.id.lv_member_list), "王芳").findViewById(R.id.ll_member_module).performClick();
		Activity letters = SignIn.openNext();
		Screens.type(letters, R.id.edt_content, "王老师，明天的公开课几点开始？");
		Screens.click(letters, R.id.btn_send);
		// Exactly one letter row is on the server once the send is done.
		assertTrue(Screens.waitFor(() -> server.store.table("letters").size() == 1));
		// The sender's own message centre shows the letter with a "me" prefix.
		assertTrue(Screens.waitFor(() -> Screens.texts(main).contains("我：王老师，明天的公开课几点开始？")));
		SignIn.close();

		Activity hers = SignIn.toMain(WANG, WANG_ID);
		SignIn.startServices(server);
		// The receiving account sees the letter prefixed by the sender's name.
		assertTrue(Screens.describe(hers), Screens.waitFor(() -> Screens.texts(hers).contains("张明：王老师，明天的公开课几点开始？")));
		row((ListView) hers.findViewById(R.id.lv_new_message), "张明：王老师，明天的公开课几点开始？").performClick();
		Activity reply = SignIn.openNext();
		assertEquals("张明", title(reply));
		assertTrue(Screens.waitFor(() -> Screens.texts(reply).contains("王老师，明天的公开课几点开始？")));
		Screens.type(reply, R.id.edt_content, "上午九点");
		Screens.click(reply, R.id.btn_send);
		assertTrue(Screens.waitFor(() -> server.store.table("letters").size() == 2));
		// The reply is the second letter row. It comes from the second account and shares the
		// first letter's list_id, so both letters belong to one conversation.
		JsonObject sent = server.store.table("letters").get(1).getAsJsonObject();
		assertEquals(WANG_ID, sent.get("from_uid").getAsInt());
		assertEquals(server.store.table("letters").get(0).getAsJsonObject().get("list_id"), sent.get("list_id"));
		SignIn.close();

		Activity mine = SignIn.toMain();
		SignIn.startServices(server);
		assertTrue(Screens.waitFor(() -> Screens.texts(mine).contains("王芳：上午九点")));
		// Each one's conversation is titled with the other one, the one who wrote first too.
		View answered = row((ListView) mine.findViewById(R.id.lv_new_message), "王芳：上午九点");
		assertEquals("王芳", ((TextView) answered.findViewById(R.id.tv_msg_name)).getText().toString());
		answered.performClick();
		assertEquals("王芳", title(SignIn.openNext()));
	}

	private static String title(Activity letters) {
		return ((TextView) letters.findViewById(R.id.tv_header_center_text)).getText().toString();
	}

	/** The screen an item of the message centre's "+" popup opens. */
	public static Activity fromPopup(Activity main, String item) {
		Screens.click(main, R.id.btn_pop_add);
		ListView list = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pop_window_list);
		// Lets the popup's list lay out before its row is clicked by text.
		Screens.runFor(100);
		Screens.clickRow(list, item);
		Activity opened = SignIn.openNext();
		// Runs on again briefly so the opened screen has handled its start before it is returned.
		Screens.runFor(100);
		return opened;
	}

	/** The address book, from the message centre's "+" popup. */
	public static Activity addressBook(Activity main) {
		Activity book = fromPopup(main, "通讯录");
		// The assertion fails if the book stays waiting instead of finishing its load.
		assertTrue(Screens.awaitNotWaiting(book));
		Screens.runFor(100);
		return book;
	}

	/** Picks the class in the header's popup; its address book comes from the server. */
	public static void inClass(Activity book, String name) {
		// Tapping the header title opens the popup list of classes.
		Screens.click(book, R.id.tv_header_center);
		ListView list = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_org_list);
		Screens.runFor(100);
		Screens.clickRow(list, name);
		assertTrue(Screens.awaitNotWaiting(book));
		Screens.runFor(100);
	}

	/** The list's row showing the text. */
	public static View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (Screens.findText(list.getChildAt(i), text) != null)
				return list.getChildAt(i);
		// The list's context is cast to its Activity so that describe can print that screen when
		// the row is missing.
		throw new AssertionError("no row " + text + " on " + Screens.describe((Activity) list.getContext()));
	}
}
