package cn.allrun.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.evvavia.R;

/**
 * Starts activities with the app's standard transition: the new screen slides in from the right.
 * From a Context that is not an Activity the intent gets FLAG_ACTIVITY_NEW_TASK and no transition.
 */
public class ActivityUtil {

	public static void startActivity(Context ctx, Intent i) {
		startActivity(ctx, i, true);
	}

	public static void startActivity(Context ctx, Intent i, boolean anim) {
		if (ctx instanceof Activity) {
			ctx.startActivity(i);
			if (anim) {
				((Activity) ctx).overridePendingTransition(R.anim.right_to_left, R.anim.none);
			}
		} else {
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(i);
		}
	}

	public static void startActivityForResult(Activity a, Intent i, int requestCode) {
		startActivityForResult(a, i, requestCode, true);
	}

	public static void startActivityForResult(Activity a, Intent i, int requestCode, boolean anim) {
		a.startActivityForResult(i, requestCode);
		if (anim) {
			a.overridePendingTransition(R.anim.right_to_left, R.anim.none);
		}
	}
}
