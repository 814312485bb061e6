/*
 * Covers the service-account screens. setUp signs in, opens the address book from the message
 * centre, taps its first row to reach the user's services list, and waits until a followed service
 * shows. From there tests open a service's messages, the more-services list, a service's detail
 * page and the search. They check follows and sent messages in the ReplacementServer's store. The
 * more, follows and row helpers all work on the services screen and server set up here; row reuses
 * TeacherAddressActTest.row.
 */
package cn.evvavia.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import cn.evvavia.NewProcess;
import cn.evvavia.R;
import cn.evvavia.Screens;
import cn.evvavia.SignIn;
import cn.evvavia.server.ReplacementServer;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Service accounts: the user's list, search, more services, subscribing, a service's messages. */
@RunWith(RobolectricTestRunner.class)
public class ServiceActTest {

	private ReplacementServer server;
	private Activity services;

	@Before
	public void setUp() {
		NewProcess.start();
		server = ReplacementServer.start();
		Activity book = TeacherAddressActTest.addressBook(SignIn.toMain());
		((ListView) book.findViewById(R.id.lv_member_list)).getChildAt(0).performClick();
		services = SignIn.openNext();
		assertTrue(Screens.waitFor(() -> Screens.texts(services).contains("教育局")));
	}

	@After
	public void tearDown() {
		SignIn.close();
		server.stop();
	}

	@Test
	public void aSubscribedServiceShowsItsMessagesAndTakesOne() {
		// A service the user does not follow is absent from the list at the start.
		assertFalse(Screens.texts(services).contains("校医室"));
		row(services, R.id.mlv_serving, "教育局").performClick();
		Activity messages = SignIn.openNext();
		assertTrue(Screens.waitFor(() -> Screens.texts(messages).contains("新学期安全教育周将于下周一开始。")));

		Screens.click(messages, R.id.btn_send);
		// Sending empty text only raises a toast.
		assertEquals("请输入内容", Screens.toast());
		Screens.type(messages, R.id.edt_content, "请问安全教育周需要家长参加吗？");
		Screens.click(messages, R.id.btn_send);
		// The sent text shows together with the sender's name.
		assertTrue(Screens.waitFor(() -> Screens.texts(messages).contains("请问安全教育周需要家长参加吗？")
				&& Screens.texts(messages).contains("张明")));
		// The input is cleared after a successful send.
		assertEquals("", ((android.widget.TextView) messages.findViewById(R.id.edt_content)).getText().toString());
		JsonObject sent = server.store.find("servingMessages", "content", "请问安全教育周需要家长参加吗？");
		assertEquals(SignIn.USER_ID, sent.get("uid").getAsInt());
		// The message is stored for the signed-in user against service 16001, the one opened here.
		assertEquals(16001, sent.get("service_id").getAsInt());
	}

	@Test
	public void moreServicesSubscribeAndTheListIsSearched() {
		Activity more = more();
		// The follow button is found by its label inside the row. After the server records the
		// follow, the same row's button reads unfollow.
		Screens.findText(row(more, R.id.lv_serving, "市图书馆"), "关注").performClick();
		assertTrue(Screens.waitFor(() -> follows(16003)));
		assertTrue(Screens.waitFor(() -> Screens.findText(row(more, R.id.lv_serving, "市图书馆"), "取消关注") != null));

		// The services screen is handed an OK result as if the more-services screen had returned;
		// its list then shows the new follow next to the old one.
		Shadows.shadowOf(services).receiveResult(new Intent(services, cn.evvavia.ui.find.tab.FindTabMoreService.class), Activity.RESULT_OK, null);
		assertTrue(Screens.waitFor(() -> Screens.texts(services).contains("市图书馆") && Screens.texts(services).contains("教育局")));
		Screens.type(services, R.id.edt_search, "图书");
		Screens.click(services, R.id.tv_search);
		// The search keeps the service whose name matches the typed text and drops the other one.
		assertTrue(Screens.waitFor(() -> !Screens.texts(services).contains("教育局")));
		assertTrue(Screens.texts(services).contains("市图书馆"));
	}

	@Test
	public void anUnsubscribedServiceIsSubscribedFromItsDetailAndAnotherLeft() {
		Activity more = more();
		// Unfollowing 16001 from the more list removes that follow row from the server.
		Screens.findText(row(more, R.id.lv_serving, "教育局"), "取消关注").performClick();
		assertTrue(Screens.waitFor(() -> !follows(16001)));

		row(more, R.id.lv_serving, "校医室").performClick();
		Activity detail = SignIn.openNext();
		assertEquals("校医室", ((android.widget.TextView) detail.findViewById(R.id.tv_serving_detail_name)).getText().toString());
		// Subscribing from the detail page goes straight to the service's message screen, titled
		// with its name.
		Screens.click(detail, R.id.btn_subscribe);
		Activity messages = SignIn.openNext();
		assertEquals("校医室", ((android.widget.TextView) messages.findViewById(R.id.tv_header_center_text)).getText().toString());
		// The follow is already stored by the time the message screen opens, so no wait is needed.
		assertTrue(follows(16002));
	}

	@Test
	public void aServiceThatIsGoneReportsTheServersMessage() {
		row(services, R.id.mlv_serving, "教育局").performClick();
		Activity messages = SignIn.openNext();
		Screens.awaitNotWaiting(messages);
		// Removing the service row after its screen has loaded makes the next send fail on the
		// server.
		server.store.table("servings").remove(server.store.row("servings", 16001));
		Screens.type(messages, R.id.edt_content, "您好");
		Screens.click(messages, R.id.btn_send);
		// The toast shows the error text from the server.
		assertTrue(Screens.waitFor(() -> "请求的内容不存在".equals(Screens.toast())));
		// A send to a missing service stores nothing.
		assertNull(server.store.find("servingMessages", "content", "您好"));
	}

	private Activity more() {
		Screens.click(services, R.id.btn_more_service);
		Activity more = SignIn.openNext();
		// Waits for a service the user does not follow, which only this list shows, as the sign
		// that it has loaded.
		assertTrue(Screens.waitFor(() -> Screens.texts(more).contains("校医室")));
		return more;
	}

	private boolean follows(int servingId) {
		// Scans every follow row of the signed-in user; the uid is matched as a string.
		for (JsonObject f : server.store.all("servingFollows", "uid", String.valueOf(SignIn.USER_ID)))
			if (f.get("service_id").getAsInt() == servingId)
				return true;
		return false;
	}

	private static android.view.View row(Activity a, int list, String text) {
		// Lets the list lay out its rows before they are searched by text.
		Screens.runFor(100);
		return TeacherAddressActTest.row((ListView) a.findViewById(list), text);
	}
}
