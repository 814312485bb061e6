/*
 * Checks the system-notices screen, reached the way a user reaches it: through the notification
 * that a pushed application raises. setUp seeds two groups and three unread notices, with reltype
 * -1, 9 and 11. It signs in, starts the services and has the server push an organisation
 * application. Once the shadow NotificationManager holds the APPLY_NOTIFICATION_ID notification,
 * setUp delivers that notification's content intent to the main screen. It then expects
 * NotificationAct to list the seeded notices. Tests answer a notice with answer(), which taps its
 * row and picks a dialog item. They then check the screen with listed() and check the store's
 * group members, user orgs and isread flags.
 */
package cn.evvavia.ui.privateletter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.ListView;

import cn.allrun.model.NoticeItem;
import cn.evvavia.NewProcess;
import cn.evvavia.R;
import cn.evvavia.Screens;
import cn.evvavia.SignIn;
import cn.evvavia.server.MessageEndpoints;
import cn.evvavia.server.ReplacementServer;
import cn.evvavia.service.IMService;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The system notices, from the push of an application: a freshman, a group application, a group invitation. */
@RunWith(RobolectricTestRunner.class)
public class NotificationActTest {

	private ReplacementServer server;
	private Activity notices;

	@Before
	public void setUp() {
		NewProcess.start();
		server = ReplacementServer.start();
		server.store.insert("letterGroups", group(15301, "家长群", 1001, 3001));
		server.store.insert("letterGroups", group(15302, "教研组", 1003, 1004));
		server.store.insert("notices", notice(15201, 3003, "周伟", -1, 101, "周伟 申请加入 一年级1班"));
		server.store.insert("notices", notice(15202, 3003, "周伟", 9, 15301, "周伟 申请加入 家长群"));
		server.store.insert("notices", notice(15203, 1003, "王芳", 11, 15302, "王芳 邀请您加入 教研组"));
		Activity main = SignIn.toMain();
		SignIn.startServices(server);
		MessageEndpoints.pushOrg(server, SignIn.USER_ID, "周伟 申请加入 一年级1班");
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The push reaches the app through its services asynchronously, so the test polls for the
		// notification.
		assertTrue(Screens.waitFor(() -> Shadows.shadowOf(nm).getNotification(IMService.APPLY_NOTIFICATION_ID) != null));
		// The PendingIntent's saved intent is handed to the main screen as a tap on the
		// notification would hand it.
		SignIn.deliver(main, Shadows.shadowOf(Shadows.shadowOf(nm).getNotification(IMService.APPLY_NOTIFICATION_ID).contentIntent).getSavedIntent());
		notices = SignIn.openNext();
		assertEquals("NotificationAct", notices.getClass().getSimpleName());
		// Waits for the last seeded notice, so the list has loaded before any test runs.
		assertTrue(Screens.waitFor(() -> Screens.findText(notices, "王芳 邀请您加入 教研组") != null));
	}

	@After
	public void tearDown() {
		SignIn.close();
		server.stop();
	}

	@Test
	public void aFreshmanIsLetInAndTheNoticeLeaves() {
		// The first text on screen is the section header, not a notice.
		assertEquals("新成员申请", Screens.texts(notices).get(0));
		answer("周伟 申请加入 一年级1班", 0);
		assertTrue(Screens.waitFor(() -> !listed("周伟 申请加入 一年级1班")));
		// Agreeing adds org 101 to the applicant 3003's orgs and marks notice 15201 read.
		assertTrue(server.store.row("users", 3003).getAsJsonArray("orgs").contains(new JsonPrimitive(101)));
		assertEquals(1, server.store.row("notices", 15201).get("isread").getAsInt());
	}

	@Test
	public void aGroupApplicationIsAgreedAndAnInvitationRefused() {
		answer("周伟 申请加入 家长群", 0);
		assertTrue(Screens.waitFor(() -> !listed("周伟 申请加入 家长群")));
		// Agreeing to the group application adds the applicant 3003 to group 15301's members.
		assertTrue(server.store.row("letterGroups", 15301).getAsJsonArray("members").contains(new JsonPrimitive(3003)));

		answer("王芳 邀请您加入 教研组", 1);
		assertTrue(Screens.waitFor(() -> !listed("王芳 邀请您加入 教研组")));
		// Refusing leaves the signed-in user out of group 15302, yet the notice is still marked
		// read.
		assertFalse(server.store.row("letterGroups", 15302).getAsJsonArray("members").contains(new JsonPrimitive(SignIn.USER_ID)));
		assertEquals(1, server.store.row("notices", 15203).get("isread").getAsInt());
	}

	@Test
	public void anInvitationToAGroupNoLongerThereStaysInTheList() {
		// With group 15302 gone, agreeing makes the server answer with a not-found error.
		server.store.table("letterGroups").remove(server.store.row("letterGroups", 15302));
		answer("王芳 邀请您加入 教研组", 0);
		assertTrue(Screens.awaitNotWaiting(notices));
		assertTrue(listed("王芳 邀请您加入 教研组"));
		// The notice stays listed, and the error's message is shown as a toast.
		assertEquals("请求的内容不存在", Screens.toast());
	}

	/** Whether the list holds the notice with this title. */
	private boolean listed(String title) {
		ListView list = (ListView) notices.findViewById(R.id.lv_notification);
		// Walks the adapter, not the visible children, so rows scrolled off screen count too; the
		// instanceof check skips entries that are not notices, such as headers.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getItemAtPosition(i) instanceof NoticeItem && title.equals(((NoticeItem) list.getItemAtPosition(i)).getTitle()))
				return true;
		return false;
	}

	/** Taps the notice and picks agree (0) or refuse (1) in its dialog. */
	private void answer(String title, int which) {
		// Lets the list lay out first: only visible children are searched, so the title must be on
		// screen. Every child showing the title is clicked.
		Screens.runFor(100);
		ListView list = (ListView) notices.findViewById(R.id.lv_notification);
		for (int i = 0; i < list.getChildCount(); i++)
			if (Screens.findText(list.getChildAt(i), title) != null)
				list.getChildAt(i).performClick();
		// The dialog's items are indexed: 0 picks agree and 1 picks refuse.
		Shadows.shadowOf(Screens.dialog()).clickOnItem(which);
		Screens.waitFor(() -> true);
	}

	/**
	 * Builds a letterGroups row: type 2 in org 101, with the members in the order given. For
	 * example, group(15301, "家长群", 1001, 3001) gives members [1001, 3001].
	 */
	private static JsonObject group(int id, String title, int... members) {
		JsonArray ids = new JsonArray();
		for (int m : members)
			ids.add(m);
		JsonObject g = new JsonObject();
		g.addProperty("id", id);
		g.addProperty("type", 2);
		g.addProperty("org_id", 101);
		g.addProperty("title", title);
		g.add("members", ids);
		g.addProperty("mtime", 1709251200);
		return g;
	}

	/** A notice to the seed teacher, as the server stores it (SysNotice's fields). */
	private static JsonObject notice(int id, int sender, String senderName, int relType, int relevancy, String title) {
		JsonObject n = new JsonObject();
		n.addProperty("id", id);
		n.addProperty("orgid", 101);
		n.addProperty("company_name", "一年级1班");
		n.addProperty("sender", sender);
		n.addProperty("from_name", senderName);
		n.addProperty("from_face", "");
		n.addProperty("sendtime", 1709251200);
		n.addProperty("reltype", relType);
		n.addProperty("relevancy", relevancy);
		n.addProperty("title", title);
		// isread starts at 0, so each notice is unread until a test answers it; incepter makes it
		// the signed-in user's.
		n.addProperty("isread", 0);
		n.addProperty("incepter", SignIn.USER_ID);
		return n;
	}
}
