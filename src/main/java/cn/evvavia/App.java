package cn.evvavia;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import cn.evvavia.model.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The application: keeps the app context, the session of the logged-in user, the screen size, the
 * activities that App.exit closes, and a few values shared across screens.
 */
public class App extends Application {

	private static App instance;

	/** Screen size in pixels. MainAct sets it again from its display. */
	public static int screenWidth;
	public static int screenHeight;

	/** Book categories (key to name) that the reading screen loaded last. */
	public static Map<Integer, String> bookCa;

	private static final List<Activity> activities = new ArrayList<Activity>();

	private static final AppExtend appExtend = new AppExtend();

	private AppSession appSession;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		appSession = new AppSession(this);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	public static Context getAppContext() {
		return instance;
	}

	public AppSession getAppSession() {
		return appSession;
	}

	/**
	 * The logged-in user, or null when none is stored.
	 */
	public static User getCurrentUser() {
		return instance.getAppSession().getCurrentUser();
	}

	public static AppExtend AppExtend() {
		return appExtend;
	}

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	/**
	 * Finishes every activity added with addActivity.
	 */
	public static void exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}

	/**
	 * Values the server sends with the user info: the care compare value is the score from which
	 * a student counts as doing well. AppLocalCache saves and loads it.
	 */
	public static class AppExtend {

		private int careCompareValue;

		public int getCareCompareValue() {
			return careCompareValue;
		}

		public void setCareCompareValue(int careCompareValue) {
			this.careCompareValue = careCompareValue;
		}
	}

	/**
	 * Log lines and short toasts.
	 */
	public static class Logger {

		public static void d(String tag, String msg) {
			Log.d(tag, msg);
		}

		public static void e(String tag, String msg) {
			Log.e(tag, msg);
		}

		public static void e(String tag, String msg, Throwable tr) {
			Log.e(tag, msg, tr);
		}

		public static void t(Context context, int resId) {
			Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
		}

		public static void t(Context context, String text) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
	}
}
