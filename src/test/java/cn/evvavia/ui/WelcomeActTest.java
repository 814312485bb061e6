package cn.evvavia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.evvavia.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActTest {

	@Test
	public void freshInstallShowsWelcomeThenLogin() {
		Activity welcome = Screens.launch();
		assertTrue(welcome instanceof WelcomeAct);
		assertTrue(Screens.texts(welcome).contains("家校消息"));

		Screens.runFor(1500);
		Activity login = Screens.next();
		assertTrue(login instanceof LoginAct);
		assertTrue(welcome.isFinishing());
		assertTrue(Screens.texts(login).contains("登录"));
		assertEquals("V1.0", ((android.widget.TextView) login.findViewById(cn.evvavia.R.id.tv_version)).getText().toString());
	}
}
