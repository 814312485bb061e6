/*
 * Exercises the three items of CommonOperation's share dialog: one class through
 * OrganizationSelectAct, several classes through GroupSelectAct, and members of another
 * organization through ChooseMemberCanChangeOrgAct. share opens the detail screen, shows the
 * dialog on it, checks the three items in order, clicks one and returns the screen that opens
 * next. shared then filters the server's weibos table by relevancy and reltype to find the posts a
 * share produced. Each test runs against its own ReplacementServer and signed-in user.
 */
package cn.evvavia.ui.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import cn.evvavia.AppConfig;
import cn.evvavia.NewProcess;
import cn.evvavia.R;
import cn.evvavia.Screens;
import cn.evvavia.SignIn;
import cn.evvavia.api.biz.RecruitmentBiz;
import cn.evvavia.api.biz.SquareBiz;
import cn.evvavia.model.AppBaseModel;
import cn.evvavia.model.PLMessage;
import cn.evvavia.server.ReplacementServer;
import cn.evvavia.ui.privateletter.ChooseMemberCanChangeOrgAct;
import cn.evvavia.ui.privateletter.PersonalLetterListAct;
import cn.evvavia.util.CommonOperation;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/**
 * CommonOperation's share dialog on an app post (activity, recruitment ...). Nothing in the app
 * opens the dialog, so the test does, on the post's detail screen; from there the user picks one
 * class, several classes, or members of another organization.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	private ReplacementServer server;
	private Activity main;

	@Before
	public void setUp() {
		NewProcess.start();
		server = ReplacementServer.start();
		main = SignIn.toMain();
	}

	@After
	public void tearDown() {
		SignIn.close();
		server.stop();
	}

	@Test
	public void anActivitySharedToOneClassBecomesAPostOfThatClassLinkingIt() throws Exception {
		// The model handed to the dialog is fetched through SquareBiz from the same server. Choice
		// 0 is the first dialog item, one class.
		Activity select = share(ActivityDetailAct.class, 11101, "春季亲子运动会",
				SquareBiz.retrieveActivityInfo(11101).getActivity(), 0);
		assertTrue(select instanceof OrganizationSelectAct);
		boolean shown = Screens.waitFor(() -> Screens.texts(select).containsAll(List.of("选择班级", "一年级1班", "一年级2班", "二年级1班")));
		// describe dumps the screen as the failure message, so a missing class row shows what was
		// on screen instead.
		assertTrue(Screens.describe(select), shown);
		ListView classes = (ListView) select.findViewById(R.id.lv_org);

		// The server refuses a class the teacher has left meanwhile: the screen stays, nothing is posted.
		JsonArray orgs = server.store.row("users", 1001).getAsJsonArray("orgs");
		JsonElement left = orgs.remove(1);
		Screens.clickRow(classes, "一年级2班");
		assertTrue(Screens.waitFor(() -> ShadowToast.showedToast("没有操作权限")));
		assertFalse(select.isFinishing());
		// reltype 12 with relevancy 11101 matches posts linking this activity, and there are none
		// yet.
		assertTrue(shared(12, 11101).isEmpty());

		// The membership is appended back at the end of orgs, and the same row is clicked again,
		// this time with success.
		orgs.add(left);
		Screens.clickRow(classes, "一年级2班");
		assertTrue(Screens.waitFor(select::isFinishing));
		assertTrue(ShadowToast.showedToast("分享成功"));
		List<JsonObject> posts = shared(12, 11101);
		assertEquals(1, posts.size());
		// The post belongs to the class that was picked (company_id 102), carries the fixed share
		// text, and is written as the signed-in teacher (uid 1001).
		assertEquals(102, posts.get(0).get("company_id").getAsInt());
		assertEquals("分享了一个活动", posts.get(0).get("content").getAsString());
		assertEquals(1001, posts.get(0).get("uid").getAsInt());
	}

	@Test
	public void aRecruitmentSharedToSeveralClassesNeedsOneMarkedAndReachesEachMarked() throws Exception {
		// Choice 1, several classes, opens GroupSelectAct instead.
		Activity select = share(RecruitmentDetailAct.class, 11301, "数学教师",
				RecruitmentBiz.retrieveRecruitmentInfo(11301).getRecruitment(), 1);
		assertTrue(select instanceof GroupSelectAct);
		assertTrue(Screens.texts(select).contains("选择班级"));
		// Confirming with nothing marked must toast and add nothing to the call log.
		int calls = server.store.calls.size();
		Screens.click(select, R.id.btn_confirm);
		assertEquals("请选择要分享的群组", Screens.toast());
		assertEquals(calls, server.store.calls.size());

		ListView classes = (ListView) select.findViewById(R.id.lv_group);
		// Lets the list lay out its rows before clickRow looks for them.
		Screens.runFor(100);
		Screens.clickRow(classes, "一年级1班");
		Screens.clickRow(classes, "一年级2班");
		Screens.clickRow(classes, "二年级1班");
		// Clicking a row toggles its mark, so this second click unmarks the same class, leaving
		// the first and third marked.
		Screens.clickRow(classes, "一年级2班");
		Screens.click(select, R.id.btn_confirm);
		assertTrue(Screens.waitFor(select::isFinishing));
		List<Integer> reached = new ArrayList<Integer>();
		for (JsonObject post : shared(9, 11301)) {
			reached.add(post.get("company_id").getAsInt());
			assertEquals("分享了一条招聘", post.get("content").getAsString());
		}
		// Only the two marked classes get a post, in the order they were posted: 101, then 103.
		assertEquals(List.of(101, 103), reached);
	}

	@Test
	public void toOtherOrganizationsTheMemberPickerOpensAConversationWithTheChosen() throws Exception {
		// Choice 2 opens the member picker instead of a class list.
		Activity picker = share(ActivityDetailAct.class, 11101, "春季亲子运动会",
				SquareBiz.retrieveActivityInfo(11101).getActivity(), 2);
		assertTrue(picker instanceof ChooseMemberCanChangeOrgAct);
		assertEquals(59, picker.getIntent().getIntExtra(AppConfig.ActionCode.ACTION_KEY, 0));
		boolean shown = Screens.waitFor(() -> Screens.texts(picker).containsAll(List.of("二年级1班", "刘洋")));
		assertTrue(Screens.describe(picker), shown);

		// The header opens a dialog of organizations. Item 0 switches the picker to that
		// organization and its members.
		Screens.click(picker, R.id.tv_header_center);
		Shadows.shadowOf(Screens.dialog()).clickOnItem(0);
		shown = Screens.waitFor(() -> Screens.texts(picker).containsAll(List.of("一年级1班", "陈建国")));
		assertTrue(Screens.describe(picker), shown);
		Screens.clickRow((ListView) picker.findViewById(R.id.lv_members), "陈建国");
		Screens.click(picker, R.id.btn_confirm);
		// Confirm starts PersonalLetterListAct directly. Its "pl_group" extra carries the
		// organization (101) and the chosen member (3001).
		Intent next = Shadows.shadowOf(picker).getNextStartedActivity();
		assertEquals(PersonalLetterListAct.class.getName(), next.getComponent().getClassName());
		PLMessage letter = next.getParcelableExtra("pl_group");
		assertEquals(101, letter.getOrgId());
		assertEquals(3001, letter.getMemberList().get(0).getId());
	}

	/** Opens the post's detail screen, waits for its title, and picks this item of the share dialog on it; the screen that opens. */
	private Activity share(Class<? extends Activity> screen, int id, String title, AppBaseModel item, int choice) {
		// The detail screen is opened only so the dialog has a live activity to attach to.
		Activity detail = SignIn.open(new Intent(main, screen).putExtra("id", id));
		assertTrue(Screens.waitFor(() -> Screens.texts(detail).contains(title)));
		CommonOperation.AppProcessor.showShareDialog(detail, item);
		AlertDialog dialog = Screens.dialog();
		List<CharSequence> items = new ArrayList<CharSequence>();
		for (CharSequence s : Shadows.shadowOf(dialog).getItems())
			items.add(s);
		// The items are checked in order, so the choice indexes 0, 1 and 2 used by the tests map
		// to one class, several classes and another organization.
		assertEquals(List.of("分享到本班级", "分享到多个班级", "分享到其他组织"), items);
		Shadows.shadowOf(dialog).clickOnItem(choice);
		// openNext returns the screen the clicked item started, and runFor gives it time to load.
		Activity next = SignIn.openNext();
		Screens.runFor(100);
		return next;
	}

	/** The class posts that link this item (reltype, relevancy), in the order they were posted. */
	private List<JsonObject> shared(int relType, int relevancy) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		// The store matches relevancy as a string, while reltype is compared as an int. Posts come
		// back in the store's order.
		for (JsonObject post : server.store.all("weibos", "relevancy", String.valueOf(relevancy)))
			if (post.get("reltype").getAsInt() == relType)
				out.add(post);
		return out;
	}
}
