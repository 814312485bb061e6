package cn.allrun.java.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Sets the unread count on the launcher icon through the BADGE_COUNT_UPDATE broadcast that
 * launchers supporting it listen to; elsewhere the broadcast reaches no one and nothing happens.
 */
public class BadgeUtil {

	public static void setBadgeCount(Context context, int count) {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launch == null || launch.getComponent() == null) {
			return;
		}
		ComponentName component = launch.getComponent();
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", Math.max(count, 0));
		intent.putExtra("badge_count_package_name", component.getPackageName());
		intent.putExtra("badge_count_class_name", component.getClassName());
		context.sendBroadcast(intent);
	}
}
