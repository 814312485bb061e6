package cn.evvavia.util;

import cn.evvavia.App;

import org.json.JSONObject;

/**
 * @ClassName: BuildModelDebugUtil
 * @Description: 用于调试Model层被构建时所产生的异常
 *
 */
public class BuildModelDebugUtil {

	/**
	 * 模型数据异常调试信息标志
	 */
	private static final String TAG = "Build model occur error";

	/**
	 * 调试模型
	 * 
	 * @param t
	 *            类对象
	 * @param jsonobj
	 *            需要被构建成模型类的{@link JSONObject}
	 * @param ex
	 *            模型创建过程中所产生的异常
	 */
	public static void Debug(Class<?> t, JSONObject jsonobj, Throwable ex) {
		// Only the class name and exception are logged; the JSON object is not written.
		App.Logger.e(BuildModelDebugUtil.TAG, t.getName(), ex);
	}
}
