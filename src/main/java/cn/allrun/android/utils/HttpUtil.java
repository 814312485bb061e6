package cn.allrun.android.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.allrun.http.Post;

/**
 * Plain HTTP helpers: download a file, save a stream, POST and read the reply.
 */
public class HttpUtil {

	/**
	 * Receives the progress of a download. The last call has currentSize == totalSize.
	 */
	public interface IDownloadCallback {
		void onProgress(long currentSize, long totalSize);
	}

	/**
	 * GETs url into dest, reporting progress at each whole percent (only at the end when the
	 * server gives no length).
	 */
	public static void downloadFile(String url, File dest, IDownloadCallback cb) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(Post.CONNECT_TIMEOUT);
		conn.setReadTimeout(Post.READ_TIMEOUT);
		try {
			long total = conn.getContentLengthLong();
			InputStream in = conn.getInputStream();
			try {
				prepare(dest);
				OutputStream out = new FileOutputStream(dest);
				try {
					byte[] buf = new byte[8192];
					long current = 0;
					long lastPercent = -1;
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						current += n;
						if (total > 0 && current < total && cb != null) {
							long percent = current * 100 / total;
							if (percent != lastPercent) {
								lastPercent = percent;
								cb.onProgress(current, total);
							}
						}
					}
					if (cb != null) {
						cb.onProgress(current, current);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Writes the stream to dest. The caller closes the stream.
	 */
	public static void downloadFile(InputStream in, File dest) throws IOException {
		prepare(dest);
		OutputStream out = new FileOutputStream(dest);
		try {
			FileUtil.copy(in, out);
		} finally {
			out.close();
		}
	}

	/**
	 * POSTs to url with no parameters and returns the reply body.
	 */
	public static String postRespString(String url) throws IOException {
		return new Post(url).execute();
	}

	private static void prepare(File dest) {
		File parent = dest.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
	}
}
