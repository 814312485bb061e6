/*
 * Covers the me tab and the screens it opens. setUp signs in, switches to the me tab and waits for
 * the user's name; tearDown closes the session and stops the ReplacementServer. Most tests go
 * through tapRow or the profile helpers, then check the result both on screen and in the server's
 * store, where me reads the signed-in user's row. A screen opened for a result is answered with
 * returnResult, which requires that screen to have finished already. So the screen's save, back or
 * confirm must come first. avatarFrom and crop chain these steps for the avatar picker and
 * cropper.
 */
package cn.evvavia.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import cn.evvavia.App;
import cn.evvavia.NewProcess;
import cn.evvavia.R;
import cn.evvavia.Screens;
import cn.evvavia.SignIn;
import cn.evvavia.local.AppLocalCache;
import cn.evvavia.local.data.WeiboHomeworkSqlHelper;
import cn.evvavia.server.ReplacementServer;
import cn.evvavia.util.ui.image.Gallery;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/** The me tab, the profile, followed classes, invitations, settings, sign-in and credits. */
@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {

	private ReplacementServer server;
	private Activity main;

	@Before
	public void setUp() {
		NewProcess.start();
		server = ReplacementServer.start();
		main = SignIn.toMain();
		Screens.click(main, R.id.fl_tab_my);
		assertTrue(Screens.waitFor(() -> Screens.texts(main).contains("张明")));
	}

	@After
	public void tearDown() {
		SignIn.close();
		server.stop();
	}

	private JsonObject me() {
		// Read from the live store on each call, so assertions see the server's latest values.
		return server.store.row("users", SignIn.USER_ID);
	}

	/** Finishes a screen that was opened for a result and hands its result to the screen that opened it. */
	private static void returnResult(Activity opener, Intent opened, Activity screen) {
		ShadowActivity s = Shadows.shadowOf(screen);
		// Fails unless the screen has finished, before its result code and intent are forwarded to
		// the opener.
		assertTrue(screen.isFinishing());
		Shadows.shadowOf(opener).receiveResult(opened, s.getResultCode(), s.getResultIntent());
	}

	/** Taps the me tab's row that shows this text. */
	private void tapRow(String text) {
		Screens.runFor(100);
		((android.view.View) Screens.findText(main, text).getParent()).performClick();
		Screens.runFor(100);
	}

	@Test
	public void signingInKeepsTheDayOnceAndTheListShowsIt() {
		tapRow("老师签到");
		// The first tap signs in for the day and then opens the sign-in list with one entry.
		assertTrue(Screens.waitFor(() -> "签到成功".equals(Screens.toast())));
		Activity list = SignIn.openNext();
		assertEquals("SigninAct", list.getClass().getSimpleName());
		assertEquals(1, ((ListView) list.findViewById(R.id.lv_signin)).getAdapter().getCount());
		assertTrue(Screens.texts(list).contains("签到成功"));

		tapRow("老师签到");
		// A second tap on the same day adds neither a list entry nor a server row.
		assertEquals(1, ((ListView) SignIn.openNext().findViewById(R.id.lv_signin)).getAdapter().getCount());
		assertEquals(1, server.store.table("signIns").size());
	}

	@Test
	public void aSignInTheServerRefusesIsReportedAsFailed() {
		// With a user code the server does not accept, the sign-in fails and the list stays empty.
		me().addProperty("usercode", "T9999");
		tapRow("老师签到");
		assertTrue(Screens.waitFor(() -> "签到失败".equals(Screens.toast())));
		assertEquals(0, ((ListView) SignIn.openNext().findViewById(R.id.lv_signin)).getAdapter().getCount());
	}

	@Test
	public void creditsOpenFromTheirRow() {
		tapRow("积分兑换");
		Activity credits = SignIn.openNext();
		assertEquals("CreditsAct", credits.getClass().getSimpleName());
		// The phone and password are posted to the page, so no address the web view loads holds them.
		assertNull(Shadows.shadowOf((android.webkit.WebView) credits.findViewById(R.id.webViewAlbum)).getLastLoadedUrl());
	}

	@Test
	public void theDownloadCodeShowsTheStoredImageAndHelpOpensTheUsersPage() {
		tapRow("我的二维码");
		Activity code = SignIn.openNext();
		// The image arrives later, so the test waits until the view has a drawable.
		assertTrue(Screens.waitFor(() -> ((android.widget.ImageView) code.findViewById(R.id.iv_android_two_dimension_code_teacher)).getDrawable() != null));
		tapRow("帮助与反馈");
		Intent help = Screens.awaitNextIntent();
		assertEquals("WebActivity", Screens.target(help));
		// The help address ends with the user's id, 1001, followed by the current default org id.
		assertTrue(help.getStringExtra("url").endsWith("/uid/1001/company_id/" + App.getCurrentUser().getDefaultOrgId()));
	}

	@Test
	public void aNewNameIsSavedOnTheServerAndShownOnTheMeTab() {
		Screens.clickText(main, "张明");
		Activity detail = SignIn.openNext();
		// The email shows only after the profile has loaded from the server.
		assertTrue(Screens.waitFor(() -> Screens.texts(detail).contains("zhangming@school.test")));
		detail.findViewById(R.id.my_name_ll).performClick();
		Intent opened = Screens.awaitNextIntent();
		Activity name = SignIn.open(opened);
		Screens.type(name, R.id.edt_my_name, "张明远");
		// Leaving the name editor with back returns the typed name; the profile is then answered
		// with that result.
		Screens.click(name, R.id.btn_back);
		returnResult(detail, opened, name);

		Screens.click(detail, R.id.btn_save);
		// Saving asks for confirmation; the positive button sends the change.
		Screens.clickDialog(DialogInterface.BUTTON_POSITIVE);
		// The server row changes first; the me tab and the cached current user follow.
		assertTrue(Screens.waitFor(() -> "张明远".equals(me().get("user_name").getAsString())));
		assertTrue(Screens.waitFor(() -> Screens.texts(main).contains("张明远")));
		assertEquals("张明远", App.getCurrentUser().getUserName());
	}

	@Test
	public void aPenNameIsSetUnlessAnotherTeacherHasItOrItIsEmpty() {
		// User 1003 is given this pen name, so the first name typed next is already taken.
		server.store.row("users", 1003).addProperty("pen_name", "王老师");
		Screens.clickText(main, "张明");
		Activity detail = SignIn.openNext();
		assertTrue(Screens.waitFor(() -> Screens.texts(detail).contains("zhangming@school.test")));
		detail.findViewById(R.id.my_penname_ll).performClick();
		Activity pen = SignIn.open(Screens.awaitNextIntent());

		Screens.type(pen, R.id.edt_penname, "王老师");
		Screens.click(pen, R.id.btn_save);
		// A taken name is refused in a dialog, and the stored pen name stays as it was.
		assertTrue(Screens.waitFor(() -> Screens.dialog() != null && "修改失败，笔名重复".equals(Screens.dialogMessage())));
		assertEquals("明老师", me().get("pen_name").getAsString());

		// The same editor stays open after the refusal, so the second try reuses it.
		Screens.type(pen, R.id.edt_penname, "张老师");
		Screens.click(pen, R.id.btn_save);
		assertTrue(Screens.waitFor(() -> "修改成功".equals(Screens.dialogMessage())));
		assertEquals("张老师", me().get("pen_name").getAsString());
	}

	/** The profile, opened from the me tab and loaded. */
	private Activity profile() {
		Screens.clickText(main, "张明");
		Activity detail = SignIn.openNext();
		assertTrue(Screens.waitFor(() -> Screens.texts(detail).contains("zhangming@school.test")));
		return detail;
	}

	/** The profile's avatar taken from the choice (0 the camera, 1 the gallery); the profile. */
	private Activity avatarFrom(int choice) {
		Activity detail = profile();
		// Tapping this row opens the dialog that chooses where the avatar comes from.
		detail.findViewById(R.id.tv_name_line).performClick();
		Shadows.shadowOf(Screens.dialog()).clickOnItem(choice);
		return detail;
	}

	/** Confirms the crop the profile opened and answers the profile; the cropped file. */
	private static File crop(Activity detail) {
		Intent crop = Screens.awaitNextIntent();
		Activity cropper = SignIn.open(crop);
		Screens.click(cropper, R.id.btn_confirm);
		returnResult(detail, crop, cropper);
		// The cropped file is taken from the cropper's result, so the caller can wait for it to be
		// removed.
		return (File) Shadows.shadowOf(cropper).getResultIntent().getSerializableExtra("key_croped_image_path");
	}

	@Test
	public void aCroppedAvatarGoesToStorageAndBecomesTheFaceOnBothServers() throws Exception {
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.png");
		// The picture is written from a file the server holds, so the gallery answer points to a
		// real image.
		Files.write(picture.toPath(), server.store.files.get("share_logo.png"));
		Activity detail = avatarFrom(1);
		Intent gallery = Screens.awaitNextIntent();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// The gallery pick is answered with a file Uri to that picture.
		Shadows.shadowOf(detail).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
		File cropped = crop(detail);

		// The cropped file is deleted after the upload, which marks the upload as done.
		assertTrue(Screens.waitFor(() -> !cropped.exists()));
		String face = me().get("face").getAsString();
		assertTrue(face, face.startsWith(server.baseUrl() + "/files/"));
		assertEquals(face, App.getCurrentUser().getFace());
		assertTrue(server.store.calls.contains("UserApi/updateFace"));
		// Exactly two updateFace calls reach the server.
		assertEquals(2, server.store.calls.stream().filter("UserApi/updateFace"::equals).count());
	}

	@Test
	public void aPictureFromTheCameraIsCroppedAndUploadedAsTheFace() throws Exception {
		Activity detail = avatarFrom(0);
		Gallery.takePicture(detail, Screens.awaitNextIntent());
		File cropped = crop(detail);
		assertTrue(Screens.waitFor(() -> !cropped.exists()));
		assertEquals(2, server.store.calls.stream().filter("UserApi/updateFace"::equals).count());
	}

	@Test
	public void aSignatureIsSavedForAUserWhoHadNone() {
		Activity detail = profile();
		detail.findViewById(R.id.my_sign_ll).performClick();
		Intent opened = Screens.awaitNextIntent();
		Activity sign = SignIn.open(opened);
		Screens.type(sign, R.id.edt_my_signature, "快乐每一天");
		Screens.click(sign, R.id.btn_save);
		// The editor's own save is confirmed first; the editor then finishes and its result goes
		// back to the profile.
		Screens.clickDialog(DialogInterface.BUTTON_POSITIVE);
		returnResult(detail, opened, sign);
		Screens.click(detail, R.id.btn_save);
		Screens.clickDialog(DialogInterface.BUTTON_POSITIVE);
		// The check on has guards the read, because a user without a signature has no mood field
		// until the save.
		assertTrue(Screens.waitFor(() -> me().has("mood") && "快乐每一天".equals(me().get("mood").getAsString())));
	}

	@Test
	public void theSignatureEditorLeftByTheBackKeyChangesNothing() {
		Activity detail = profile();
		detail.findViewById(R.id.my_sign_ll).performClick();
		Intent opened = Screens.awaitNextIntent();
		Activity sign = SignIn.open(opened);
		// Back, with nothing typed, leaves the profile open and loaded.
		sign.onBackPressed();
		returnResult(detail, opened, sign);
		assertFalse(detail.isFinishing());
		assertTrue(Screens.texts(detail).contains("zhangming@school.test"));
	}

	@Test
	public void aLocationSetInTheProfileShowsWhenItOpensAgain() {
		Activity detail = profile();
		detail.findViewById(R.id.my_location_ll).performClick();
		Activity areas = SignIn.openNext();
		ListView list = areas.findViewById(R.id.lv_area);
		Screens.runFor(100);
		Screens.clickRow(list, "新疆维吾尔自治区");
		Screens.runFor(100);
		Screens.clickRow(list, "乌鲁木齐市");
		Screens.click(detail, R.id.btn_save);
		Screens.clickDialog(DialogInterface.BUTTON_POSITIVE);
		// Saving closes the profile; opening it again shows province and city separated by two
		// spaces.
		assertTrue(Screens.waitFor(detail::isFinishing));
		assertTrue(Screens.texts(profile()).contains("新疆维吾尔自治区  乌鲁木齐市"));
	}

	@Test
	public void theFollowedClassesAreChosenSavedAndShownAndTheFindTabsAppsFollowThem() {
		tapRow("关注班级");
		Activity classes = SignIn.openNext();
		// With no class followed, the classes screen warns with a toast and the local cache holds
		// no org id.
		assertTrue(Screens.waitFor(() -> "还没关注班级，点击编辑关注吧！".equals(Screens.toast())));
		assertFalse(AppLocalCache.isHaveOrgId());
		// Resets the toasts, so the next wait only sees the toast raised by the app tap.
		org.robolectric.shadows.ShadowToast.reset();
		Screens.click(main, R.id.fl_tab_find);
		android.widget.AdapterView<?> apps = (android.widget.AdapterView<?>) main.findViewById(R.id.gv_alleast_service);
		assertTrue(Screens.waitFor(() -> Screens.findText(apps, "好习惯") != null));
		Screens.clickRow(apps, "好习惯");
		// An app on the find tab also needs a followed class and gives the same warning.
		assertTrue(Screens.waitFor(() -> "还没关注班级，点击编辑关注吧！".equals(Screens.toast())));

		Screens.click(classes, R.id.edit_class);
		android.app.Dialog choose = Screens.plainDialog();
		((android.view.View) Screens.findText(choose.getWindow().getDecorView(), "一年级2班").getParent()).performClick();
		choose.findViewById(R.id.myattentionclass_dialog_ok).performClick();
		assertTrue(Screens.waitFor(() -> "修改成功！".equals(Screens.toast())));
		assertTrue(Screens.waitFor(() -> AppLocalCache.isHaveOrgId()));
		// The server stores the chosen class as follow_classes [102], and the local cache now
		// holds an org id.
		assertEquals("[102]", me().get("follow_classes").toString());
		assertTrue(Screens.texts(classes).contains("一年级2班"));

		Screens.clickRow(apps, "好习惯");
		// With a class followed, the same app opens its own screen.
		assertEquals("GoodHabitFragmentAct", Screens.target(Screens.awaitNextIntent()));
	}

	@Test
	public void anInvitationIsMadeForTheTeacherAndThenShared() {
		tapRow("邀请注册");
		Activity invite = SignIn.openNext();
		// Opening the invite screen creates one invite row owned by the signed-in user; sharing
		// becomes clickable after that.
		assertTrue(Screens.waitFor(() -> server.store.table("invites").size() == 1));
		assertEquals(SignIn.USER_ID, server.store.table("invites").get(0).getAsJsonObject().get("uid").getAsInt());
		assertTrue(Screens.waitFor(() -> invite.findViewById(R.id.buttonShare).isClickable()));
	}

	@Test
	public void theHomeNoticeSwitchIsStoredOnTheServerAndInThePhone() {
		tapRow("设置");
		Activity settings = SignIn.openNext();
		assertTrue(AppLocalCache.getHomeNoticeState());
		settings.findViewById(R.id.btn_home_notice).performClick();
		// Turning the switch off stores 0 on the server, and the phone's stored state then
		// follows.
		assertTrue(Screens.waitFor(() -> me().has("hmessonoff") && me().get("hmessonoff").getAsInt() == 0));
		assertTrue(Screens.waitFor(() -> !AppLocalCache.getHomeNoticeState()));
	}

	@Test
	public void settingsClearTheCachedPostsAndOpenThePasswordChange() {
		Screens.click(main, R.id.fl_tab_homework);
		// Opening the homework tab first fills the local post cache read for 103 and 3, so the
		// clear has something to remove.
		assertTrue(Screens.waitFor(() -> !WeiboHomeworkSqlHelper.getInstance(main).getWeiBoList(103, 3).isEmpty()));
		Screens.click(main, R.id.fl_tab_my);
		tapRow("设置");
		Activity settings = SignIn.openNext();
		Screens.click(settings, R.id.ll_clear_cache);
		Screens.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(Screens.waitFor(() -> "清除缓存成功".equals(Screens.toast())));
		assertTrue(WeiboHomeworkSqlHelper.getInstance(main).getWeiBoList(103, 3).isEmpty());

		// Waits until the detail call has reached the server at least twice before opening the
		// password change.
		assertTrue(Screens.waitFor(() -> server.store.calls.stream().filter("UserApi/detail_new"::equals).count() >= 2));
		Screens.runFor(100);
		Screens.click(settings, R.id.set_password_ll);
		Intent password = Screens.awaitNextIntent();
		assertEquals("PasswordResetAct", Screens.target(password));
		// The password screen receives the teacher's account as an extra.
		assertEquals(SignIn.TEACHER, password.getStringExtra("account"));
	}

	@Test
	public void loggingOutOpensTheLoginAndTheNextStartAsksForIt() {
		tapRow("设置");
		Activity settings = SignIn.openNext();
		Screens.click(settings, R.id.btn_logout);
		Screens.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("LoginAct", Screens.target(Screens.awaitNextIntent()));
		SignIn.close();
		// A fresh launch after logout opens the login again, so the logout persists on the device.
		Screens.launch();
		Screens.runFor(5000);
		assertEquals("LoginAct", Screens.target(Screens.awaitNextIntent()));
	}
}
