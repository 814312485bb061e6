/*
 * Tests writing a care from the growth hub's student list. Students or a group are marked, the
 * publish button opens the writing screen, and the sent care must land in the server's cares
 * table. Other tests cover the refusals for nothing marked or nothing written, the history of
 * cares sent to a student, a chosen comment phrase, and the locally kept draft. Each test starts a
 * new process state and the replacement server. hubWithMarked opens the hub through
 * GrowUpFragmentActTest, looks up the group's row, then marks each named row by clicking it.
 */
package cn.evvavia.ui.care;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.allrun.android.widget.WaitingView;
import cn.evvavia.NewProcess;
import cn.evvavia.R;
import cn.evvavia.Screens;
import cn.evvavia.SignIn;
import cn.evvavia.local.AppLocalCache;
import cn.evvavia.server.ReplacementServer;
import cn.evvavia.ui.growup.GrowUpFragmentActTest;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Writing a care to the marked students or a group, its history and its draft. */
@RunWith(RobolectricTestRunner.class)
public class CreateCareActTest {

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

	private Activity hubWithMarked(String... rows) {
		Activity hub = GrowUpFragmentActTest.openHub(server, 0);
		// The group's row is looked up before any row is clicked.
		GrowUpFragmentActTest.row(hub, R.id.lv_student, "阅读小组");
		// With no names given nothing is marked, which the last test relies on.
		for (String row : rows)
			Screens.clickRow((ListView) hub.findViewById(R.id.lv_student), row);
		return hub;
	}

	@Test
	public void aCareToTheMarkedStudentIsSentThroughTheJobService() {
		Activity hub = hubWithMarked("陈小雨");
		Screens.click(hub, R.id.btn_publish);
		Activity write = SignIn.openNext();
		Screens.type(write, R.id.edt_weibo_content, "小雨今天的作文写得很好。");
		Screens.click(write, R.id.btn_send);
		assertTrue(Screens.waitFor(() -> write.isFinishing()));
		JsonObject care = server.store.find("cares", "content", "小雨今天的作文写得很好。");
		// The care goes to student 2001 in class 101 from teacher 1001.
		assertEquals(2001, care.get("receiver").getAsInt());
		assertEquals(101, care.get("orgid").getAsInt());
		assertEquals(1001, care.get("uid").getAsInt());
		// The sent care is no draft of the next care screen (which shows the draft when it opens).
		assertTrue(Screens.waitFor(() -> AppLocalCache.getCareDraft().isEmpty()));
	}

	@Test
	public void anEmptyCareIsRefusedAndTheScreenStaysUsable() {
		Activity hub = hubWithMarked("陈小雨");
		Screens.click(hub, R.id.btn_publish);
		Activity write = SignIn.openNext();
		Screens.click(write, R.id.btn_send);
		// After the refusal the waiting view is gone, so the screen is not left blocked.
		assertTrue(Screens.waitFor(() -> write.getString(R.string.please_input_content).equals(Screens.toast())));
		assertEquals(View.GONE, write.findViewById(WaitingView.WAITING_VIEW_ID).getVisibility());
		assertFalse(write.isFinishing());
	}

	@Test
	public void aGroupMarksItsStudentsAndOneCareGoesToEach() {
		Activity hub = hubWithMarked("阅读小组");
		android.widget.Adapter rows = ((ListView) hub.findViewById(R.id.lv_student)).getAdapter();
		// Marking the group selects its two Employee rows, which are counted through the list
		// adapter.
		assertTrue(Screens.waitFor(() -> java.util.stream.IntStream.range(0, rows.getCount()).mapToObj(rows::getItem)
				.filter(row -> row instanceof cn.evvavia.model.Employee && ((cn.evvavia.model.Employee) row).isSelected()).count() == 2));
		Screens.click(hub, R.id.btn_publish);
		Activity write = SignIn.openNext();
		Screens.type(write, R.id.edt_weibo_content, "阅读小组本周表现优秀。");
		Screens.click(write, R.id.btn_send);
		// One care is stored per marked student, so two rows carry the same content.
		assertTrue(Screens.waitFor(() -> server.store.all("cares", "content", "阅读小组本周表现优秀。").size() == 2));
	}

	@Test
	public void theHistoryListsTheCaresSentToTheStudent() {
		Activity hub = hubWithMarked("陈小雨");
		Screens.click(hub, R.id.btn_publish);
		Screens.click(SignIn.openNext(), R.id.btn_history);
		Activity history = SignIn.openNext();
		// The history list is the first child of its container, and the cares listed come from the
		// server's store.
		GrowUpFragmentActTest.row((ListView) ((android.view.ViewGroup) history.findViewById(R.id.fl_list_container)).getChildAt(0),
				"小雨今天主动帮同学整理图书角，值得表扬。");
		assertTrue(Screens.texts(history).contains("小雨在家坚持每天阅读半小时。"));
	}

	@Test
	public void aChosenCommentPhraseGoesIntoTheCare() {
		Activity hub = hubWithMarked("陈小雨");
		Screens.click(hub, R.id.btn_publish);
		Activity write = SignIn.openNext();
		Screens.click(write, R.id.tv_comment_category);
		Activity choose = SignIn.openNext();
		GrowUpFragmentActTest.row(choose, R.id.lv_comment_category, "乐于助人，团结同学。");
		// The list shows one stock phrase but not the other.
		assertEquals(null, Screens.findText(choose, "字迹工整，作业认真。"));
		Screens.clickRow((ListView) choose.findViewById(R.id.lv_comment_category), "乐于助人，团结同学。");
		assertTrue(choose.isFinishing());
		// The chooser's result is not delivered to the writing screen on its own. Its result code
		// and intent are passed back for the intent the writing screen started for a result.
		Shadows.shadowOf(write).receiveResult(Shadows.shadowOf(write).getNextStartedActivityForResult().intent,
				Shadows.shadowOf(choose).getResultCode(), Shadows.shadowOf(choose).getResultIntent());
		assertEquals("乐于助人，团结同学。", ((android.widget.EditText) write.findViewById(R.id.edt_weibo_content)).getText().toString());
	}

	@Test
	public void nothingMarkedOrNothingWrittenIsRefusedAndTheDraftIsKept() {
		Activity hub = hubWithMarked();
		Screens.click(hub, R.id.btn_publish);
		// With no student marked, publishing shows a toast and opens nothing.
		assertEquals(hub.getString(R.string.please_choose_care_student), Screens.toast());

		Screens.clickRow((ListView) hub.findViewById(R.id.lv_student), "林小军");
		Screens.click(hub, R.id.btn_publish);
		Activity write = SignIn.openNext();
		Screens.click(write, R.id.btn_send);
		assertEquals(write.getString(R.string.please_input_content), Screens.toast());
		Screens.type(write, R.id.edt_weibo_content, "未写完的关爱");
		// The draft holds the typed text before any send, so an unfinished care is kept.
		assertEquals("未写完的关爱", AppLocalCache.getCareDraft());
	}
}
