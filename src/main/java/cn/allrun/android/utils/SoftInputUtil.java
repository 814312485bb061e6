package cn.allrun.android.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard.
 */
public class SoftInputUtil {

	public static void hideSoftKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public static void showSoftKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Keeps the keyboard up whenever the activity's window has focus.
	 */
	public static void setSoftInputAlwaysVisiable(Activity activity) {
		int mode = activity.getWindow().getAttributes().softInputMode;
		mode = (mode & ~WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE)
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
		activity.getWindow().setSoftInputMode(mode);
	}
}
