package cn.evvavia;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives the app's screens under Robolectric as a user would: start, wait, read, type, click. */
public final class Screens {

	private Screens() {
	}

	/** Runs the main looper and lets background work finish until the condition holds (or 20 s pass). */
	public static boolean waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return true;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return condition.getAsBoolean();
	}

	/** Lets the main looper's clock run on by the given time (the splash delay, say). */
	public static void runFor(long millis) {
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
	}

	/** The next activity the app started, created and resumed, or null when it started none. */
	public static Activity next() {
		Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return intent == null ? null : start(intent);
	}

	/** Waits until the app starts an activity, then creates and resumes it. */
	public static Activity awaitNext() {
		final Intent[] found = new Intent[1];
		waitFor(() -> (found[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return found[0] == null ? null : start(found[0]);
	}

	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The activity the manifest names as launcher, created and resumed. */
	public static Activity launch() {
		android.content.Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(intent);
	}

	/** The texts a user sees on the activity's screen, in layout order. */
	public static List<String> texts(Activity activity) {
		List<String> out = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if ((t == null || t.length() == 0) && v instanceof EditText)
				t = ((EditText) v).getHint();
			if (t != null && t.toString().trim().length() > 0)
				out.add(t.toString().trim());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++)
				collect(g.getChildAt(i), out);
		}
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	public static String describe(Activity a) {
		return a.getClass().getSimpleName() + " " + texts(a);
	}

	/**
	 * Forgets the app's database helpers (the singletons of cn.evvavia.local.data). They are
	 * statics, so under Robolectric they outlive the fresh application each test gets and would
	 * hand a test the database of a test before it; call it before a test launches the app and
	 * after it.
	 */
	public static void forgetLocalData() {
		try {
			java.io.File dir = new java.io.File(cn.evvavia.local.data.SqlHelper.class.getResource("SqlHelper.class").toURI()).getParentFile();
			for (String name : dir.list()) {
				if (!name.endsWith(".class") || name.contains("$"))
					continue;
				Class<?> c = Class.forName("cn.evvavia.local.data." + name.substring(0, name.length() - ".class".length()));
				for (java.lang.reflect.Field f : c.getDeclaredFields()) {
					int m = f.getModifiers();
					if (java.lang.reflect.Modifier.isStatic(m) && !java.lang.reflect.Modifier.isFinal(m) && f.getType() == c) {
						f.setAccessible(true);
						Object old = f.get(null);
						if (old instanceof android.database.sqlite.SQLiteOpenHelper)
							((android.database.sqlite.SQLiteOpenHelper) old).close();
						f.set(null, null);
					}
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Waits until the app starts an activity and returns its intent, without starting it. */
	public static Intent awaitNextIntent() {
		final Intent[] found = new Intent[1];
		waitFor(() -> (found[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return found[0];
	}

	/** The simple name of the activity an intent opens, or null for none. */
	public static String target(Intent intent) {
		return intent == null || intent.getComponent() == null ? null
				: intent.getComponent().getClassName().substring(intent.getComponent().getClassName().lastIndexOf('.') + 1);
	}

	/** Starts the app, lets the splash pass and types the phone and password into the login screen; returns it. */
	public static Activity typeLogin(String phone, String password) {
		launch();
		runFor(1500);
		Activity login = next();
		type(login, cn.evvavia.R.id.edt_account, phone);
		type(login, cn.evvavia.R.id.edt_password, password);
		return login;
	}

	/** Logs in from the app's start as a user does and returns the intent of the screen the login opens. */
	public static Intent logIn(String phone, String password) {
		click(typeLogin(phone, password), cn.evvavia.R.id.btn_login);
		return awaitNextIntent();
	}

	/** The visible view of the activity showing exactly this text, or null. */
	public static View findText(Activity a, String text) {
		return findText(a.getWindow().getDecorView(), text);
	}

	public static View findText(View v, String text) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText())))
			return v;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = findText(g.getChildAt(i), text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Taps the visible view showing this text (a list row, a button), once the screen has been laid out. */
	public static void clickText(Activity a, String text) {
		runFor(100);
		View v = findText(a, text);
		if (v == null)
			throw new AssertionError("no \"" + text + "\" on " + describe(a));
		v.performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the list row showing this text, as a tap on the list does. */
	public static void clickRow(android.widget.AdapterView<?> list, String text) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (findText(list.getChildAt(i), text) != null) {
				int position = list.getFirstVisiblePosition() + i;
				list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
				Shadows.shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		throw new AssertionError("no row \"" + text + "\"");
	}

	/** Waits until no waiting view (R.id.waiting_view) shows on the screen, its call done; true when none does. */
	public static boolean awaitNotWaiting(Activity a) {
		return waitFor(() -> !waiting(a.getWindow().getDecorView()));
	}

	/**
	 * True while a waiting view (R.id.waiting_view) shows: the screen's own or a shown fragment's,
	 * not one in a hidden fragment that carries the same id.
	 */
	public static boolean waiting(View v) {
		if (v.getId() == cn.evvavia.R.id.waiting_view && v.isShown())
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (waiting(((ViewGroup) v).getChildAt(i)))
					return true;
		return false;
	}

	/** Drags a finger across the view by dx, dy pixels (negative: left, up), slowly, as a user swipes or turns a wheel. */
	public static void drag(View v, float dx, float dy) {
		long t = android.os.SystemClock.uptimeMillis();
		float x = v.getWidth() > 0 ? v.getWidth() / 2f : 100;
		float y = v.getHeight() > 0 ? v.getHeight() / 2f : 100;
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 100, android.view.MotionEvent.ACTION_MOVE,
					x + dx * i / 10, y + dy * i / 10, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1100, android.view.MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		runFor(500);
	}

	/** The plain dialog shown last (android.app.Dialog, e.g. a picker), or null. */
	public static android.app.Dialog plainDialog() {
		return org.robolectric.shadows.ShadowDialog.getLatestDialog();
	}

	/** The text of the last toast shown, or null. */
	public static String toast() {
		return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
	}

	/** The message dialog shown last (android.app.AlertDialog), or null. */
	public static android.app.AlertDialog dialog() {
		return org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The message of the last message dialog. */
	public static String dialogMessage() {
		return String.valueOf(Shadows.shadowOf(dialog()).getMessage());
	}

	/** Taps a button of the last message dialog (DialogInterface.BUTTON_POSITIVE ...). */
	public static void clickDialog(int which) {
		dialog().getButton(which).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}
}
