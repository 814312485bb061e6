package cn.allrun.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about the installed app.
 */
public class DeviceUtil {

	/**
	 * The versionName of the app's package.
	 */
	public static String getVesionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
