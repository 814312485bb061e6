/*
 * Drives the recruitment form end to end under Robolectric, against a replacement server started
 * fresh for each test. setUp resets process state, starts the server, signs in to the main screen
 * and then starts the services against that server; tearDown closes the session before stopping
 * the server. Each test reaches the form through openFromMoreMenu and fills it with the Screens
 * helpers. It then checks one of three outcomes in the server's store: the published row and its
 * linked feed post, the validation toasts while nothing is sent, or the failure notification when
 * the server refuses. openFromMoreMenu is package-visible so the supply and demand tests can reuse
 * it.
 */
package cn.evvavia.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cn.evvavia.NewProcess;
import cn.evvavia.R;
import cn.evvavia.Screens;
import cn.evvavia.SignIn;
import cn.evvavia.server.ReplacementServer;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** A recruitment published from the post screen's more menu, by job 5 of the job service. */
@RunWith(RobolectricTestRunner.class)
public class CreateRecruitmentActTest {

	private ReplacementServer server;
	private Activity main;

	@Before
	public void setUp() {
		NewProcess.start();
		server = ReplacementServer.start();
		main = SignIn.toMain();
		// The services are started only after the main screen is up, and they are given this
		// test's server.
		SignIn.startServices(server);
	}

	@After
	public void tearDown() {
		// Teardown reverses setUp: the signed-in screens and services close first, then the server
		// stops.
		SignIn.close();
		server.stop();
	}

	@Test
	public void aRecruitmentIsPublishedIntoTheStoreAndOpensInItsDetail() {
		Activity create = openFromMoreMenu(main, 0);
		// Item 1 is the second category the server offers; the next assertion expects its name on
		// the form.
		pickPostType(create, 1);
		assertTrue(Screens.texts(create).contains("数学教师"));
		Screens.type(create, R.id.edt_job_description, "教四年级数学");
		Screens.type(create, R.id.edt_work_place, "本校");
		Screens.type(create, R.id.edt_email, "zhang@school.test");
		Screens.click(create, R.id.btn_confirm);

		// The form finishing is the success path; the toast and the stored rows are checked only
		// after it.
		assertTrue(Screens.waitFor(create::isFinishing));
		assertTrue(Screens.waitFor(() -> ShadowToast.showedToast("发布成功")));
		// The job description typed into the form is stored in the row's remark column, so the row
		// is looked up by that text.
		JsonObject row = server.store.find("recruitments", "remark", "教四年级数学");
		assertEquals("zhang@school.test", row.get("email").getAsString());
		// maker must be the signed-in user, not a value taken from the form.
		assertEquals(SignIn.USER_ID, row.get("maker").getAsInt());
		// The feed post links to the recruitment through relevancy, which holds the recruitment
		// row's id, and carries reltype 9.
		JsonObject post = server.store.find("weibos", "relevancy", row.get("id").getAsString());
		assertEquals(9, post.get("reltype").getAsInt());

		// The detail screen is opened directly with the recruitment id taken from the post's
		// relevancy, not by tapping the feed.
		Intent open = new Intent(main, cn.evvavia.ui.find.RecruitmentDetailAct.class).putExtra("id", post.get("relevancy").getAsInt());
		Activity detail = SignIn.open(open);
		// The detail loads its data after it opens, so the wait polls until the category,
		// description and email all show.
		assertTrue(Screens.waitFor(() -> Screens.texts(detail).containsAll(List.of("数学教师", "教四年级数学", "zhang@school.test"))));
	}

	@Test
	public void theFormIsCheckedBeforeAnythingIsSent() {
		Activity create = openFromMoreMenu(main, 0);
		// Each confirm tap fills in one more field, so the toasts walk the checks in the form's
		// order: category, description, work place, email, then email format.
		Screens.click(create, R.id.btn_confirm);
		assertTrue(Screens.waitFor(() -> ShadowToast.showedToast("请选择职位类别")));
		pickPostType(create, 0);
		Screens.click(create, R.id.btn_confirm);
		assertTrue(Screens.waitFor(() -> ShadowToast.showedToast("请输入职位描述")));
		Screens.type(create, R.id.edt_job_description, "教一年级语文");
		Screens.click(create, R.id.btn_confirm);
		assertTrue(Screens.waitFor(() -> ShadowToast.showedToast("请选择工作地点")));
		Screens.type(create, R.id.edt_work_place, "本校");
		Screens.click(create, R.id.btn_confirm);
		assertTrue(Screens.waitFor(() -> ShadowToast.showedToast("请输入邮箱")));
		// This address has no "@", so it passes the empty check but fails the format check.
		Screens.type(create, R.id.edt_email, "zhang.school.test");
		Screens.click(create, R.id.btn_confirm);
		assertTrue(Screens.waitFor(() -> ShadowToast.showedToast("请输入有效的邮箱")));
		// calls records the API paths the server received; a publish path here would mean
		// validation let a request through.
		assertFalse(server.store.calls.contains("RecruitmentApi/publish"));
	}

	@Test
	public void aRefusedRecruitmentKeepsTheFormAndIsReportedInTheNotificationBar() {
		Activity create = openFromMoreMenu(main, 0);
		pickPostType(create, 0);
		Screens.type(create, R.id.edt_job_description, "教一年级语文");
		Screens.type(create, R.id.edt_work_place, "本校");
		Screens.type(create, R.id.edt_email, "zhang@school.test");
		// Giving the user an empty orgs list makes the server refuse the publish, which exercises
		// the failure path.
		server.store.row("users", SignIn.USER_ID).add("orgs", new com.google.gson.JsonArray());
		Screens.click(create, R.id.btn_confirm);

		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// A refusal is reported as a notification rather than a toast, so the test polls the
		// notification manager and then reads the first notification's text.
		assertTrue(Screens.waitFor(() -> Shadows.shadowOf(nm).getAllNotifications().size() > 0));
		assertEquals("发送失败", String.valueOf(Shadows.shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
		// Waits until the form has left its waiting state, so the isFinishing check below is not
		// made while the send is still pending.
		assertTrue(Screens.awaitNotWaiting(create));
		assertFalse(create.isFinishing());
		// The refused publish leaves the recruitments table at one row.
		assertEquals(1, server.store.table("recruitments").size());
	}

	/** Taps the job category and picks the item from the categories the server gives. */
	private static void pickPostType(Activity create, int item) {
		// The dialog shown before the tap is kept so that the wait can tell when a different
		// dialog, the category list, has appeared.
		android.app.AlertDialog before = Screens.dialog();
		Screens.click(create, R.id.tv_post_type);
		// The category dialog is compared by identity, because a stale dialog from an earlier step
		// would otherwise be clicked.
		assertTrue(Screens.waitFor(() -> Screens.dialog() != before));
		Shadows.shadowOf(Screens.dialog()).clickOnItem(item);
	}

	/**
	 * From the homework tab's post button, the post screen's "more" (shown to no one on the phone,
	 * so tapped here as its listener takes it) and the menu item: 0 recruitment, 1 supply, 2 demand.
	 */
	static Activity openFromMoreMenu(Activity main, int item) {
		Screens.click(main, R.id.fl_tab_homework);
		Screens.click(main, R.id.btn_create);
		Activity post = SignIn.openNext();
		// The more button is tapped through its listener even though it is not shown on the phone.
		Screens.click(post, R.id.ll_more);
		Shadows.shadowOf(Screens.dialog()).clickOnItem(item);
		// Choosing a menu item closes the post screen, so the next activity started is the chosen
		// form.
		assertTrue(post.isFinishing());
		// openNext returns the activity the menu item started, which is the form for the given
		// item.
		return SignIn.openNext();
	}
}
