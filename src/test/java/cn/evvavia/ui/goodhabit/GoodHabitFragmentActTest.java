package cn.evvavia.ui.goodhabit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.evvavia.NewProcess;
import cn.evvavia.R;
import cn.evvavia.Screens;
import cn.evvavia.SignIn;
import cn.evvavia.server.ReplacementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Section F: the good habit hub, its tabs, a habit dynamic's detail with its likes and comments. */
@RunWith(RobolectricTestRunner.class)
public class GoodHabitFragmentActTest {

	private ReplacementServer server;

	@Before
	public void setUp() {
		NewProcess.start();
		server = ReplacementServer.start();
	}

	@After
	public void tearDown() {
		SignIn.close();
		server.stop();
	}

	/** The hub as the find tab's "habit" app opens it. */
	private Activity openHub() {
		Activity main = SignIn.toMain();
		return SignIn.open(new Intent(main, GoodHabitFragmentAct.class));
	}

	@Test
	public void showsTheClassRankingOfTheKeptHabitAndJoinsAHabitFromTheCatalogue() {
		Activity hub = openHub();
		assertTrue(Screens.waitFor(() -> Screens.texts(hub).contains("林小军")));
		assertTrue(Screens.texts(hub).toString(), Screens.texts(hub).contains("早睡早起"));
		assertEquals("陈小雨", Screens.texts(hub).get(Screens.texts(hub).indexOf("早睡早起") + 1));

		Screens.click(hub, R.id.textViewFind);
		assertTrue(Screens.waitFor(() -> Screens.texts(hub).contains("饭前洗手")));
		// A tap on the category's name lands on its row.
		((View) Screens.findText(hub, "学习习惯").getParent()).performClick();
		assertTrue(Screens.waitFor(() -> Screens.texts(hub).contains("每天阅读半小时")));
		assertFalse(Screens.texts(hub).contains("饭前洗手"));
		Screens.clickText(hub, "添加");
		assertTrue(Screens.waitFor(() -> Screens.texts(hub).contains("已添加")));
		assertEquals(2, server.store.all("habitInsists", "uid", "1001").size());
	}
}
