/*
 * Tests the jobs the screens hand to BackgroundJobService. Each test signs in and starts the app's
 * services as the system would, and reads the notification bar through its shadow. Letters are
 * sent by opening a parent's conversation from its row and replying. The server's letters table
 * shows what arrived, and each bubble's progress and failure marks show what the screen reports.
 * The server is made to refuse by removing the teacher from the conversation's members or by
 * clearing the session tokens. The tests check that a failed letter can be sent again and a failed
 * post is reported in the notification bar.
 */
package cn.evvavia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.evvavia.NewProcess;
import cn.evvavia.R;
import cn.evvavia.Screens;
import cn.evvavia.SignIn;
import cn.evvavia.server.MessageEndpoints;
import cn.evvavia.server.ReplacementServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;

/** The background jobs the screens hand BackgroundJobService: letters and posts, run in order, their outcome reported. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobServiceTest {

	/** The id BackgroundJobService shows its job status under. */
	private static final int BG_JOB_NOTIFICATION_ID = 8798396;

	private ReplacementServer server;
	private Activity main;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() {
		NewProcess.start();
		server = ReplacementServer.start();
		main = SignIn.toMain();
		SignIn.startServices(server);
		notifications = Shadows.shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@After
	public void tearDown() {
		SignIn.close();
		server.stop();
	}

	@Test
	public void repliesAreSentInTheOrderWrittenAndMarkedSent() {
		Activity letters = openConversationWithAParent();
		reply(letters, "家长您好");
		reply(letters, "明天见");

		// Three letters are expected: the parent's opening one plus both replies, in the order
		// typed.
		assertTrue(Screens.waitFor(() -> contents().size() == 3));
		assertEquals(List.of("老师好", "家长您好", "明天见"), contents());
		// The last reply's spinner turning invisible marks its send as finished, and the first
		// reply must then show no failure mark.
		assertTrue(Screens.waitFor(() -> bubble(letters, "明天见").findViewById(R.id.prg_sending_pl).getVisibility() == View.INVISIBLE));
		assertEquals(View.INVISIBLE, bubble(letters, "家长您好").findViewById(R.id.iv_send_failuer).getVisibility());
		// The message centre row shows the teacher's latest letter, prefixed with 我：.
		assertTrue(Screens.waitFor(() -> Screens.texts(main).contains("我：明天见")));
	}

	@Test
	public void aRefusedReplyIsMarkedFailedAndCanBeSentAgain() {
		Activity letters = openConversationWithAParent();
		// The last member of the first conversation is removed and kept as me, so the reply is
		// refused; it is added back before the resend.
		JsonArray members = server.store.table("letterGroups").get(0).getAsJsonObject().getAsJsonArray("members");
		JsonElement me = members.remove(members.size() - 1);
		reply(letters, "家长您好");
		assertTrue(Screens.waitFor(() -> bubble(letters, "家长您好").findViewById(R.id.iv_send_failuer).getVisibility() == View.VISIBLE));
		assertEquals(1, contents().size());
		// A refused letter is reported only on its bubble: the server holds just the parent's
		// letter, and no job notification appears.
		assertNull(notifications.getNotification(BG_JOB_NOTIFICATION_ID));

		members.add(me);
		// Tapping the failure mark asks for confirmation, and the positive button resends, giving
		// the server its second letter.
		bubble(letters, "家长您好").findViewById(R.id.iv_send_failuer).performClick();
		Screens.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(Screens.waitFor(() -> contents().size() == 2));
		assertTrue(Screens.waitFor(() -> bubble(letters, "家长您好").findViewById(R.id.iv_send_failuer).getVisibility() == View.INVISIBLE));
	}

	@Test
	public void aRefusedPostIsReportedInTheNotificationBar() {
		Screens.click(main, R.id.fl_tab_homework);
		Screens.click(main, R.id.btn_create);
		Activity create = SignIn.openNext();
		Screens.type(create, R.id.edt_weibo_content, "今天的作业：背诵课文");
		// With the session tokens cleared, the post's server call fails.
		server.store.sessionTokens.clear();
		Screens.click(create, R.id.btn_send);

		assertTrue(Screens.waitFor(() -> notifications.getNotification(BG_JOB_NOTIFICATION_ID) != null));
		assertEquals("发送失败", String.valueOf(notifications.getNotification(BG_JOB_NOTIFICATION_ID).extras
				.getCharSequence(Notification.EXTRA_TEXT)));
		// After the failure the waiting view goes away and the typed text is still on the create
		// screen.
		assertTrue(Screens.waitFor(() -> create.findViewById(R.id.waiting_view).getVisibility() != View.VISIBLE));
		assertTrue(Screens.texts(create).contains("今天的作业：背诵课文"));
	}

	/** A parent writes; the teacher opens the conversation from its row in the message centre. */
	private Activity openConversationWithAParent() {
		// The letter from parent 3001 shows in the message centre as the row 陈建国：老师好, and that row
		// is clicked to open the conversation.
		MessageEndpoints.sendLetter(server, 3001, SignIn.USER_ID, "老师好");
		assertTrue(Screens.waitFor(() -> Screens.texts(main).contains("陈建国：老师好")));
		ListView rows = (ListView) main.findViewById(R.id.lv_new_message);
		// Each visible row holding the text is clicked, and openNext then opens the screen that
		// the click starts.
		for (int i = 0; i < rows.getChildCount(); i++)
			if (Screens.findText(rows.getChildAt(i), "陈建国：老师好") != null)
				rows.getChildAt(i).performClick();
		return SignIn.openNext();
	}

	private static void reply(Activity letters, String text) {
		Screens.type(letters, R.id.edt_content, text);
		Screens.click(letters, R.id.btn_send);
	}

	/** The texts of the letters the server holds, oldest first. */
	private List<String> contents() {
		List<String> out = new ArrayList<String>();
		for (JsonElement e : server.store.table("letters"))
			out.add(e.getAsJsonObject().get("content").getAsString());
		return out;
	}

	/** The bubble of the conversation showing the text. */
	private static View bubble(Activity letters, String text) {
		ViewGroup list = (ViewGroup) letters.findViewById(R.id.ll_container);
		// Searching from the bottom returns the newest bubble with the text when that text appears
		// more than once.
		for (int i = list.getChildCount() - 1; i >= 0; i--)
			if (Screens.findText(list.getChildAt(i), text) != null)
				return list.getChildAt(i);
		throw new AssertionError("no bubble " + text + " on " + Screens.describe(letters));
	}
}
