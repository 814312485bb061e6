package cn.evvavia.util;

import cn.evvavia.AppConfig;

import java.io.File;

/**
 * The app's folder on external storage, where compressed pictures, recordings and downloaded
 * files are kept ("clear cache" in the settings empties it).
 */
public class FileUtil {

	/**
	 * The folder's path; the folder is created when missing.
	 */
	public static String getAppRootCacheDir() {
		File dir = new File(AppConfig.EXT_STORAGE_ROOT, "evvavia");
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
