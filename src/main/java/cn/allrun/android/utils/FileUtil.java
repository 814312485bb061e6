package cn.allrun.android.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File and stream helpers.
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

	/**
	 * Copies in to out until the end of in; closes neither.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
