/*
 * Drives the school circle from its list to the screen of people who have not commented on a post,
 * then taps the phone and letter icons on one person's row. setUp starts a fresh process and a
 * replacement server for each test, and tearDown closes the sign-in session before stopping that
 * server. The test checks the server's recorded calls and the intents that the two taps launch.
 */
package cn.evvavia.ui.findnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import cn.evvavia.NewProcess;
import cn.evvavia.R;
import cn.evvavia.Screens;
import cn.evvavia.SignIn;
import cn.evvavia.model.PLMessage;
import cn.evvavia.server.ReplacementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Who has not commented on one's post, then a call or a letter to one of them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SchoolCircleNoReplyActTest {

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

	@Test
	public void theTeachersWhoHaveNotCommentedCanBeCalledOrWritten() {
		// Reuses SchoolCircleActTest's helpers, so the circle list, its rows and its fixture data
		// come from that test on this test's server.
		Activity circle = SchoolCircleActTest.open(server);
		ListView list = (ListView) circle.findViewById(R.id.lv_schoolcircle);
		// The NOTICE row's no-reply label reads 2, while the tap below goes to the MINE row's
		// label.
		assertEquals("2", SchoolCircleActTest.label(SchoolCircleActTest.row(list, SchoolCircleActTest.NOTICE), R.id.tv_wb_action_noreply));
		SchoolCircleActTest.row(list, SchoolCircleActTest.MINE).findViewById(R.id.tv_wb_action_noreply).performClick();
		Activity noReply = SignIn.openNext();
		// Waits for all three names, since the list fills only after the server answers; the call
		// log then shows which request supplied them.
		assertTrue(Screens.waitFor(() -> Screens.texts(noReply).containsAll(java.util.Arrays.asList("王芳", "赵强", "刘洋"))));
		assertTrue(server.store.calls.contains("SchoolCircleApi/GetNotCommentPerson"));

		ListView people = (ListView) noReply.findViewById(R.id.lv_nocomment);
		SchoolCircleActTest.row(people, "赵强").findViewById(R.id.iv_phone).performClick();
		Intent dial = Screens.awaitNextIntent();
		// The phone icon starts a DIAL intent with the row's number in a tel: URI, so the call is
		// not placed directly.
		assertEquals("android.intent.action.DIAL", dial.getAction());
		assertEquals("tel:13800000004", dial.getDataString());

		SchoolCircleActTest.row(people, "赵强").findViewById(R.id.iv_send_private_letter).performClick();
		Intent letter = Screens.awaitNextIntent();
		assertEquals("PersonalLetterListAct", Screens.target(letter));
		// The letter screen receives a PLMessage group whose first member is expected to carry the
		// tapped person's id, 1004.
		PLMessage group = letter.getParcelableExtra("pl_group");
		assertEquals(1004, group.getMemberList().get(0).getId());
	}
}
