/*
 * Drives school-code registration end to end against a ReplacementServer. start clears local data
 * and starts the server. It then goes from the login screen to the code entry screen, types a code
 * and checks that RegisterBySchoolCodeAct opens. The single test fills in classes, sex, name and
 * phone, copies the verification code the server recorded, and registers. It then checks the
 * stored user on the server and logs in from the same login activity that start opened. stop has
 * to run after each test so that no server or cached data carries into the next one.
 */
package cn.evvavia.ui.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import cn.evvavia.R;
import cn.evvavia.Screens;
import cn.evvavia.server.ReplacementServer;
import cn.evvavia.ui.login.view.WheelView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Registering a teacher of existing classes with a school code. */
@RunWith(RobolectricTestRunner.class)
public class RegisterBySchoolCodeActTest {

	/**
	 * Started fresh for each test. Its store supplies the verification code sent for a number and
	 * the created user row.
	 */
	private ReplacementServer server;
	/**
	 * Kept after registering moves on, because the test later reads the account field of this same
	 * screen and logs in from it.
	 */
	private Activity login;
	private Activity register;

	@Before
	public void start() {
		// Cleared here and again in stop, so no stored login or cache from another test can change
		// which screens open.
		Screens.forgetLocalData();
		server = ReplacementServer.start();
		login = Screens.typeLogin("", "");
		Screens.click(login, R.id.tv_regist);
		Activity input = Screens.next();
		Screens.awaitNotWaiting(input);
		Screens.type(input, R.id.editTextCode, "010100");
		Screens.click(input, R.id.btn_next);
		register = Screens.next();
		// The code typed above decides which registration screen follows; this checks it is the
		// school-code one.
		assertTrue(register instanceof RegisterBySchoolCodeAct);
		Screens.awaitNotWaiting(register);
	}

	@After
	public void stop() {
		server.stop();
		Screens.forgetLocalData();
	}

	private String text(int id) {
		return ((TextView) register.findViewById(id)).getText().toString();
	}

	@Test
	public void teacherOfTwoClassesRegistersAndLogsIn() {
		assertEquals("乌鲁木齐市第一实验小学", text(R.id.editTextSchool));
		Screens.click(register, R.id.editTextClass);
		AlertDialog classes = Screens.dialog();
		// Lets the dialog lay out its list rows before they are found and clicked by their text.
		Screens.runFor(100);
		Screens.clickRow(classes.getListView(), "一年级2班");
		Screens.clickRow(classes.getListView(), "二年级1班");
		Screens.clickDialog(DialogInterface.BUTTON_NEGATIVE);
		// The two picked classes are shown joined by a semicolon, in the order they were picked.
		assertEquals("一年级2班;二年级1班", text(R.id.editTextClass));

		Screens.click(register, R.id.editTextSex);
		Dialog sex = Screens.plainDialog();
		WheelView wheel = (WheelView) sex.findViewById(R.id.selectView);
		// Dragging the wheel up 50 pixels moves it one item, from 0 to 1. The form then shows that
		// item's label and the server stores sex 1.
		Screens.drag(wheel, 0, -50);
		assertEquals(1, wheel.getCurrentItem());
		sex.findViewById(R.id.buttonOk).performClick();
		assertEquals("男", text(R.id.editTextSex));

		Screens.type(register, R.id.editTextTeacherName, "钱老师");
		Screens.type(register, R.id.editTextCellNum, "13600000002");
		Screens.click(register, R.id.buttonSendNum);
		// The code is never typed from a known value: the test waits until the server has recorded
		// one for this number and copies it.
		assertTrue(Screens.waitFor(() -> server.store.verifyCodes.containsKey("13600000002")));
		Screens.type(register, R.id.editTextRegisterNum, server.store.verifyCodes.get("13600000002"));
		Screens.click(register, R.id.buttonRegister);
		assertTrue(Screens.waitFor(() -> Screens.dialog().isShowing() && Screens.dialogMessage().startsWith("注册成功")));
		Screens.clickDialog(DialogInterface.BUTTON_POSITIVE);

		JsonObject user = server.store.find("users", "mobile", "13600000002");
		// The new user belongs to two orgs, one for each class picked in the dialog.
		assertEquals("[102,103]", user.get("orgs").toString());
		assertEquals(1, user.get("sex").getAsInt());
		assertEquals("13600000002", ((TextView) login.findViewById(R.id.edt_account)).getText().toString());
		Screens.click(login, R.id.btn_login);
		assertEquals("GuideAct", Screens.target(Screens.awaitNextIntent()));
	}
}
