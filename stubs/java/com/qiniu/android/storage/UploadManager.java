// Stand-in for the Qiniu Android SDK (com.qiniu.android), a small replacement: the served SDK
// resolves hosts through a fixed public DNS server and uploads to the vendor's cloud, neither of
// which may be reached here. This one posts the file to the storage replacement at UPLOAD_URL.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * Uploads a file as multipart/form-data (fields token, key, file) to UPLOAD_URL on a background
 * thread, then calls the handler on the main thread with the server's JSON reply.
 */
public class UploadManager {

	/** Where files are posted; a setting (the tests and the launcher point it at loopback). */
	public static String UPLOAD_URL = "http://127.0.0.1:0/upload";

	private static final int TIMEOUT = 30000;

	public void put(String filePath, String key, String token, UpCompletionHandler handler,
			UploadOptions options) {
		put(new File(filePath), key, token, handler, options);
	}

	public void put(final File file, final String key, final String token,
			final UpCompletionHandler handler, UploadOptions options) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				ResponseInfo info;
				JSONObject response = null;
				try {
					HttpURLConnection conn = post(file, key, token);
					try {
						int status = conn.getResponseCode();
						InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
						String body = in == null ? "" : readAll(in);
						String error = status == 200 ? null : "HTTP " + status;
						try {
							response = body.length() == 0 ? null : new JSONObject(body);
						} catch (JSONException e) {
							error = "bad reply: " + body;
						}
						info = new ResponseInfo(status, error);
					} finally {
						conn.disconnect();
					}
				} catch (IOException e) {
					info = new ResponseInfo(-1, e.toString());
				}
				final ResponseInfo finalInfo = info;
				final JSONObject finalResponse = response;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						handler.complete(key, finalInfo, finalResponse);
					}
				});
			}
		}).start();
	}

	private static HttpURLConnection post(File file, String key, String token) throws IOException {
		String boundary = "----upload" + UUID.randomUUID().toString().replace("-", "");
		StringBuilder head = new StringBuilder();
		if (token != null) {
			appendField(head, boundary, "token", token);
		}
		if (key != null) {
			appendField(head, boundary, "key", key);
		}
		head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"")
				.append(file.getName()).append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
		byte[] prefix = head.toString().getBytes("UTF-8");
		byte[] suffix = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");
		InputStream in = new FileInputStream(file);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(UPLOAD_URL).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setFixedLengthStreamingMode(prefix.length + file.length() + suffix.length);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(prefix);
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				out.write(suffix);
			} finally {
				out.close();
			}
			return conn;
		} finally {
			in.close();
		}
	}

	private static void appendField(StringBuilder sb, String boundary, String name, String value) {
		sb.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(name)
				.append("\"\r\n\r\n").append(value).append("\r\n");
	}

	private static String readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
