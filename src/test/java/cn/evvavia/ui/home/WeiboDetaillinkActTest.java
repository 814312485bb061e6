/*
 * Reaches the list of parents who have not replied to a notice. noReply delivers a show_notice
 * intent to the main activity, which opens the notices screen. It then taps the no-reply action
 * and returns the link screen once it stops waiting. One test checks who is listed, that a row's
 * phone icon dials and that its member area opens private letters. The other makes the server fail
 * the list call and expects an empty list.
 */
package cn.evvavia.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import cn.evvavia.ui.MainAct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The parents who have not replied to a notice, called or written to. */
@RunWith(RobolectricTestRunner.class)
public class WeiboDetaillinkActTest {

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

	private Activity noReply() {
		Activity main = SignIn.toMain();
		SignIn.deliver(main, new Intent(main, MainAct.class).putExtra("show_notice", "1"));
		Activity notices = SignIn.openNext();
		assertTrue(Screens.waitFor(() -> Screens.texts(notices).contains("通知：本周五下午召开家长会")));
		notices.findViewById(R.id.tv_wb_action_no_reply).performClick();
		Activity link = SignIn.openNext();
		Screens.awaitNotWaiting(link);
		return link;
	}

	@Test
	public void theParentsWhoHaveNotRepliedAreCalledOrWrittenTo() {
		Activity link = noReply();
		assertTrue(Screens.describe(link), Screens.waitFor(() -> Screens.texts(link).contains("孙梅")));
		// One name must be listed while a second must not be, as the server store places them.
		assertFalse(Screens.texts(link).contains("郑军"));
		ListView list = link.findViewById(R.id.lv_nocomment);
		// The first row is taken as it is shown, and both of its views are clicked from it.
		View row = list.getChildAt(0);

		row.findViewById(R.id.iv_phone).performClick();
		Intent dial = Screens.awaitNextIntent();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
		assertEquals("tel:13900000006", dial.getDataString());

		row.findViewById(R.id.ll_member_module).performClick();
		assertEquals("PersonalLetterListAct", Screens.target(Screens.awaitNextIntent()));
	}

	@Test
	public void aFailedListLeavesItEmpty() {
		server.on("StatusesApi/weibo_notcomment_person", c -> {
			// Every weibo_notcomment_person request now fails with code 00005, so the screen
			// receives no rows.
			throw new ReplacementServer.Failure("00005", "没有操作权限");
		});
		Activity link = noReply();
		assertEquals(0, ((ListView) link.findViewById(R.id.lv_nocomment)).getAdapter().getCount());
	}
}
