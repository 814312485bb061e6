/*
 * Drives the login path's server calls directly, with no screen: the tokens from the data centre
 * and the session server, the user info they give, an upload that uses the server's upload token,
 * and how failures come back. Each test starts its own replacement server and stops it afterwards,
 * without resetting app state or signing in. Tests that need a signed-in user cache the auth in
 * AppSession themselves. Failures are checked as BizFailure codes and, through a BizDataAsyncTask,
 * as the token-exception broadcast.
 */
package cn.evvavia.api.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.evvavia.App;
import cn.evvavia.AppSession;
import cn.evvavia.model.Auth;
import cn.evvavia.model.Token;
import cn.evvavia.model.User;
import cn.evvavia.server.ReplacementServer;
import cn.evvavia.ui.ExtraConfig.BaseReceiverAction;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

/** The login path's server calls through the app's own biz classes, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class LoginCallsTest {

	private ReplacementServer server;

	@Before
	public void start() {
		server = ReplacementServer.start();
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void tokensAndUserInfoGiveTheSeededTeacherWithHisClasses() throws Exception {
		User login = new User("13800000001", "123456");
		Token dataCentre = SchoolCircleBiz.accessToken(login);
		Token session = Oauth2Biz.accessToken(login);
		assertFalse(dataCentre.getAccessToken().isEmpty());
		// For the same login, the data centre and the session server must hand out different
		// tokens.
		assertFalse(dataCentre.getAccessToken().equals(session.getAccessToken()));

		User user = UserBiz.getUserInfo(session.getAccessToken());
		assertEquals(1001, user.getId());
		assertEquals("T", user.getUserType());
		assertEquals(4, user.getOrganizations().size());
		assertEquals("127.0.0.1", user.getMqttUrl());
	}

	@Test
	public void anUploadWithTheServersTokenIsStoredUnderItsKeyAndServedBack() throws Exception {
		// A signed-in session is cached first, as the sign-in screen would leave it, before
		// QiNiuUpload asks for its token.
		Token session = Oauth2Biz.accessToken(new User("13800000001", "123456"));
		((App) App.getAppContext()).getAppSession().cacheAuthInfo(
				new Auth(session.getAccessToken(), UserBiz.getUserInfo(session.getAccessToken())), true);
		java.io.File file = java.io.File.createTempFile("pic", ".jpg");
		java.nio.file.Files.write(file.toPath(), new byte[] { 1, 2, 3 });

		cn.evvavia.ui.home.QiNiuUpload upload = new cn.evvavia.ui.home.QiNiuUpload();
		upload.setContext(App.getAppContext());
		// The token arrives asynchronously into the static field token, so the reflection below
		// polls that field until it is set before upload is called.
		upload.setToken();
		java.lang.reflect.Field token = cn.evvavia.ui.home.QiNiuUpload.class.getDeclaredField("token");
		token.setAccessible(true);
		assertTrue(Screens.waitFor(() -> {
			try {
				return token.get(null) != null;
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}));
		// The upload's end is seen through the broadcast evvavia.action.upload.qiniu. The stored
		// object is then read back by its key from the server's storage URL: three bytes written,
		// three served.
		upload.upload("key1", file.getPath(), 1);
		assertTrue(Screens.waitFor(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "evvavia.action.upload.qiniu".equals(i.getAction()))));
		java.io.InputStream in = new java.net.URL(cn.evvavia.AppConfig.SERVER_STORAGE_UPLOAD_URL + "key1").openStream();
		assertEquals(3, in.readAllBytes().length);
	}

	@Test
	public void aWrongPasswordFailsWithTheServersCodeAndTheAppsText() throws ZYException {
		try {
			// A wrong password must surface as a BizFailure carrying the server's code 00002
			// together with the app's own text for it.
			Oauth2Biz.accessToken(new User("13800000001", "654321"));
			fail();
		} catch (BizFailure f) {
			assertEquals("00002", f.getCode());
			assertEquals("密码错误", f.getMessage());
		}
	}

	@Test
	public void aWrongTokenFailsAndATaskTurnsItIntoTheTokenExpiredBroadcast() throws Exception {
		try {
			UserBiz.getUserInfo("no-such-token");
			fail();
		} catch (BizFailure f) {
			// the server's failure reaches the caller with its code, as in every other call
			assertEquals("10005", f.getCode());
		}

		// In the second half a valid session is cached, then its token is replaced with a bad one,
		// so the task's call fails with 10005.
		Token session = Oauth2Biz.accessToken(new User("13800000001", "123456"));
		AppSession appSession = ((App) App.getAppContext()).getAppSession();
		appSession.cacheAuthInfo(new Auth(session.getAccessToken(), UserBiz.getUserInfo(session.getAccessToken())), true);
		appSession.updateCacheToke("no-such-token");
		final List<String> failures = new java.util.ArrayList<String>();
		// onExecuteFailure records the failure code, and waitFor below runs until that has
		// happened.
		new BizDataAsyncTask<String>() {
			@Override
			protected String doExecute() throws ZYException, BizFailure {
				return UserBiz.getInitConfig();
			}

			@Override
			protected void onExecuteSucceeded(String result) {
			}

			@Override
			protected void onExecuteFailure(BizFailure failure) {
				failures.add(failure.getCode());
			}
		}.execute();
		assertTrue(Screens.waitFor(() -> !failures.isEmpty()));
		assertEquals("10005", failures.get(0));
		// Besides reporting the failure, the task is expected to send the ACTION_TOKEN_EXCEPTION
		// broadcast.
		List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertTrue(sent.stream().anyMatch(i -> BaseReceiverAction.ACTION_TOKEN_EXCEPTION.equals(i.getAction())));
	}
}
