package cn.evvavia;

import cn.evvavia.poll.MessageCountPollThread;
import cn.evvavia.service.IMService;
import cn.evvavia.ui.MainAct;
import cn.evvavia.ui.home.QiNiuUpload;
import cn.evvavia.util.audio.ZYAudioPlayer;
import cn.evvavia.util.ui.image.ImageLoader;

import androidx.core.content.FileProvider;

import com.google.gson.JsonArray;
import com.jalvodor.behaviorlog.BehaviorLog;

import java.lang.reflect.Field;

/**
 * Gives a test the app's static state of a new process. Robolectric runs the tests of one SDK in one
 * class loader, so the app's singletons (the SQL helpers and their database, the poll thread, the
 * behaviour-log cycle, the push counters, the file provider's roots) would otherwise outlive the
 * test that made them, with the context and files of that test. SignIn.close() calls it too, so
 * that a test leaves none behind.
 */
public final class NewProcess {

	private NewProcess() {
	}

	public static void start() {
		MessageCountPollThread poll = (MessageCountPollThread) get(MessageCountPollThread.class, "instance");
		if (poll != null)
			poll.destroy();
		Screens.forgetLocalData();
		set(ImageLoader.class, "instance", null);
		((java.util.Map<?, ?>) get(FileProvider.class, "sCache")).clear();
		set(ZYAudioPlayer.class, "instance", null);
		set(QiNiuUpload.class, "token", null);
		set(QiNiuUpload.class, "count", 0);
		set(QiNiuUpload.class, "failed", false);
		set(BehaviorLog.class, "m_nCount", 0);
		set(BehaviorLog.class, "m_Handler", null);
		set(BehaviorLog.class, "m_JsonArray", new JsonArray());
		IMService.reset();
		IMService.BROKER_URL = null;
		MainAct.isAlive = false;
	}

	private static Object get(Class<?> cls, String field) {
		try {
			Field f = cls.getDeclaredField(field);
			f.setAccessible(true);
			return f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void set(Class<?> cls, String field, Object value) {
		try {
			Field f = cls.getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
