package cn.evvavia;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import cn.evvavia.local.AppLocalCache;
import cn.evvavia.server.ReplacementServer;
import cn.evvavia.service.IMService;
import cn.evvavia.ui.LoginAct;

import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Signs the seed teacher in through LoginAct as a user does and opens the screen it leads to
 * (MainAct); keeps the screens it opened so that close() can destroy them as the system would.
 */
public final class SignIn {

	public static final String TEACHER = "13800000001";
	public static final String PASSWORD = "123456";
	public static final int USER_ID = 1001;

	private static final List<ActivityController<? extends Activity>> opened = new ArrayList<ActivityController<? extends Activity>>();

	private static final List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>();

	private SignIn() {
	}

	/** The seed teacher, signed in, on the main screen (the guide already read on this phone). */
	public static Activity toMain() {
		return toMain(TEACHER, USER_ID);
	}

	/** Another seed member (phone, user id), signed in the same way, on the main screen. */
	public static Activity toMain(String phone, int userId) {
		RuntimeEnvironment.getApplication().getSharedPreferences(String.valueOf(userId), Context.MODE_PRIVATE).edit()
				.putBoolean(AppLocalCache.IS_GUIDE_READED, true).commit();
		Activity login = open(new Intent(RuntimeEnvironment.getApplication(), LoginAct.class));
		Screens.type(login, R.id.edt_account, phone);
		Screens.type(login, R.id.edt_password, PASSWORD);
		Screens.click(login, R.id.btn_login);
		return openNext();
	}

	/** Waits until the app starts an activity, then opens it (kept for close()). */
	public static Activity openNext() {
		final Intent[] found = new Intent[1];
		Screens.waitFor(() -> (found[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return found[0] == null ? null : open(found[0]);
	}

	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
			opened.add(c);
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Starts the services the app asked the system for (MainAct: BackgroundJobService, IMService),
	 * as the system does: each created and started, binding to a started one hands out its binder,
	 * and the sticky connectivity broadcast reaches the receivers that listen for it. Returns once
	 * IMService has subscribed to its topics.
	 */
	public static void startServices(ReplacementServer server) {
		Application app = RuntimeEnvironment.getApplication();
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Intent intent;
		while ((intent = Shadows.shadowOf(app).getNextStartedService()) != null) {
			ServiceController<? extends Service> c = startService(intent);
			Shadows.shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), c.get().onBind(intent));
		}
		Screens.waitFor(() -> true);
		awaitPushes(server);
	}

	@SuppressWarnings("unchecked")
	private static ServiceController<? extends Service> startService(Intent intent) {
		try {
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			ServiceController<? extends Service> c = Robolectric.buildService(cls, intent).create().startCommand(0, services.size() + 1);
			services.add(c);
			return c;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Waits until IMService has connected to the broker and subscribed: the server pushes homework
	 * on the last topic it subscribes to until its notification shows, so that its connecting is
	 * over (a service destroyed while it connects connects again, for the user gone). Then the
	 * notification bar is cleared and the pending intents forgotten (see replaceExtrasOfPendingIntents).
	 */
	private static void awaitPushes(ReplacementServer server) {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		int id = IMService.HOME_NOTIFICATION_ID;
		long end = System.currentTimeMillis() + 10000;
		while (Shadows.shadowOf(nm).getNotification(id) == null && System.currentTimeMillis() < end) {
			server.push(IMService.TOPIC_SCHOOL_PARENT + "_100", "homework", new JsonObject());
			long next = System.currentTimeMillis() + 300;
			Screens.waitFor(() -> Shadows.shadowOf(nm).getNotification(id) != null || System.currentTimeMillis() > next);
		}
		if (Shadows.shadowOf(nm).getNotification(id) == null)
			throw new AssertionError("IMService did not subscribe");
		Screens.runFor(300);
		nm.cancelAll();
		replaceExtrasOfPendingIntents();
	}

	/**
	 * IMService makes a notification's intent with its notification id as request code and
	 * FLAG_UPDATE_CURRENT, so Android replaces the extras of that id's pending intent each time;
	 * Robolectric merges them instead. Forgetting the pending intents made so far gives the next
	 * notification the extras Android would give it.
	 */
	public static void replaceExtrasOfPendingIntents() {
		ShadowPendingIntent.reset();
	}

	/**
	 * Hands an opened screen a new intent, as the system does when a notification's intent comes
	 * to the running MainAct (onNewIntent).
	 */
	public static void deliver(Activity activity, Intent intent) {
		for (ActivityController<? extends Activity> c : opened)
			if (c.get() == activity)
				c.newIntent(intent);
		Screens.waitFor(() -> true);
	}

	/**
	 * Destroys the screens and services opened here, newest first (MainAct stops its poll), lets
	 * their background work finish and forgets the app's static state.
	 */
	public static void close() {
		for (int i = opened.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = opened.get(i);
			if (!c.get().isDestroyed())
				c.pause().stop().destroy();
		}
		opened.clear();
		for (int i = services.size() - 1; i >= 0; i--)
			services.get(i).destroy();
		services.clear();
		Screens.waitFor(() -> true);
		awaitBackgroundTasks();
		NewProcess.start();
	}

	/**
	 * Waits until the app's queued background tasks (AsyncTask's serial queue, shared by every
	 * test in the sandbox: IMService disconnects there) have run, so that none outlives the test
	 * and holds up the tasks of the next one.
	 */
	public static void awaitBackgroundTasks() {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		try {
			if (!done.await(10, TimeUnit.SECONDS))
				throw new AssertionError("the app's background tasks did not finish");
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
