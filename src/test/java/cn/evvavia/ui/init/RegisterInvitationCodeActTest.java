/*
 * Covers registration with another user's invitation code. start inserts an invite row with code
 * 154321, uid 1003 and org 101. It walks from login through code entry to
 * RegisterInvitationCodeAct, then picks a school through the province, city, district and school
 * screens. The register helper fills in name, pen name and phone, copies the server's verification
 * code, submits, and returns the result dialog's message after pressing its positive button. One
 * test expects success, membership of org 101 and a working login; the other expects a refusal
 * that leaves no user behind.
 */
package cn.evvavia.ui.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import cn.evvavia.R;
import cn.evvavia.Screens;
import cn.evvavia.server.ReplacementServer;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Registering a teacher with another teacher's invitation code. */
@RunWith(RobolectricTestRunner.class)
public class RegisterInvitationCodeActTest {

	private ReplacementServer server;
	private Activity login;
	private Activity register;

	@Before
	public void start() {
		Screens.forgetLocalData();
		server = ReplacementServer.start();
		JsonObject invite = new JsonObject();
		invite.addProperty("code", "154321");
		invite.addProperty("uid", 1003);
		invite.addProperty("orgid", 101);
		// The code typed below matches this row, and the test expects that code to open the
		// invitation registration screen.
		server.store.insert("invites", invite);

		login = Screens.typeLogin("", "");
		Screens.click(login, R.id.tv_regist);
		Activity input = Screens.next();
		Screens.awaitNotWaiting(input);
		Screens.type(input, R.id.editTextCode, "154321");
		Screens.click(input, R.id.btn_next);
		register = Screens.start(Screens.awaitNextIntent());
		assertTrue(register instanceof RegisterInvitationCodeAct);

		Screens.click(register, R.id.editTextSchool);
		Activity provinces = Screens.next();
		Screens.clickText(provinces, "新疆维吾尔自治区");
		Screens.clickText(provinces, "乌鲁木齐市");
		Screens.clickText(provinces, "天山区");
		Activity schools = Screens.next();
		Screens.awaitNotWaiting(schools);
		// The school is chosen through a chain of screens; the form then shows city, district and
		// school joined by hyphens.
		Screens.clickText(schools, "乌鲁木齐市第一实验小学");
	}

	@After
	public void stop() {
		server.stop();
		Screens.forgetLocalData();
	}

	/**
	 * Only the pen name differs between the tests. Name and phone are fixed, so a failed run must
	 * leave no user with this phone.
	 */
	private String register(String penName) {
		Screens.type(register, R.id.editTextName, "孙老师");
		Screens.type(register, R.id.editTextNickName, penName);
		Screens.type(register, R.id.editTextCellNum, "13600000003");
		Screens.click(register, R.id.buttonSendNum);
		assertTrue(Screens.waitFor(() -> server.store.verifyCodes.containsKey("13600000003")));
		Screens.type(register, R.id.editTextRegisterNum, server.store.verifyCodes.get("13600000003"));
		Screens.click(register, R.id.buttonRegister);
		// The wait matches the prefix that the success and the refusal messages share, so it
		// catches either outcome; callers compare the full text.
		assertTrue(Screens.waitFor(() -> Screens.dialog().isShowing() && Screens.dialogMessage().startsWith("注册")));
		String message = Screens.dialogMessage();
		Screens.clickDialog(DialogInterface.BUTTON_POSITIVE);
		return message;
	}

	@Test
	public void invitedTeacherJoinsTheInvitingClassAndLogsIn() {
		assertEquals("乌鲁木齐市-天山区-乌鲁木齐市第一实验小学",
				((TextView) register.findViewById(R.id.editTextSchool)).getText().toString());
		assertEquals("注册成功，登录密码为“888888”，可直接登录。", register("孙老师"));

		JsonObject user = server.store.find("users", "mobile", "13600000003");
		// The new user joins only the org named in the invite row.
		assertEquals("[101]", user.get("orgs").toString());
		assertEquals("孙老师", user.get("pen_name").getAsString());
		// After success the login screen is back with the new phone already in its account field.
		assertEquals("13600000003", ((TextView) login.findViewById(R.id.edt_account)).getText().toString());
		Screens.click(login, R.id.btn_login);
		assertEquals("GuideAct", Screens.target(Screens.awaitNextIntent()));
	}

	@Test
	public void penNameInUseIsRefused() {
		// The signed-in teacher used by the other test classes already holds this pen name on the
		// server, so registration is refused.
		assertEquals("注册失败，笔名已被使用。", register("明老师"));
		// A refusal keeps the form open for another try.
		assertFalse(register.isFinishing());
		assertNull(server.store.find("users", "mobile", "13600000003"));
	}
}
