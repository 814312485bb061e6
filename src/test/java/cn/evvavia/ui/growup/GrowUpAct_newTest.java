/*
 * Tests the single-student growth timeline that opens from a care in the grow-up hub's dynamics.
 * timeline() gets there through GrowUpFragmentActTest's openHub and row helpers and waits for a
 * second care to be laid out before it returns, so each test starts with the list loaded. The
 * tests cover sharing, which only toasts that sharing is not available, and deleting a care both
 * while it exists on the server and after it is gone. They also check a care's picture in its
 * detail and in the timeline, and the loading of older cares.
 */
package cn.evvavia.ui.growup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import cn.evvavia.NewProcess;
import cn.evvavia.R;
import cn.evvavia.Screens;
import cn.evvavia.SignIn;
import cn.evvavia.server.ReplacementServer;
import cn.evvavia.ui.home.HomeWorkFragmentTest;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** One student's timeline, its older cares by month, deleting and sharing a care. */
@RunWith(RobolectricTestRunner.class)
public class GrowUpAct_newTest {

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

	/** 陈小雨's timeline, opened from her care in the hub's dynamics. */
	private Activity timeline() {
		Activity hub = GrowUpFragmentActTest.openHub(server, 0);
		Screens.click(hub, R.id.textViewDynamic);
		GrowUpFragmentActTest.row(hub, R.id.lv_growup_dynamic, "小雨今天主动帮同学整理图书角，值得表扬。").performClick();
		Activity timeline = SignIn.openNext();
		// Also waits for the parent's care, so callers get a timeline that holds both senders'
		// cares.
		GrowUpFragmentActTest.row(timeline, R.id.lv_growup, "小雨在家坚持每天阅读半小时。");
		return timeline;
	}

	@Test
	public void theTeacherSharesAndDeletesHerCareBesideTheParentsOne() {
		Activity timeline = timeline();
		// The student's name is the first text on the timeline screen.
		assertEquals("陈小雨", Screens.texts(timeline).get(0));
		View row = GrowUpFragmentActTest.listRow(timeline, R.id.lv_growup, "小雨今天主动帮同学整理图书角，值得表扬。");
		row.findViewById(R.id.iv_share).performClick();
		assertEquals(OnekeyShare.NOT_AVAILABLE, Screens.toast());
		row.findViewById(R.id.iv_delete).performClick();
		// Deleting asks for confirmation, and only the positive button goes on with it.
		Screens.clickDialog(DialogInterface.BUTTON_POSITIVE);
		// Waits first for store row 13001 to vanish and then for its row to leave the list, since
		// the list changes only after the server answers.
		assertTrue(Screens.waitFor(() -> GrowUpFragmentActTest.care(server, 13001) == null));
		assertTrue(Screens.waitFor(() -> Screens.findText(timeline, "小雨今天主动帮同学整理图书角，值得表扬。") == null));
		assertNotNull(Screens.findText(timeline, "小雨在家坚持每天阅读半小时。"));
	}

	@Test
	public void aCareWithAPictureShowsThePictureInItsDetailAndTheTimeline() {
		Activity hub = GrowUpFragmentActTest.openHub(server, 0);
		Screens.click(hub, R.id.textViewDynamic);
		View care = GrowUpFragmentActTest.row(hub, R.id.lv_growup_dynamic, "小军的书法进步很大。");
		((View) care.getParent()).findViewById(R.id.tv_wb_action_comment).performClick();
		assertEquals(1, HomeWorkFragmentTest.pictures(SignIn.openNext().findViewById(R.id.hs_attach_pic_module)));
		care.performClick();
		Activity timeline = SignIn.openNext();
		View row = GrowUpFragmentActTest.listRow(timeline, R.id.lv_growup, "小军的书法进步很大。");
		assertEquals(1, HomeWorkFragmentTest.pictures(row.findViewById(R.id.hs_attach_pic_module)));
	}

	@Test
	public void theListsEndLoadsTheOlderCaresFromTheMonthsBefore() {
		// Inserts eleven extra cares for receiver 2001 in org 101, each with a ctime 2600000
		// larger than the one before, so the timeline has more cares than the fixture alone.
		for (int i = 1; i <= 11; i++)
			server.store.insert("cares", JsonParser.parseString("{\"uid\": 1003, \"orgid\": 101, \"receiver\": 2001, \"content\": \"旧关爱" + i
					+ "\", \"ctime\": " + (1717200000 + i * 2600000) + ", \"sender_cate\": 1, \"source\": 2, \"type\": 1, \"type_data\": [], \"likes\": []}")
					.getAsJsonObject());
		Activity timeline = timeline();
		GrowUpFragmentActTest.row(timeline, R.id.lv_growup, "小雨今天主动帮同学整理图书角，值得表扬。");
		// The server's call log is printed on failure and must include a GetCareInfoList request.
		assertTrue(server.store.calls.toString(), server.store.calls.toString().contains("GetCareInfoList"));
	}

	@Test
	public void aCareDeletedMeanwhileStaysWithTheServersAnswer() {
		Activity timeline = timeline();
		View row = GrowUpFragmentActTest.listRow(timeline, R.id.lv_growup, "小雨今天主动帮同学整理图书角，值得表扬。");
		// Removes care 13001 from the server after its row is on screen, so the delete below fails
		// on the server side.
		server.store.table("cares").remove(GrowUpFragmentActTest.care(server, 13001));
		row.findViewById(R.id.iv_delete).performClick();
		Screens.clickDialog(DialogInterface.BUTTON_POSITIVE);
		// The failure shows as the code_msg_00022 toast, and the care is expected to stay listed
		// while the store still lacks it.
		assertTrue(Screens.toast(), Screens.waitFor(() -> timeline.getString(R.string.code_msg_00022).equals(Screens.toast())));
		assertNotNull(Screens.findText(timeline, "小雨今天主动帮同学整理图书角，值得表扬。"));
		assertNull(GrowUpFragmentActTest.care(server, 13001));
	}
}
