/*
 * Signs in as a teacher without a class, which lands on the apply screen, and opens CreateOrgAct
 * from its create button. The first test creates a class and checks the server row and the stored
 * login, and that both screens finish as GuideAct starts. The second test checks the form's own
 * checks and the server's refusal of a short name already in use. Local data is forgotten before
 * and after each test so no login carries over.
 */
package cn.evvavia.ui.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import cn.evvavia.R;
import cn.evvavia.Screens;
import cn.evvavia.local.data.UserSqlHelper;
import cn.evvavia.model.User;
import cn.evvavia.server.ReplacementServer;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A teacher in no class creates one after the first login. */
@RunWith(RobolectricTestRunner.class)
public class CreateOrgActTest {

	private ReplacementServer server;
	private Activity apply;
	private Activity create;

	@Before
	public void start() {
		Screens.forgetLocalData();
		server = ReplacementServer.start();
		apply = Screens.start(Screens.logIn("13800000002", "123456"));
		Screens.awaitNotWaiting(apply);
		Screens.click(apply, R.id.btn_apply_create_org);
		create = Screens.next();
		assertTrue(create instanceof CreateOrgAct);
	}

	@After
	public void stop() {
		server.stop();
		Screens.forgetLocalData();
	}

	private void create(String name, String shortName) {
		Screens.type(create, R.id.edt_org_name, name);
		Screens.type(create, R.id.edt_org_short_name, shortName);
		Screens.click(create, R.id.btn_create);
	}

	@Test
	public void createdClassHasTheTeacherAndTheAppStarts() {
		assertEquals("李华", ((TextView) create.findViewById(R.id.edt_name)).getText().toString());
		// ll_mark is clicked before submitting, and the created org then carries need_verify 1 on
		// the server.
		Screens.click(create, R.id.ll_mark);
		create("美术兴趣班", "美术班");

		assertEquals("GuideAct", Screens.target(Screens.awaitNextIntent()));
		assertTrue(create.isFinishing());
		// Both the create screen and the apply screen below it finish, so back does not return to
		// either.
		assertTrue(apply.isFinishing());
		JsonObject org = server.store.find("orgs", "short_name", "美术班");
		assertEquals(1, org.get("need_verify").getAsInt());
		User stored = UserSqlHelper.getInstance(create).getLoginedUser();
		// The locally stored login is marked inited, and its first organization is the new class's
		// server id.
		assertEquals(1, stored.getInited());
		assertEquals(org.get("id").getAsInt(), stored.getOrganizations().get(0).getId());
	}

	@Test
	public void namesAreNeededAndAClassNameInUseIsRefused() {
		create("", "美术班");
		assertEquals("请输入班级全称", Screens.toast());
		create("美术兴趣班", "");
		assertEquals("请输入班级简称", Screens.toast());
		// Neither empty name reached the server: OrgApi/create is absent from its calls.
		assertTrue(server.store.calls.indexOf("OrgApi/create") < 0);

		JsonObject taken = new JsonObject();
		taken.addProperty("short_name", "美术班");
		taken.addProperty("school_id", 0);
		// An org row with the same short name and school_id 0 makes the next create collide.
		server.store.insert("orgs", taken);
		create("美术兴趣班", "美术班");
		assertTrue(Screens.waitFor(() -> "班级名称已被占用".equals(Screens.toast())));
		assertFalse(create.isFinishing());
		// After the refusal, the teacher's orgs on the server remain an empty array.
		assertEquals("[]", server.store.row("users", 1002).get("orgs").toString());
	}
}
