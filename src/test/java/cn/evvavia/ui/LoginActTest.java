/*
 * Tests the phone-and-password login. A teacher's login ends on the guide and stores the user,
 * both tokens, the message broker address and the phone. Blank fields are refused before any
 * request is made. Parent, student, wrong-password and unknown-phone logins show a reason as a
 * toast and start nothing. A reply that is not the API's, or a refused user-details request, ends
 * in a failure toast. Each test wipes local data and starts the replacement server, then stops it
 * and wipes again.
 */
package cn.evvavia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import cn.evvavia.AppConfig;
import cn.evvavia.R;
import cn.evvavia.Screens;
import cn.evvavia.api.web.BaseWeb;
import cn.evvavia.local.AppLocalCache;
import cn.evvavia.local.data.UserSqlHelper;
import cn.evvavia.model.User;
import cn.evvavia.server.ReplacementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Logging in with phone and password on LoginAct (a teacher in no class: OrgApplyActTest). */
@RunWith(RobolectricTestRunner.class)
public class LoginActTest {

	private ReplacementServer server;

	@Before
	public void start() {
		Screens.forgetLocalData();
		server = ReplacementServer.start();
	}

	@After
	public void stop() {
		server.stop();
		Screens.forgetLocalData();
	}

	@Test
	public void teacherLogsInAndTheLoginIsStored() {
		// logIn returns the intent the login screen starts next, which is read here for its
		// target.
		Intent next = Screens.logIn("13800000001", "123456");

		assertEquals("GuideAct", Screens.target(next));
		// The user is read back from the user database, so this checks what was stored rather than
		// what the screen shows.
		User stored = UserSqlHelper.getInstance(RuntimeEnvironment.getApplication()).getLoginedUser();
		assertEquals(1001, stored.getId());
		assertEquals(4, stored.getOrganizations().size());
		// The stored broker address is the loopback host with the replacement server's broker
		// port, so it must come from the server's reply.
		assertEquals("127.0.0.1:" + server.brokerPort(), AppConfig.getMqtt());
		// Both tokens the app kept must be known to the server, each looked up with the flag
		// passed for its kind.
		assertTrue(server.store.userOfToken(AppLocalCache.getToken(), false) != null);
		assertTrue(server.store.userOfToken(AppConfig.getDataCenterToken(), true) != null);
		assertEquals("13800000001", AppConfig.getPhoneNumber());
	}

	@Test
	public void emptyAccountOrPasswordIsRefusedBeforeAnyCall() {
		Activity login = Screens.typeLogin("", "123456");
		Screens.click(login, R.id.btn_login);
		assertEquals("请输入账号", Screens.toast());

		Screens.type(login, R.id.edt_account, "13800000001");
		// A password of only spaces is refused like an empty one, so the blank check ignores
		// surrounding spaces.
		Screens.type(login, R.id.edt_password, "  ");
		Screens.click(login, R.id.btn_login);
		assertEquals("请输入密码", Screens.toast());
		// An empty call log proves that both refusals came before any request.
		assertTrue(server.store.calls.isEmpty());
	}

	@Test
	public void parentAndStudentAccountsAreRefused() {
		Activity login = Screens.typeLogin("13900000001", "123456");
		Screens.click(login, R.id.btn_login);
		// The refusal arrives only after the server replies, so the toast is waited for rather
		// than read at once.
		assertTrue(Screens.waitFor(() -> "家长账号不能登录教师端".equals(Screens.toast())));

		// Only the account changes; the password typed earlier stays in its field.
		Screens.type(login, R.id.edt_account, "13700000001");
		Screens.click(login, R.id.btn_login);
		assertTrue(Screens.waitFor(() -> "学生账号不能登录教师端".equals(Screens.toast())));

		assertNull(Screens.next());
		// Neither refused account leaves a stored user behind.
		assertNull(UserSqlHelper.getInstance(login).getLoginedUser());
	}

	@Test
	public void wrongPasswordOrUnknownPhoneShowsTheServersFailure() {
		Activity login = Screens.typeLogin("13800000001", "654321");
		Screens.click(login, R.id.btn_login);
		assertTrue(Screens.waitFor(() -> "密码错误".equals(Screens.toast())));

		// The wrong password from the previous step stays, and the new phone number makes the
		// server answer with an unknown account instead.
		Screens.type(login, R.id.edt_account, "13811112222");
		Screens.click(login, R.id.btn_login);
		assertTrue(Screens.waitFor(() -> "账号不存在".equals(Screens.toast())));
		assertNull(Screens.next());
	}

	@Test
	public void aPageThatIsNoReplyOrARefusedUserShowsAFailedLogin() {
		// A network's sign-in page answers in place of the server.
		BaseWeb.API_URL = server.baseUrl() + "/static/portal";
		// The HTML page is stored under the token request's path below the portal prefix, so the
		// token request gets it in place of the API's reply.
		server.store.staticFiles.put("portal/api/index.php/Oauth2/access_token", "<html><body>请先登录网络</body></html>");
		Activity login = Screens.typeLogin("13800000001", "123456");
		Screens.click(login, R.id.btn_login);
		assertTrue(Screens.waitFor(() -> "操作失败".equals(Screens.toast())));

		// The server refuses the user's details, asked with the new token: its message shows.
		BaseWeb.API_URL = server.baseUrl();
		// The handler for the user-details path is replaced by one that throws a Failure carrying
		// a code and message. The token request still succeeds, so the refusal comes on the second
		// request and its message becomes the toast.
		server.on("UserApi/user_info", c -> {
			throw new ReplacementServer.Failure("00003", "账号已停用");
		});
		Screens.click(login, R.id.btn_login);
		assertTrue(Screens.waitFor(() -> "账号已停用".equals(Screens.toast())));
		assertNull(Screens.next());
	}
}
