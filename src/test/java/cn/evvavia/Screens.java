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

	/** Runs the main looper and lets background work finish until the condition holds (or 10 s pass). */
	public static boolean waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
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
}
