/*
 * Drives the organization-apps screen against a ReplacementServer in a new process. setUp signs in
 * and opens the screen by intent, using the main screen as context. It then waits until loading
 * has ended and the apps layout is visible. Each test taps an app row by its label through tap. It
 * then checks the started intent and what the server's store recorded, above all how many
 * setCurrentOrgForMobile calls arrived. The server and the screen sit in fields shared by setUp,
 * the tests, tap and tearDown.
 */
package cn.evvavia.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.evvavia.NewProcess;
import cn.evvavia.R;
import cn.evvavia.Screens;
import cn.evvavia.SignIn;
import cn.evvavia.local.AppLocalCache;
import cn.evvavia.server.ReplacementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The organization's apps. No screen of the code opens OrgAppsAct, so it is opened here as an
 * intent would open it; an app opens its page once the current class is set on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class OrgAppsActTest {

	private ReplacementServer server;
	private Activity apps;

	@Before
	public void setUp() {
		NewProcess.start();
		server = ReplacementServer.start();
		Activity main = SignIn.toMain();
		apps = SignIn.open(new Intent(main, OrgAppsAct.class));
		// Both waits must pass before any tap, because tap looks rows up by text and calls
		// getParent on the result, which fails if no row is listed yet.
		assertTrue(Screens.awaitNotWaiting(apps));
		assertTrue(Screens.waitFor(() -> apps.findViewById(R.id.ll_org_apps).getVisibility() == View.VISIBLE));
	}

	@After
	public void tearDown() {
		SignIn.close();
		server.stop();
	}

	@Test
	public void theClassesAppOpensItsPageOnceTheCurrentClassIsSetOnTheServer() {
		// The app is looked for only inside the public-apps layout, while the second label must be
		// absent from the whole screen.
		assertTrue(Screens.findText(apps.findViewById(R.id.ll_public_apps), "天气预报") != null);
		assertNull(Screens.findText(apps, "二班图书角"));
		// The class chosen on the homework tab, as its class picker keeps it.
		AppLocalCache.saveCurrentOrgId(103);
		tap("班级值日");
		Intent web = Screens.awaitNextIntent();
		assertEquals("WebAct", Screens.target(web));
		assertEquals("班级值日", web.getStringExtra("title"));
		assertEquals(server.baseUrl() + "/static/apps/duty.html", web.getStringExtra("url"));
		// The tap pushed the chosen class to the server: the signed-in user's current_org now
		// reads 103.
		assertEquals(103, server.store.row("users", SignIn.USER_ID).get("current_org").getAsInt());

		tap("天气预报");
		assertEquals(server.baseUrl() + "/static/apps/weather.html", Screens.awaitNextIntent().getStringExtra("url"));
		// Only one set-current call arrived over both taps, so the public app opened its page
		// without setting the class again.
		assertEquals(1, server.store.calls.stream().filter("OrgApi/setCurrentOrgForMobile"::equals).count());
	}

	@Test
	public void aCurrentClassTheServerRefusesOpensNothingAndTheNextTapAsksAgain() {
		AppLocalCache.saveCurrentOrgId(103);
		com.google.gson.JsonArray orgs = server.store.row("users", SignIn.USER_ID).getAsJsonArray("orgs");
		// Taking 103 out of the user's orgs in the store makes the server refuse it as the current
		// class.
		orgs.remove(new com.google.gson.JsonPrimitive(103));
		tap("班级值日");
		assertTrue(Screens.waitFor(() -> "没有操作权限".equals(Screens.toast())));
		assertTrue(Screens.awaitNotWaiting(apps));
		assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// No activity started, and the local modified flag stays unset, so the failed attempt is
		// not remembered as done.
		assertFalse(AppLocalCache.isServerOrgIdModified());

		orgs.add(103);
		tap("班级值日");
		assertEquals("WebAct", Screens.target(Screens.awaitNextIntent()));
		// Restoring membership lets the same tap succeed, and the count of 2 shows the refused tap
		// did not stop the second one from asking the server.
		assertEquals(2, server.store.calls.stream().filter("OrgApi/setCurrentOrgForMobile"::equals).count());
	}

	/** Taps the app's row. */
	private void tap(String app) {
		((View) Screens.findText(apps, app).getParent()).performClick();
	}
}
