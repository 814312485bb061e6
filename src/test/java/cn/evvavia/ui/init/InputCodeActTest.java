package cn.evvavia.ui.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.evvavia.R;
import cn.evvavia.Screens;
import cn.evvavia.server.ReplacementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The register code routes to one of the three register screens; a code it cannot place is refused. */
@RunWith(RobolectricTestRunner.class)
public class InputCodeActTest {

	private ReplacementServer server;
	private Activity input;

	@Before
	public void start() {
		Screens.forgetLocalData();
		server = ReplacementServer.start();
		Activity login = Screens.typeLogin("", "");
		Screens.click(login, R.id.tv_regist);
		input = Screens.next();
		assertTrue(input instanceof InputCodeAct);
		assertTrue(Screens.awaitNotWaiting(input));
	}

	@After
	public void stop() {
		server.stop();
		Screens.forgetLocalData();
	}

	private void enter(String code) {
		Screens.type(input, R.id.editTextCode, code);
		Screens.click(input, R.id.btn_next);
	}

	// The three codes that open a register screen are driven by the register screens' tests.

	@Test
	public void invitationCodeTheServerDoesNotKnowIsRefused() {
		enter("165432");
		assertTrue(Screens.waitFor(() -> "请输入有效的学校码或教师邀请码".equals(Screens.toast())));
		assertEquals("[TrustApp/checkInvite]", server.store.calls.toString());
		assertNull(Screens.next());
	}

	@Test
	public void unknownSchoolCodeIsRefused() {
		enter("019999");
		assertEquals("学校码有误，请输入正确的学校码！", Screens.toast());
		org.robolectric.shadows.ShadowToast.reset();
		enter("0abc");
		assertEquals("学校码有误，请输入正确的学校码！", Screens.toast());
		assertNull(Screens.next());
	}
}
