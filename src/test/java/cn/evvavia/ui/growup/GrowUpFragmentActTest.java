package cn.evvavia.ui.growup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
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

/** Section E: the grow-up hub, its care dynamics, care tab and ranking. */
@RunWith(RobolectricTestRunner.class)
public class GrowUpFragmentActTest {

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

	/** The find tab's banner (its first page, "growup") opens the hub: main screen, find tab, tap. */
	static Activity openHub(int page) {
		Activity main = SignIn.toMain();
		Screens.click(main, R.id.fl_tab_find);
		Screens.runFor(100);
		ViewPager banner = (ViewPager) main.findViewById(R.id.vp_show_edu_official);
		banner.setCurrentItem(page);
		Screens.runFor(100);
		banner.getChildAt(page).performClick();
		return SignIn.openNext();
	}

	@Test
	public void explore() {
		Activity hub = openHub(0);
		Screens.waitFor(() -> ((ListView) hub.findViewById(R.id.lv_student)).getChildCount() > 0);
		System.out.println("HUB " + Screens.describe(hub));
		Screens.click(hub, R.id.textViewDynamic);
		Screens.runFor(2000);
		Screens.waitFor(() -> false);
		System.out.println("DYN " + Screens.describe(hub));
		Screens.click(hub, R.id.textViewRanking);
		Screens.waitFor(() -> false);
		System.out.println("RANK " + Screens.describe(hub));
	}
}
