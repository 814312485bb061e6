/*
 * Checks the school-letter screen for SCHOOL, with eleven letters stored on the server before each
 * test. The screen is reached either from the letter push's notification or from the message
 * centre's row. The tests then check the newest-first order, paging, the clearing of the unread
 * count and the local SQLite copy. A third test checks that AppLocalCache's have-letters flag
 * turns false when the server's categories change.
 */
package cn.evvavia.ui.schoolletter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.evvavia.NewProcess;
import cn.evvavia.R;
import cn.evvavia.Screens;
import cn.evvavia.SignIn;
import cn.evvavia.local.AppLocalCache;
import cn.evvavia.local.data.WeiboSchoolLetterSqlHelper;
import cn.evvavia.model.Weibo;
import cn.evvavia.server.MessageEndpoints;
import cn.evvavia.server.ReplacementServer;
import cn.evvavia.service.IMService;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The school letters (category 5 of the school), from their push and the message centre. */
@RunWith(RobolectricTestRunner.class)
public class SchoolLetterActTest {

	/**
	 * The school id used as each letter's company_id, the message record's orgid, the push target
	 * and the local query key.
	 */
	private static final int SCHOOL = 100;

	private ReplacementServer server;

	@Before
	public void setUp() {
		NewProcess.start();
		server = ReplacementServer.start();
		// Letters 15001 to 15011 with contents numbered 1 to 11; later ids get later ctimes, so
		// the eleventh letter is the newest.
		for (int i = 1; i <= 11; i++)
			server.store.insert("weibos", letter(15000 + i, "校园书信第" + i + "封"));
	}

	@After
	public void tearDown() {
		SignIn.close();
		server.stop();
	}

	@Test
	public void aLetterPushOpensTheLettersNewestFirstAndTheNextPageFollows() {
		Activity main = SignIn.toMain();
		SignIn.startServices(server);
		// The push is sent only after the cache reports that the school has letters.
		assertTrue(Screens.waitFor(AppLocalCache::isHaveSchoolLetter));
		MessageEndpoints.pushSchoolLetter(server, SCHOOL);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(Screens.waitFor(() -> Shadows.shadowOf(nm).getNotification(IMService.SCHOOL_LETTER_NOTIFICATION_ID) != null));
		// Delivers the notification's saved content intent to the main screen as a tap would,
		// which then opens the letters.
		SignIn.deliver(main, Shadows.shadowOf(nm.getActiveNotifications()[0].getNotification().contentIntent).getSavedIntent());
		Activity letters = SignIn.openNext();
		assertEquals("SchoolLetterAct", letters.getClass().getSimpleName());

		ListView list = (ListView) letters.findViewById(R.id.lv_home);
		// Twelve entries are ten letters plus one entry before and one after them: position 0 is
		// not a letter, and the newest letter, 15011, sits at position 1.
		assertTrue(Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 12));
		assertEquals("校园书信第11封", ((Weibo) list.getItemAtPosition(1)).getContent());
		assertTrue(Screens.waitFor(() -> server.store.calls.contains("UserApi/ClearNewMessageRecordNotReadCount")));
		// The first page is also kept locally: ten rows for school 100 in category 5.
		assertEquals(10, WeiboSchoolLetterSqlHelper.getInstance(letters).getWeiBoList(SCHOOL, 5).size());

		((View) letters.findViewById(R.id.xlistview_footer_hint_textview).getParent()).performClick();
		assertTrue(Screens.waitFor(() -> list.getAdapter().getCount() == 13));
		assertEquals("校园书信第1封", ((Weibo) list.getItemAtPosition(11)).getContent());
	}

	@Test
	public void theMessageCentreRowOpensTheLettersWhoseMyButtonReachesTheMeTab() {
		// A data type 14 record with one unread letter for the signed-in user is stored before
		// sign-in, so the message centre lists it.
		JsonObject row = server.store.insert("messageRecords", new JsonObject());
		row.addProperty("uid", SignIn.USER_ID);
		row.addProperty("orgid", SCHOOL);
		row.addProperty("data_type", 14);
		row.addProperty("not_read_count", 1);
		row.addProperty("topic", "校园书信");
		row.addProperty("content", "校园书信第11封");
		row.addProperty("ctime", 1709290800);
		Activity main = SignIn.toMain();
		ListView rows = (ListView) main.findViewById(R.id.lv_new_message);
		assertTrue(Screens.waitFor(() -> Screens.findText(rows, "校园书信第11封") != null));
		// Only the child row holding the letter text is clicked; no row order is assumed.
		for (int i = 0; i < rows.getChildCount(); i++)
			if (Screens.findText(rows.getChildAt(i), "校园书信第11封") != null)
				rows.getChildAt(i).performClick();
		Activity letters = SignIn.openNext();
		assertEquals("SchoolLetterAct", letters.getClass().getSimpleName());
		assertTrue(Screens.waitFor(() -> ((ListView) letters.findViewById(R.id.lv_home)).getAdapter() != null
				&& ((ListView) letters.findViewById(R.id.lv_home)).getAdapter().getCount() == 12));

		Screens.click(letters, R.id.btn_my);
		// The my button starts MainAct; delivering that intent to the existing main screen selects
		// its my tab.
		Intent my = Screens.awaitNextIntent();
		assertEquals("MainAct", Screens.target(my));
		SignIn.deliver(main, my);
		assertTrue(main.findViewById(R.id.fl_tab_my).isSelected());
	}

	@Test
	public void aSchoolThatNoLongerHasLettersIsMarkedSo() {
		// The flag is set to true up front in the preferences file named after the user id, so
		// only the sign-in's check can turn it false.
		RuntimeEnvironment.getApplication().getSharedPreferences(String.valueOf(SignIn.USER_ID), Context.MODE_PRIVATE).edit()
				.putBoolean(AppLocalCache.IS_HAVE_SCHOOL_LETTER, true).commit();
		// With entry 4 dropped from the server's categories, the sign-in should find no letters
		// and clear the flag.
		server.store.table("categories").remove(4);
		SignIn.toMain();
		assertTrue(Screens.waitFor(() -> !AppLocalCache.isHaveSchoolLetter()));
	}

	/** A school letter as the feed's posts are stored: the post's JSON with its school and category 5. */
	private static JsonObject letter(int id, String content) {
		JsonObject w = new JsonObject();
		w.addProperty("id", id);
		w.addProperty("uid", 1003);
		w.addProperty("uname", "王芳");
		w.addProperty("content", content);
		// ctime grows with id, so ordering by time and by id agree.
		w.addProperty("ctime", 1709251200 + id);
		w.addProperty("company_id", SCHOOL);
		w.addProperty("cateid", 5);
		return w;
	}
}
