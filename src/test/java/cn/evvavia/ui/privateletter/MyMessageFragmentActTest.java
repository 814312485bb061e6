/*
 * Drives a whole group-chat flow: the group list from the popup, the member picker, the letters
 * screen and the members screen. SignIn.openNext hands back each screen in the order the taps open
 * them. setUp signs in and starts the app's services against the server for every test. The server
 * store's letters and letterGroups tables show what was sent. AppLocalCache shows the per-group
 * notify flag after the switch is flipped.
 */
package cn.evvavia.ui.privateletter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import cn.evvavia.NewProcess;
import cn.evvavia.R;
import cn.evvavia.Screens;
import cn.evvavia.SignIn;
import cn.evvavia.local.AppLocalCache;
import cn.evvavia.server.ReplacementServer;
import cn.evvavia.ui.message.TeacherAddressActTest;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The group chats, a new one from the member picker, its members and notify switch. */
@RunWith(RobolectricTestRunner.class)
public class MyMessageFragmentActTest {

	private ReplacementServer server;
	private Activity main;

	@Before
	public void setUp() {
		NewProcess.start();
		server = ReplacementServer.start();
		main = SignIn.toMain();
		SignIn.startServices(server);
	}

	@After
	public void tearDown() {
		SignIn.close();
		server.stop();
	}

	@Test
	public void aNewGroupChatIsSentListedAndItsMembersShown() {
		Activity groups = TeacherAddressActTest.fromPopup(main, "群聊");
		// With no group yet, the empty-state view shows.
		assertEquals(View.VISIBLE, groups.findViewById(R.id.ll_nohavemessage).getVisibility());
		Screens.click(groups, R.id.btn_send_pl);
		Activity picker = SignIn.openNext();
		// The picker loads its members first; confirming before it has settled would test nothing.
		assertTrue(Screens.awaitNotWaiting(picker));
		Screens.click(picker, R.id.btn_confirm);
		// Confirming with nobody picked only toasts and leaves the picker open.
		assertEquals("请选择聊天成员", Screens.toast());

		ListView members = (ListView) picker.findViewById(R.id.lv_members);
		// Gives the member list time to lay out its rows before they are clicked by name.
		Screens.runFor(100);
		Screens.clickRow(members, "刘洋");
		Screens.clickRow(members, "孙小虎");
		Screens.click(picker, R.id.btn_confirm);
		Activity letters = SignIn.openNext();
		Screens.type(letters, R.id.edt_content, "下周家长会请准时参加");
		Screens.click(letters, R.id.btn_send);
		// The first letter creates the group on the server too, so one letters row means both were
		// sent.
		assertTrue(Screens.waitFor(() -> server.store.table("letters").size() == 1));
		JsonObject group = server.store.table("letterGroups").get(0).getAsJsonObject();
		assertEquals(2, group.get("type").getAsInt());
		JsonArray ids = group.getAsJsonArray("members");
		// Three ids: the two picked rows' 1005 and 2006, plus one more.
		assertEquals(3, ids.size());
		assertTrue(ids.toString(), ids.contains(new JsonPrimitive(1005)) && ids.contains(new JsonPrimitive(2006)));
		// The group list, still alive under the other screens, refreshes with the new letter and
		// hides its empty-state view.
		assertTrue(Screens.waitFor(() -> Screens.texts(groups).contains("下周家长会请准时参加")));
		assertEquals(View.GONE, groups.findViewById(R.id.ll_nohavemessage).getVisibility());

		Screens.click(letters, R.id.ll_show_members);
		Activity shown = SignIn.openNext();
		Screens.runFor(100);
		assertTrue(Screens.describe(shown), Screens.texts(shown).containsAll(List.of("二年级1班", "张明", "刘洋", "孙小虎")));
		View notify = shown.findViewById(R.id.sb_notify);
		assertEquals(View.VISIBLE, notify.getVisibility());
		notify.performClick();
		// The switch stores the choice locally, keyed by the group's server id, so after one click
		// notify is off for this group.
		assertFalse(AppLocalCache.getPlMessageIfNotify(group.get("id").getAsInt()));
	}

}
