/*
 * Tests what IMService does with pushes from the broker. Each test signs in and starts the
 * services, which returns once IMService has subscribed and the bar has been cleared. The
 * replacement server then sends letters, posts, likes, comments and applications through
 * MessageEndpoints. Assertions read each notification's text, the number of notifications and the
 * intent a tap carries. A tap is simulated by handing that intent to the running MainAct and
 * taking the screen MainAct starts. Between two pushes under one notification id,
 * replaceExtrasOfPendingIntents is called so the second tap carries only its own extras.
 */
package cn.evvavia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import cn.evvavia.local.AppLocalCache;
import cn.evvavia.model.PLMessage;
import cn.evvavia.poll.MessageCountPollThread;
import cn.evvavia.server.MessageEndpoints;
import cn.evvavia.server.ReplacementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;

/** The pushes IMService receives from the broker, their notifications, counters and targets. */
@RunWith(RobolectricTestRunner.class)
public class IMServiceTest {

	private static final int SCHOOL = 100;

	private ReplacementServer server;
	private Activity main;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() {
		NewProcess.start();
		server = ReplacementServer.start();
		main = SignIn.toMain();
		SignIn.startServices(server);
		notifications = Shadows.shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@After
	public void tearDown() {
		SignIn.close();
		server.stop();
	}

	@Test
	public void aLetterFromAParentNotifiesShowsItsRowAndOpensTheConversation() {
		// sendLetter returns the conversation's id, which the opened conversation screen must
		// carry in its pl_group extra.
		int listId = MessageEndpoints.sendLetter(server, 3001, SignIn.USER_ID, "老师好");

		awaitText(IMService.MSG_NOTIFICATION_ID, "陈建国给您发来一条消息");
		assertTrue(Screens.waitFor(() -> Screens.texts(main).contains("陈建国：老师好")));
		// The server must also have been asked for the conversation through
		// PersonalLetterApi/getGroup.
		assertTrue(server.store.calls.contains("PersonalLetterApi/getGroup"));

		Activity letters = tap(IMService.MSG_NOTIFICATION_ID);
		assertEquals(listId, ((PLMessage) letters.getIntent().getParcelableExtra("pl_group")).getGroupId());
		assertTrue(Screens.waitFor(() -> Screens.texts(letters).contains("老师好")));
	}

	@Test
	public void aMutedConversationGetsItsLetterWithoutANotification() {
		int listId = MessageEndpoints.sendLetter(server, 3001, SignIn.USER_ID, "老师好");
		awaitText(IMService.MSG_NOTIFICATION_ID, "陈建国给您发来一条消息");
		((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// The bar is emptied and this conversation muted locally, so the next letter must show its
		// row but add no notification.
		AppLocalCache.savePlMessageIfNotify(listId, false);

		MessageEndpoints.sendLetter(server, 3001, SignIn.USER_ID, "孩子今天请假");
		// The homework push gives a notification to wait for, and the count of one afterwards
		// shows that the muted letter added none.
		MessageEndpoints.pushHomework(server, SCHOOL);
		awaitText(IMService.HOME_NOTIFICATION_ID, "您有新的作业");
		assertTrue(Screens.waitFor(() -> Screens.texts(main).contains("陈建国：孩子今天请假")));
		assertEquals(1, notifications.size());
	}

	@Test
	public void noticeActivityAndHomeworkPushesNotifyAndOpenTheirScreens() {
		MessageEndpoints.pushNotice(server, SCHOOL);
		awaitText(IMService.HOME_NOTIFICATION_ID, "您有新的通知");
		// Notice and activity both open ClassActivity; they differ in the category id saved as
		// current, 2 for a notice and 4 for an activity.
		assertEquals("ClassActivity", Screens.target(tapIntent(IMService.HOME_NOTIFICATION_ID)));
		assertEquals(2, AppLocalCache.getCurrentCategoryId());

		SignIn.replaceExtrasOfPendingIntents();
		MessageEndpoints.pushActivity(server, SCHOOL);
		awaitText(IMService.HOME_NOTIFICATION_ID, "您有新的活动");
		assertEquals("ClassActivity", Screens.target(tapIntent(IMService.HOME_NOTIFICATION_ID)));
		assertEquals(4, AppLocalCache.getCurrentCategoryId());

		SignIn.replaceExtrasOfPendingIntents();
		MessageEndpoints.pushHomework(server, SCHOOL);
		awaitText(IMService.HOME_NOTIFICATION_ID, "您有新的作业");
		// For homework, the tap's intent is delivered straight to MainAct and must select the
		// homework tab.
		SignIn.deliver(main, Shadows.shadowOf(notifications.getNotification(IMService.HOME_NOTIFICATION_ID).contentIntent).getSavedIntent());
		assertTrue(main.findViewById(R.id.fl_tab_homework).isSelected());
	}

	@Test
	public void anOlderNotificationKeepsItsOwnTargetAfterANewerOneOfAnotherType() {
		MessageEndpoints.pushHomework(server, SCHOOL);
		awaitText(IMService.HOME_NOTIFICATION_ID, "您有新的作业");
		MessageEndpoints.sendLetter(server, 3001, SignIn.USER_ID, "老师好");
		awaitText(IMService.MSG_NOTIFICATION_ID, "陈建国给您发来一条消息");
		// Drains the activities started so far, so the check below sees only what the homework tap
		// starts.
		while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			;

		// The homework notification, older than the letter's, must still select the homework tab
		// and start nothing, while the letter's notification still leads to PersonalLetterListAct.
		SignIn.deliver(main, Shadows.shadowOf(notifications.getNotification(IMService.HOME_NOTIFICATION_ID).contentIntent).getSavedIntent());
		assertTrue(main.findViewById(R.id.fl_tab_homework).isSelected());
		assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("PersonalLetterListAct", Screens.target(tapIntent(IMService.MSG_NOTIFICATION_ID)));
	}

	@Test
	public void likesAndCommentsOnHomeworkOpenThePost() {
		// 77 and 78 are the posts liked and commented on, and each tap's intent must carry its id
		// as the string weibo_id together with its type. The like tap also sets showLike to 1 and
		// leaves the homework tab selected.
		MessageEndpoints.pushHomeworkLike(server, SignIn.USER_ID, 77);
		awaitText(IMService.HOME_NOTIFICATION_ID, "有人赞了您的作业");
		Intent post = tapIntent(IMService.HOME_NOTIFICATION_ID);
		assertEquals("WeiboDetailAct", Screens.target(post));
		assertEquals("77", post.getStringExtra("weibo_id"));
		assertEquals("like", post.getStringExtra("type"));
		assertEquals("1", post.getStringExtra("showLike"));
		assertTrue(main.findViewById(R.id.fl_tab_homework).isSelected());

		SignIn.replaceExtrasOfPendingIntents();
		MessageEndpoints.pushHomeworkComment(server, SignIn.USER_ID, 78);
		awaitText(IMService.HOME_NOTIFICATION_ID, "有人评论了您的作业");
		post = tapIntent(IMService.HOME_NOTIFICATION_ID);
		assertEquals("78", post.getStringExtra("weibo_id"));
		assertEquals("comment", post.getStringExtra("type"));
	}

	@Test
	public void classAndGroupApplicationsAreCountedAndSummedUp() {
		// Applications build up in one notification: one is shown as sent with a trailing
		// semicolon, two class applications are summed as 2条班级消息, and a group application is added
		// after \r\n.
		MessageEndpoints.pushOrg(server, SignIn.USER_ID, "陈建国 申请加入 一年级1班");
		awaitText(IMService.APPLY_NOTIFICATION_ID, "陈建国 申请加入 一年级1班;");
		MessageEndpoints.pushOrg(server, SignIn.USER_ID, "林秀英 申请加入 一年级1班");
		awaitText(IMService.APPLY_NOTIFICATION_ID, "2条班级消息");
		MessageEndpoints.pushGroup(server, SignIn.USER_ID, "周伟 申请加入 家长群");
		awaitText(IMService.APPLY_NOTIFICATION_ID, "2条班级消息\r\n周伟 申请加入 家长群;");

		// The poll thread's counts must also reflect the pushes: two class applications and one
		// group application.
		assertEquals(2, MessageCountPollThread.getInstance().getNewMessageCount().getFreshmanCount());
		assertEquals(1, MessageCountPollThread.getInstance().getNewMessageCount().getGroupApplyMsgCount());
	}

	@Test
	public void noticesSwitchedOffOnTheServerAreNotNotifiedButHomeworkIs() {
		// Notices are switched off in the server's user row; the my tab is tapped twice and the
		// test waits until the local notice state reads false.
		server.store.row("users", SignIn.USER_ID).addProperty("hmessonoff", 0);
		Screens.click(main, R.id.fl_tab_my);
		Screens.click(main, R.id.fl_tab_my);
		assertTrue(Screens.waitFor(() -> !AppLocalCache.getHomeNoticeState()));

		MessageEndpoints.pushNotice(server, SCHOOL);
		MessageEndpoints.pushActivity(server, SCHOOL);
		MessageEndpoints.pushHomework(server, SCHOOL);
		// Only the homework push may notify, so notices and activities pushed before it leave the
		// bar with just one notification.
		awaitText(IMService.HOME_NOTIFICATION_ID, "您有新的作业");
		assertEquals(1, notifications.size());
	}

	@Test
	public void schoolLettersNotifyOnlyWhereTheSchoolHasThem() {
		// With the school marked as having no letters, a school-letter push adds nothing, and the
		// homework push after it gives a notification to wait for.
		AppLocalCache.haveSchoolLetter(false);
		MessageEndpoints.pushSchoolLetter(server, SCHOOL);
		MessageEndpoints.pushHomework(server, SCHOOL);
		awaitText(IMService.HOME_NOTIFICATION_ID, "您有新的作业");
		assertEquals(1, notifications.size());

		// Once the school has letters, the same push notifies under its own id, and its tap leads
		// through MainAct to SchoolLetterAct.
		AppLocalCache.haveSchoolLetter(true);
		SignIn.replaceExtrasOfPendingIntents();
		MessageEndpoints.pushSchoolLetter(server, SCHOOL);
		awaitText(IMService.SCHOOL_LETTER_NOTIFICATION_ID, "您有新的校园书信");
		assertEquals("SchoolLetterAct", Screens.target(tapIntent(IMService.SCHOOL_LETTER_NOTIFICATION_ID)));
	}

	/** Waits until the notification with this id says the text. */
	private void awaitText(int id, String text) {
		// Waits for the exact text, since an id can show an earlier text first; the assertions
		// after list the notifications present if the text never comes.
		Screens.waitFor(() -> notifications.getNotification(id) != null && text.equals(said(id)));
		assertTrue("no notification " + id + " " + notifications.getAllNotifications(), notifications.getNotification(id) != null);
		assertEquals(text, said(id));
	}

	private String said(int id) {
		return String.valueOf(notifications.getNotification(id).extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	/** Taps the notification: its intent comes to the running MainAct; the intent of the screen MainAct opens. */
	private Intent tapIntent(int id) {
		// Every notification here targets MainAct; deliver hands the intent to the opened MainAct,
		// and awaitNextIntent returns the intent MainAct starts.
		Intent tap = Shadows.shadowOf(notifications.getNotification(id).contentIntent).getSavedIntent();
		assertEquals("MainAct", Screens.target(tap));
		SignIn.deliver(main, tap);
		return Screens.awaitNextIntent();
	}

	/**
	 * Opens the screen the tap leads to through SignIn, so close() destroys it with the others.
	 */
	private Activity tap(int id) {
		return SignIn.open(tapIntent(id));
	}
}
