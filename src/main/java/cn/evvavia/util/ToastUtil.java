package cn.evvavia.util;

import android.content.Context;

import cn.evvavia.App;

/**
 * Short toasts, the same as App.Logger.t.
 */
public class ToastUtil {

	public static void showShortToast(Context context, int resId) {
		App.Logger.t(context, resId);
	}
}
