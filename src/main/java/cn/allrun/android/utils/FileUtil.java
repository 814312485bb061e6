package cn.allrun.android.utils;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtil {

	/**
	 * Deletes everything under dir, and dir itself when deleteSelf is true.
	 */
	public static void deleteDir(File dir, boolean deleteSelf) {
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					deleteDir(child, true);
				} else {
					child.delete();
				}
			}
		}
		if (deleteSelf) {
			dir.delete();
		}
	}
}
