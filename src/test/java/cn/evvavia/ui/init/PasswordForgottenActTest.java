/*
 * Opens the reset screen from the login screen with the account already typed. fetchCode requests
 * a verification code and reads it from ReplacementServer's verifyCodes map. The first test checks
 * that the new password logs in and the old one does not. The second checks that each form check
 * stops before any server call. The third checks that a wrong code or an unknown account is
 * refused without replacing the stored code. fill types all three fields, so each call overwrites
 * the previous input.
 */
package cn.evvavia.ui.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import cn.evvavia.R;
import cn.evvavia.Screens;
import cn.evvavia.server.ReplacementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Setting a new password with a code sent to the phone. */
@RunWith(RobolectricTestRunner.class)
public class PasswordForgottenActTest {

	private ReplacementServer server;
	private Activity login;
	private Activity reset;

	@Before
	public void start() {
		Screens.forgetLocalData();
		server = ReplacementServer.start();
		// The account typed here is carried to the reset screen, and the login screen still shows
		// it after the reset.
		login = Screens.typeLogin("13800000001", "");
		Screens.click(login, R.id.tv_forget_password);
		reset = Screens.next();
		assertTrue(reset instanceof PasswordForgottenAct);
	}

	@After
	public void stop() {
		server.stop();
		Screens.forgetLocalData();
	}

	private void fill(String code, String password, String again) {
		Screens.type(reset, R.id.edt_verify_code, code);
		Screens.type(reset, R.id.edt_password, password);
		Screens.type(reset, R.id.edt_password_confirm, again);
	}

	private String fetchCode() {
		Screens.click(reset, R.id.btn_fecth_verify_code);
		// The code is read from the server's store once the request has been handled, and no SMS
		// is involved.
		assertTrue(Screens.waitFor(() -> server.store.verifyCodes.containsKey("13800000001")));
		return server.store.verifyCodes.get("13800000001");
	}

	@Test
	public void newPasswordIsSetAndLogsIn() {
		assertEquals("13800000001", ((TextView) reset.findViewById(R.id.edt_account)).getText().toString());
		fill(fetchCode(), "abcdef", "abcdef");
		Screens.click(reset, R.id.btn_confirm);
		// A successful reset finishes the screen, leaving the login screen that opened it.
		assertTrue(Screens.waitFor(reset::isFinishing));
		assertEquals("密码重置成功", Screens.toast());

		assertEquals("13800000001", ((TextView) login.findViewById(R.id.edt_account)).getText().toString());
		Screens.type(login, R.id.edt_password, "123456");
		Screens.click(login, R.id.btn_login);
		// After the reset, the server refuses the previous password.
		assertTrue(Screens.waitFor(() -> "密码错误".equals(Screens.toast())));
		Screens.type(login, R.id.edt_password, "abcdef");
		Screens.click(login, R.id.btn_login);
		assertEquals("GuideAct", Screens.target(Screens.awaitNextIntent()));
	}

	@Test
	public void formIsCheckedBeforeAnyCall() {
		fill("", "abcdef", "abcdef");
		Screens.click(reset, R.id.btn_confirm);
		assertEquals("请输入验证码", Screens.toast());
		fill("123456", "abc", "abc");
		Screens.click(reset, R.id.btn_confirm);
		// The toast bounds the length at 6 to 16 characters, and the three characters typed fall
		// below it.
		assertEquals("密码长度为6到16位", Screens.toast());
		fill("123456", "abcdef", "abcdeg");
		Screens.click(reset, R.id.btn_confirm);
		assertEquals("两次输入的密码不一致", Screens.toast());
		// With the account cleared, the code request stops on the screen.
		Screens.type(reset, R.id.edt_account, "");
		Screens.click(reset, R.id.btn_fecth_verify_code);
		assertEquals("请输入账号", Screens.toast());
		// Every message so far came from checks on the screen: the server saw no call.
		assertTrue(server.store.calls.isEmpty());
	}

	@Test
	public void wrongCodeOrUnknownPhoneIsRefused() {
		String code = fetchCode();
		// The submitted code must differ from the one sent, so it is 000000 unless that was the
		// real code, in which case it is 111111.
		fill(code.equals("000000") ? "111111" : "000000", "abcdef", "abcdef");
		Screens.click(reset, R.id.btn_confirm);
		assertTrue(Screens.waitFor(() -> "验证码错误".equals(Screens.toast())));
		assertFalse(reset.isFinishing());

		Screens.type(reset, R.id.edt_account, "13811112222");
		Screens.click(reset, R.id.btn_fecth_verify_code);
		assertTrue(Screens.waitFor(() -> "账号不存在".equals(Screens.toast())));
		// The refused request for an unknown phone leaves the first phone's code as it was.
		assertEquals(code, server.store.verifyCodes.get("13800000001"));
	}
}
