/*
 * Walks from the app launch through login to the main screen's four tabs and the screens that some
 * of their controls open. At each stop a layout check runs over the whole view tree. Touches are
 * real down and up events dispatched to the activity at a view's centre, so a control only passes
 * if the window routes the touch to it. The check walks from the decor view, keeping a visible
 * rectangle that narrows to each scrolling container. It collects a fault for each visible
 * clickable view that is zero-sized, outside that rectangle, or covered at its centre by an
 * unrelated clickable view, and fails listing them all.
 */
package cn.evvavia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.evvavia.NewProcess;
import cn.evvavia.R;
import cn.evvavia.Screens;
import cn.evvavia.SignIn;
import cn.evvavia.local.AppLocalCache;
import cn.evvavia.server.ReplacementServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The screens within three touches of the start on a phone of 360 by 740 dp, laid out and drawn
 * with native graphics: each is reached by touches at the centre of a control, and on each every
 * control a user sees has a size, lies in the window and takes the touch at its centre.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmallPhoneTest {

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
	public void everyControlFromTheStartIsOnTheScreenAndTakesATouch() {
		// The guide-read flag is written to the preferences file named after the seed user's id,
		// so the login goes straight to the main screen.
		RuntimeEnvironment.getApplication().getSharedPreferences(String.valueOf(SignIn.USER_ID), Context.MODE_PRIVATE).edit()
				.putBoolean(AppLocalCache.IS_GUIDE_READED, true).commit();
		Screens.launch();
		// 1.5 s covers the welcome screen's delay before login opens.
		Screens.runFor(1500);
		Activity login = SignIn.openNext();
		assertControlsUsable(login);
		Screens.type(login, R.id.edt_account, SignIn.TEACHER);
		Screens.type(login, R.id.edt_password, SignIn.PASSWORD);
		touch(login, login.findViewById(R.id.btn_login));
		Activity main = SignIn.openNext();
		SignIn.startServices(server);
		Screens.waitFor(() -> Screens.findText(main, "学校圈") != null);
		assertControlsUsable(main);
		assertOpens(main, Screens.findText(main, "学校圈"), "SchoolCircleAct");

		// Tabs are reached by dispatched touches, so a tab hidden under another view would not
		// switch.
		touch(main, main.findViewById(R.id.fl_tab_homework));
		Screens.waitFor(() -> Screens.findText(main, "数学作业：练习册第12页") != null);
		assertControlsUsable(main);
		assertOpens(main, Screens.findText(main, "数学作业：练习册第12页"), "WeiboDetailAct");
		assertOpens(main, main.findViewById(R.id.btn_create), "CreateWeiboAct");

		touch(main, main.findViewById(R.id.fl_tab_find));
		Screens.waitFor(() -> Screens.findText(main, "成长") != null);
		assertControlsUsable(main);
		assertOpens(main, Screens.findText(main, "成长"), "GrowUpFragmentAct");
		assertOpens(main, Screens.findText(main, "好习惯"), "GoodHabitFragmentAct");
		assertOpens(main, Screens.findText(main, "阅读"), "ReadFragmentAct");

		touch(main, main.findViewById(R.id.fl_tab_my));
		assertControlsUsable(main);
		assertOpens(main, Screens.findText(main, "个人资料"), "MyDetailInfoAct");
		assertOpens(main, main.findViewById(R.id.set_ll), "MySettingAct");
	}

	/** Touches the control, opens the screen it starts, checks that screen and closes it. */
	private static void assertOpens(Activity from, View control, String screen) {
		// The screen name is the failure message, so a control that is not found names where it
		// should lead.
		assertNotNull(screen, control);
		touch(from, control);
		Activity opened = SignIn.openNext();
		// A touch that opens nothing fails as the expected name against null rather than with an
		// exception.
		assertEquals(screen, opened == null ? null : opened.getClass().getSimpleName());
		Screens.runFor(500);
		// Each poll advances 50 ms, until no waiting indicator is left in the opened screen, so
		// the check sees loaded content.
		Screens.waitFor(() -> {
			Screens.runFor(50);
			return !Screens.waiting(opened.getWindow().getDecorView());
		});
		assertControlsUsable(opened);
		// Finishing and running 100 ms brings back the calling screen before its next touch.
		opened.finish();
		Screens.runFor(100);
	}

	/** A finger put down and lifted at the centre of the view, as the window delivers it. */
	private static void touch(Activity a, View v) {
		// The window position plus half the size gives the centre. A view at (20, 600) of 100 by
		// 40 px is touched at (70, 620).
		int[] p = new int[2];
		v.getLocationInWindow(p);
		float x = p[0] + v.getWidth() / 2f;
		float y = p[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Both events share the down time t, and the up comes 50 ms after it at the same point.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// 300 ms lets the click handler run and any screen it starts be created.
		Screens.runFor(300);
	}

	/** Fails naming each control the user sees that is 0 px, out of the window or under another view. */
	private static void assertControlsUsable(Activity a) {
		// Running first lets layout and drawing settle before sizes and positions are read.
		Screens.runFor(300);
		View root = a.getWindow().getDecorView();
		List<String> faults = new ArrayList<String>();
		// The walk starts with the whole window as the visible area and outside any scroller.
		check(root, root, new Rect(0, 0, root.getWidth(), root.getHeight()), false, faults);
		assertEquals(a.getClass().getSimpleName() + " " + faults, 0, faults.size());
	}

	private static void check(View v, View root, Rect shown, boolean scrolls, List<String> faults) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		Rect r = bounds(v);
		// Visibility is judged by the centre point alone.
		boolean seen = shown.contains(r.centerX(), r.centerY());
		// Inside a scroller, a clickable view whose centre lies outside the scroller is skipped,
		// since scrolling can bring it in. Outside scrollers every visible clickable view is
		// judged. A button centred at y 900 in a 740-high window is a fault unless a scroller
		// holds it.
		if (v.isClickable() && (seen || !scrolls)) {
			// Views without an id are named by their class.
			String name = v.getId() == View.NO_ID ? v.getClass().getSimpleName() : v.getResources().getResourceEntryName(v.getId());
			View hit = hit(root, r.centerX(), r.centerY());
			if (r.width() == 0 || r.height() == 0)
				faults.add(name + " is 0 px");
			else if (!seen)
				faults.add(name + " is out of the window at " + r.toShortString());
			else if (hit != v && !within(hit, v) && !within(v, hit))
				faults.add(name + " is under " + (hit == null ? "nothing" : hit.getClass().getSimpleName()));
		}
		if (v instanceof ViewGroup) {
			// Adapter views, pagers and any view that can scroll in some direction count as
			// scrollers. Their children are judged against the scroller's own bounds.
			boolean scroll = v instanceof AdapterView || v instanceof ViewPager || v.canScrollVertically(1) || v.canScrollVertically(-1)
					|| v.canScrollHorizontally(1) || v.canScrollHorizontally(-1);
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				check(((ViewGroup) v).getChildAt(i), root, scroll ? r : shown, scrolls || scroll, faults);
		}
	}

	private static Rect bounds(View v) {
		int[] p = new int[2];
		v.getLocationInWindow(p);
		// Bounds are in window coordinates, matching the touch points and the root's rectangle.
		return new Rect(p[0], p[1], p[0] + v.getWidth(), p[1] + v.getHeight());
	}

	private static boolean within(View inner, View outer) {
		// The walk climbs parents while they are views and stops at the first parent that is not
		// one. A null inner view gives false.
		for (Object p = inner == null ? null : inner.getParent(); p instanceof View; p = ((View) p).getParent())
			if (p == outer)
				return true;
		return false;
	}

	/** The view a touch at this point of the window goes to: the topmost clickable view under it. */
	private static View hit(View v, int x, int y) {
		// A hidden view, or a point outside a view, ends the search in that view's whole subtree.
		if (v.getVisibility() != View.VISIBLE || !bounds(v).contains(x, y))
			return null;
		if (v instanceof ViewGroup)
			for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
				View h = hit(((ViewGroup) v).getChildAt(i), x, y);
				if (h != null)
					return h;
			}
		// A view that is not clickable hands the search back, so an overlay that takes no clicks
		// does not count as covering.
		return v.isClickable() ? v : null;
	}
}
