/*
 * Reaches RegisterActNew by pressing next with an empty code on InputCodeAct. chooseSchool then
 * picks a school through the province, city, district and school screens. The first test requests
 * a code, which the screen fills in itself, registers, and logs in from the login screen filled
 * with the returned password. The second checks that each local check fires before any server
 * call. The third shows the server's three refusals, each in a dialog. registerAndReadPrompt waits
 * for a dialog whose message starts with the register prefix and returns that message.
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

/** Registering a teacher with a new class of a chosen school. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActNewTest {

	private ReplacementServer server;
	private Activity login;
	private Activity register;

	@Before
	public void start() {
		Screens.forgetLocalData();
		server = ReplacementServer.start();
		login = Screens.typeLogin("", "");
		Screens.click(login, R.id.tv_regist);
		Activity input = Screens.next();
		Screens.awaitNotWaiting(input);
		// With the code field left empty, next routes to this register screen.
		Screens.click(input, R.id.btn_next);
		register = Screens.next();
		assertTrue(register instanceof RegisterActNew);
	}

	@After
	public void stop() {
		server.stop();
		Screens.forgetLocalData();
	}

	private void chooseSchool() {
		Screens.click(register, R.id.editTextSchool);
		Activity provinces = Screens.next();
		// The first three clicks drill down on one screen, and only the district choice opens the
		// separate school list.
		Screens.clickText(provinces, "新疆维吾尔自治区");
		Screens.clickText(provinces, "乌鲁木齐市");
		Screens.clickText(provinces, "天山区");
		Activity schools = Screens.next();
		Screens.awaitNotWaiting(schools);
		Screens.clickText(schools, "乌鲁木齐市第一实验小学");
	}

	private void fill(String className, String name, String phone) {
		Screens.type(register, R.id.editTextClass, className);
		Screens.type(register, R.id.editTextTeacherName, name);
		Screens.type(register, R.id.editTextCellNum, phone);
	}

	private String text(int id) {
		return ((TextView) register.findViewById(id)).getText().toString();
	}

	private String registerAndReadPrompt() {
		Screens.click(register, R.id.buttonRegister);
		// Success and failure both come back as a dialog starting with the register prefix, so
		// this one helper serves every outcome.
		Screens.waitFor(() -> Screens.dialog() != null && Screens.dialog().isShowing() && Screens.dialogMessage().startsWith("注册"));
		return Screens.dialogMessage();
	}

	@Test
	public void newTeacherRegistersAndLogsInWithTheGivenPassword() {
		// Registration chooses from its own school list, not the login's.
		server.store.staticFiles.remove("schools.txt");
		chooseSchool();
		// The field joins city, district and school with hyphens and leaves out the province.
		assertEquals("乌鲁木齐市-天山区-乌鲁木齐市第一实验小学", text(R.id.editTextSchool));
		fill("三年级2班", "赵老师", "13600000001");
		Screens.click(register, R.id.buttonSendNum);
		// The screen fills the six-digit code itself, and it must match the server's code for that
		// phone.
		assertTrue(Screens.waitFor(() -> text(R.id.editTextRegisterNum).length() == 6));
		assertEquals(server.store.verifyCodes.get("13600000001"), text(R.id.editTextRegisterNum));

		// The password in the prompt is set by the server, and the test later logs in with it.
		assertEquals("注册成功，登录密码为“888888”，可直接登录。", registerAndReadPrompt());
		Screens.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(register.isFinishing());
		JsonObject org = server.store.find("orgs", "short_name", "三年级2班");
		// The new class belongs to the chosen school, id 100 in the server's store.
		assertEquals(100, org.get("school_id").getAsInt());
		assertEquals("赵老师", server.store.find("users", "mobile", "13600000001").get("user_name").getAsString());

		// Once the dialog is confirmed, the login screen holds the new account and its password.
		assertEquals("13600000001", ((TextView) login.findViewById(R.id.edt_account)).getText().toString());
		assertEquals("888888", ((TextView) login.findViewById(R.id.edt_password)).getText().toString());
		Screens.click(login, R.id.btn_login);
		assertEquals("GuideAct", Screens.target(Screens.awaitNextIntent()));
	}

	@Test
	public void emptyFieldsAreRefusedBeforeAnyCall() {
		Screens.click(register, R.id.buttonRegister);
		assertEquals("请选择学校！", Screens.toast());
		chooseSchool();
		Screens.click(register, R.id.buttonRegister);
		assertEquals("请输入班级！", Screens.toast());
		fill("三年级2班", "", "");
		Screens.click(register, R.id.buttonRegister);
		assertEquals("姓名不能为空！", Screens.toast());
		fill("三年级2班", "赵老师", "");
		Screens.click(register, R.id.buttonSendNum);
		assertEquals("请填写电话号！", Screens.toast());
		fill("三年级2班", "赵老师", "12345");
		Screens.click(register, R.id.buttonSendNum);
		// A five-digit number is refused as an invalid account before any request is sent.
		assertEquals("账号无效", Screens.toast());
		fill("三年级2班", "赵老师", "13600000001");
		Screens.click(register, R.id.buttonRegister);
		assertEquals("请填写验证码！", Screens.toast());
		// Every message came from the screen's own checks: the server saw no call.
		assertTrue(server.store.calls.isEmpty());
	}

	@Test
	public void failuresTheServerReportsAreShown() {
		chooseSchool();
		// This phone already has an account in the store, so the server refuses it.
		fill("三年级2班", "赵老师", "13800000001");
		Screens.type(register, R.id.editTextRegisterNum, "000000");
		assertEquals("注册失败，该手机号已被注册。", registerAndReadPrompt());
		Screens.clickDialog(DialogInterface.BUTTON_POSITIVE);

		fill("三年级2班", "赵老师", "13600000001");
		// The server's code for the new phone is set to 123123, while the field still holds
		// 000000, so this attempt fails on the code.
		server.store.verifyCodes.put("13600000001", "123123");
		assertEquals("注册失败，验证码有误。", registerAndReadPrompt());
		Screens.clickDialog(DialogInterface.BUTTON_POSITIVE);

		fill("一年级1班", "赵老师", "13600000001");
		// Now the code matches, but the class name is already used in the store.
		Screens.type(register, R.id.editTextRegisterNum, "123123");
		assertEquals("注册失败，班级名称被使用。", registerAndReadPrompt());
		Screens.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertFalse(register.isFinishing());
		// None of the three refusals created a user for the new phone.
		assertNull(server.store.find("users", "mobile", "13600000001"));
	}
}
