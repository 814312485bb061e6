/*
 * Tests the main screen after a signed-in start. It covers which tab opens first and how retapping
 * reloads it, tab taps uploaded in a behaviour-log batch, the image size and once-a-day prompt
 * fetched at start, the version check and download, and the menu. It also covers pressing back
 * twice to exit, unread badges, and the return to login once the server forgets the session token.
 * Each test starts a new process state and the replacement server. SignIn.toMain opens the main
 * screen as the seed teacher, and SignIn.close and server.stop end it. Tests change server.store
 * between actions so the app's next fetch differs.
 */
package cn.evvavia.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.evvavia.AppConfig;
import cn.evvavia.NewProcess;
import cn.evvavia.R;
import cn.evvavia.Screens;
import cn.evvavia.SignIn;
import cn.evvavia.local.AppLocalCache;
import cn.evvavia.server.ReplacementServer;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Section 2: the main screen, its tabs, menu, start-up work and version check. */
@RunWith(RobolectricTestRunner.class)
public class MainActTest {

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
	public void opensOnTheMessageTabAndARetappedTabRefreshes() {
		Activity main = SignIn.toMain();
		assertTrue(main.findViewById(R.id.fl_tab_message).isSelected());
		// The message tab's list is waited for, since it loads after the screen opens.
		assertTrue(Screens.waitFor(() -> Screens.texts(main).contains("学校圈")));

		Screens.click(main, R.id.fl_tab_my);
		assertTrue(main.findViewById(R.id.fl_tab_my).isSelected());
		assertTrue(Screens.waitFor(() -> Screens.texts(main).contains("张明")));
		// The message list's text is gone once the my tab replaces it.
		assertFalse(Screens.texts(main).contains("学校圈"));

		// The seed user is renamed on the server. Only a fresh fetch on tapping the already
		// selected tab can show the new name.
		server.store.row("users", SignIn.USER_ID).addProperty("user_name", "张明远");
		Screens.click(main, R.id.fl_tab_my);
		assertTrue(Screens.waitFor(() -> Screens.texts(main).contains("张明远")));
	}

	@Test
	public void tabTapsAreLoggedToTheLogServer() {
		Activity main = SignIn.toMain();
		Screens.click(main, R.id.fl_tab_find);
		Screens.click(main, R.id.fl_tab_message);
		// Each tap is queued by a background thread: the upload cycle runs once both are.
		assertTrue(Screens.waitFor(() -> org.robolectric.util.ReflectionHelpers.<com.google.gson.JsonArray>getStaticField(
				com.jalvodor.behaviorlog.BehaviorLog.class, "m_JsonArray").size() == 2));
		// Running five seconds lets the upload cycle fire, and both entries must then arrive in a
		// single batch.
		Screens.runFor(5000);
		assertTrue(Screens.waitFor(() -> server.store.behaviorLogs.size() == 1));
		String batch = server.store.behaviorLogs.get(0);
		assertTrue(batch, batch.contains("\"module\":\"发现\"") && batch.contains("\"module\":\"消息\""));
		// Each entry carries the seed teacher's user id 1001 and school id 100.
		assertTrue(batch, batch.contains("\"userid\":1001") && batch.contains("\"school\":100"));
	}

	@Test
	public void startStoresTheImageSizeAndPromptsOncePerDay() {
		Activity main = SignIn.toMain();
		// The image size of 800 is the value the start-up config from the server gives.
		assertTrue(Screens.waitFor(() -> AppLocalCache.getimagesize() == 800));
		assertTrue(Screens.waitFor(() -> Screens.dialog() != null));
		assertEquals("欢迎使用，祝您工作顺利！", Screens.dialogMessage());
		// The prompt date is stored as today's yyyyMMdd, and that date is what limits the prompt
		// to once a day.
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), AppConfig.getPromptDate());

		SignIn.close();
		// The dialog count is taken before reopening, so the reopened screen on the same day must
		// add none.
		int shown = ShadowDialog.getShownDialogs().size();
		SignIn.open(new Intent(main, MainAct.class));
		// Waiting for the second start-up config call means the reopened screen has done its start
		// work, so an absent dialog is not just one still to come.
		Screens.waitFor(() -> server.store.calls.stream().filter("UserApi/getInitConfig"::equals).count() == 2);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
		// A version file naming 2.0, above the app's 1.0 shown on the about screen, makes the
		// start-up check offer an update with this description.
		server.store.staticFiles.put("version.json", "{\"version_name\": \"2.0\", \"description\": \"修复了已知问题\"}");
		SignIn.toMain();
		// If the wait times out, the prompt is null and the next line fails.
		View prompt = Screens.waitFor(() -> versionPrompt() != null) ? versionPrompt() : null;
		assertEquals("修复了已知问题", ((TextView) prompt.findViewById(R.id.tv_new_ver_info)).getText().toString());

		// Choosing to download in the background ends with a VIEW intent of the package MIME type.
		// The intent's file has exactly the bytes the server holds for the apk, and the prompt
		// window is gone.
		prompt.findViewById(R.id.tv_download_background).performClick();
		Intent install = Screens.awaitNextIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(server.store.files.get("evvavia.apk"), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		assertTrue(versionPrompt() == null);
	}

	@Test
	public void checkUpdateInTheMenuSaysSoWhenNoneIsNewerOrTheCheckFails() {
		Activity main = SignIn.toMain();
		// The menu is used only after the start-up requests have reached countRoll.
		Screens.waitFor(() -> server.store.calls.contains("UserApi/countRoll"));
		Shadows.shadowOf(main).clickMenuItem(R.id.action_checkupdate);
		// With the default version file, the check reports that the app is already the newest and
		// opens no prompt.
		assertTrue(Screens.waitFor(() -> main.getString(R.string.already_new_version).equals(Screens.toast())));
		assertTrue(versionPrompt() == null);

		// Without the version file the check fails. The toast log is reset so the earlier toast
		// cannot satisfy the next wait.
		server.store.staticFiles.remove("version.json");
		org.robolectric.shadows.ShadowToast.reset();
		Shadows.shadowOf(main).clickMenuItem(R.id.action_checkupdate);
		assertTrue(Screens.waitFor(() -> main.getString(R.string.no_new_version).equals(Screens.toast())));
	}

	@Test
	public void theMenuOpensSettingsAndAboutAndExits() {
		Activity main = SignIn.toMain();
		// Settings is checked by its intent's target, while about is opened as an activity so its
		// version text can be read.
		Shadows.shadowOf(main).clickMenuItem(R.id.action_settings);
		assertEquals("MySettingAct", Screens.target(Screens.awaitNextIntent()));
		Shadows.shadowOf(main).clickMenuItem(R.id.action_about);
		Activity about = SignIn.openNext();
		assertTrue(Screens.texts(about).contains("当前版本 1.0"));

		Shadows.shadowOf(main).clickMenuItem(R.id.action_exit);
		assertTrue(main.isFinishing());
	}

	@Test
	public void backLeavesOnlyWhenPressedTwice() {
		Activity main = SignIn.toMain();
		main.onBackPressed();
		// The first back only shows the press-again toast.
		assertEquals(main.getString(R.string.click_again_to_exit), Screens.toast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void tabBadgesCountUnreadMessagesAndTheDefaultClassesHomework() {
		// Each record gives kind, unread count and class. The message badge must read 5, which is
		// 2 + 3 from kinds 7 and 6. The homework badge must read 4, from kind 9 in class 103. The
		// kind-9 record of class 101 with 5 unread counts in neither badge, or the badges would
		// read 10 or 9.
		server.store.insert("messageRecords", record(7, 2, 103));
		server.store.insert("messageRecords", record(6, 3, 103));
		server.store.insert("messageRecords", record(9, 4, 103));
		server.store.insert("messageRecords", record(9, 5, 101));
		Activity main = SignIn.toMain();

		TextView messages = (TextView) main.findViewById(R.id.fl_tab_message).findViewById(R.id.tv_tab_new_count);
		TextView homework = (TextView) main.findViewById(R.id.fl_tab_homework).findViewById(R.id.tv_tab_new_count);
		// The homework tab clears its count on the server once its list has loaded; its badge then hides and keeps the count it showed.
		assertTrue(Screens.waitFor(() -> "5".equals(messages.getText().toString()) && "4".equals(homework.getText().toString())
				&& messages.getVisibility() == View.VISIBLE));
	}

	@Test
	public void anExpiredTokenLeadsBackToLogin() {
		Activity main = SignIn.toMain();
		Screens.click(main, R.id.fl_tab_my);
		Screens.waitFor(() -> Screens.texts(main).contains("张明"));
		// Clearing the server's session tokens makes the app's current token invalid for its next
		// request.
		server.store.sessionTokens.clear();

		// The retap fetches again, and the refused request starts LoginAct and finishes the main
		// screen.
		Screens.click(main, R.id.fl_tab_my);
		assertEquals("LoginAct", Screens.target(Screens.awaitNextIntent()));
		assertTrue(main.isFinishing());
	}

	/** A message-centre record of the seed teacher: its kind (BaseMessage.Type), unread count and class. */
	static JsonObject record(int dataType, int unread, int orgId) {
		// uid ties the record to the seed teacher. The topic and content are built from the kind
		// so that records differ, and the time is a fixed value in seconds.
		JsonObject r = new JsonObject();
		r.addProperty("uid", SignIn.USER_ID);
		r.addProperty("orgid", orgId);
		r.addProperty("data_type", dataType);
		r.addProperty("not_read_count", unread);
		r.addProperty("topic", "记录" + dataType);
		r.addProperty("content", "内容" + dataType);
		r.addProperty("ctime", 1700000100);
		r.addProperty("data_id", 0);
		return r;
	}

	/** The new-version window NewVersionHelper adds over the app, or null. */
	private static View versionPrompt() {
		// The prompt is a window added through the window manager rather than part of an activity,
		// so the shadow window manager's views are searched for the one holding the version text.
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		for (View v : ((ShadowWindowManagerImpl) Shadows.shadowOf(wm)).getViews())
			if (v.findViewById(R.id.tv_new_ver_info) != null)
				return v;
		return null;
	}
}
