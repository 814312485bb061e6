/*
 * Signs in as a teacher with no class, which opens OrgApplyAct and not the main screen. applyTo
 * lets the list settle, clicks a row by class name and confirms the dialog. A class joined without
 * approval adds the teacher at once, stores the login and starts GuideAct. A class that needs
 * approval writes notices and keeps the screen open, and applying again is refused as pending.
 */
package cn.evvavia.ui.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ListView;

import cn.evvavia.R;
import cn.evvavia.Screens;
import cn.evvavia.local.data.UserSqlHelper;
import cn.evvavia.model.User;
import cn.evvavia.server.ReplacementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A teacher in no class joins one after the first login. */
@RunWith(RobolectricTestRunner.class)
public class OrgApplyActTest {

	private ReplacementServer server;
	private Activity apply;

	@Before
	public void start() {
		Screens.forgetLocalData();
		server = ReplacementServer.start();
		apply = Screens.start(Screens.logIn("13800000002", "123456"));
		assertTrue(apply instanceof OrgApplyAct);
		Screens.awaitNotWaiting(apply);
	}

	@After
	public void stop() {
		server.stop();
		Screens.forgetLocalData();
	}

	private void applyTo(String className) {
		// runFor(100) lets the list settle before its row is looked up by name.
		Screens.runFor(100);
		Screens.clickRow((ListView) apply.findViewById(R.id.lv_org), className);
		Screens.clickDialog(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void joiningAClassWithoutApprovalStoresTheLoginAndStarts() {
		assertEquals("您还没有加入班级，请先申请加入或创建班级", Screens.toast());
		// No login is stored yet, because it is written only once a class is joined.
		assertNull(UserSqlHelper.getInstance(apply).getLoginedUser());
		applyTo("二年级1班");

		assertEquals("GuideAct", Screens.target(Screens.awaitNextIntent()));
		assertTrue(apply.isFinishing());
		User stored = UserSqlHelper.getInstance(apply).getLoginedUser();
		assertEquals(1002, stored.getId());
		assertEquals(1, stored.getInited());
		assertEquals(103, stored.getOrganizations().get(0).getId());
		// The server's user row now holds exactly the joined class.
		assertEquals("[103]", server.store.row("users", 1002).get("orgs").toString());
	}

	@Test
	public void classNeedingApprovalWaitsForItsTeachers() {
		// The list is searched by part of the name first, then the row is clicked by its full
		// name.
		Screens.type(apply, R.id.edt_search_org, "一年级1");
		Screens.click(apply, R.id.tv_search_org);
		applyTo("一年级1班");

		assertTrue(Screens.waitFor(() -> "申请已提交，请等待班主任审核".equals(Screens.toast())));
		assertFalse(apply.isFinishing());
		// The application produced two notice rows with sender 1002.
		assertEquals(2, server.store.all("notices", "sender", "1002").size());

		applyTo("一年级1班");
		assertTrue(Screens.waitFor(() -> "已申请加入该班级，请等待审核".equals(Screens.toast())));
	}
}
