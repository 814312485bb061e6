package cn.allrun.android.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * A random id made on first use and kept in the app's files, so it stays the same for the
 * install. It is 12 hex digits, short enough to follow an 11-digit phone number in a 23-character
 * MQTT client id.
 */
public class Installation {

	private static final String FILE_NAME = "INSTALLATION";
	private static String sId;

	public static synchronized String id(Context context) {
		if (sId == null) {
			File file = new File(context.getFilesDir(), FILE_NAME);
			try {
				if (!file.exists()) {
					FileOutputStream out = new FileOutputStream(file);
					try {
						out.write(UUID.randomUUID().toString().replace("-", "").substring(0, 12).getBytes("UTF-8"));
					} finally {
						out.close();
					}
				}
				FileInputStream in = new FileInputStream(file);
				try {
					byte[] bytes = new byte[(int) file.length()];
					int read = 0;
					while (read < bytes.length) {
						int n = in.read(bytes, read, bytes.length - read);
						if (n == -1) {
							break;
						}
						read += n;
					}
					sId = new String(bytes, 0, read, "UTF-8");
				} finally {
					in.close();
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return sId;
	}
}
