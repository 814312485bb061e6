/*
 * Builds a multipart/form-data request body fully in memory, with each text field first and then
 * one file part, and POSTs it with HttpURLConnection. The body is buffered so its exact length is
 * known before the connection opens. The response body is returned as UTF-8 text. A socket timeout
 * is rethrown as OperationTimeOutException, and any other I/O failure as ZYException.
 */
package cn.evvavia.api.biz.binary;

import cn.allrun.android.utils.FileUtil;
import cn.allrun.exception.OperationTimeOutException;
import cn.allrun.exception.ZYException;
import cn.allrun.http.Post;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * A multipart/form-data POST of text fields and one file, returning the response body.
 */
public class FormPost {

	/**
	 * Multipart part headers and delimiters must end in CRLF, not a bare newline.
	 */
	private static final String LINE_END = "\r\n";

	/**
	 * Sends the fields, then the file (its stream is read to the end and closed), and returns the
	 * response read as UTF-8.
	 */
	public static String post(String url, HashMap<String, String> params, FormFile file) throws ZYException {
		String boundary = "----FormBoundary" + System.currentTimeMillis();
		HttpURLConnection conn = null;
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// With boundary "----FormBoundary123" and the field a=1, this loop writes
			// "------FormBoundary123\r\nContent-Disposition: form-data; name=\"a\"\r\n\r\n1\r\n".
			for (Map.Entry<String, String> param : params.entrySet()) {
				write(body, "--" + boundary + LINE_END);
				write(body, "Content-Disposition: form-data; name=\"" + param.getKey() + "\"" + LINE_END);
				write(body, LINE_END);
				write(body, param.getValue() + LINE_END);
			}
			write(body, "--" + boundary + LINE_END);
			write(body, "Content-Disposition: form-data; name=\"" + file.getFormFieldName()
					+ "\"; filename=\"" + file.getFileName() + "\"" + LINE_END);
			write(body, "Content-Type: " + file.getContentType() + LINE_END);
			write(body, LINE_END);
			InputStream in = file.getData();
			// The caller's stream is consumed here and closed even if copying fails.
			try {
				FileUtil.copy(in, body);
			} finally {
				in.close();
			}
			// The CRLF ends the file data, and the final delimiter carries a trailing "--" that
			// marks the end of the body.
			write(body, LINE_END);
			write(body, "--" + boundary + "--" + LINE_END);
			byte[] bytes = body.toByteArray();

			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(Post.CONNECT_TIMEOUT);
			conn.setReadTimeout(Post.READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// Fixed-length mode sends exactly bytes.length as Content-Length. Anything written
			// beyond or short of that length makes the write fail.
			conn.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(bytes);
			} finally {
				out.close();
			}

			// HttpURLConnection throws IOException here for error statuses, which arrives as
			// ZYException.
			InputStream response = conn.getInputStream();
			try {
				ByteArrayOutputStream text = new ByteArrayOutputStream();
				FileUtil.copy(response, text);
				return text.toString("UTF-8");
			} finally {
				response.close();
			}
		} catch (SocketTimeoutException e) {
			throw new OperationTimeOutException(e);
		} catch (IOException e) {
			throw new ZYException(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void write(OutputStream out, String text) throws IOException {
		out.write(text.getBytes("UTF-8"));
	}
}
