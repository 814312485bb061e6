package cn.allrun.http;

import cn.allrun.android.utils.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * A form POST (application/x-www-form-urlencoded, UTF-8) to one URL. The parameters are the
 * appended ones followed by the name/value pairs given to execute or download; each value is sent
 * as its toString(), and a Java null value is sent as an empty string. A timeout comes out as
 * java.net.SocketTimeoutException.
 */
public class Post {

	/** Connect timeout in milliseconds. */
	public static int CONNECT_TIMEOUT = 15000;
	/** Read timeout in milliseconds. */
	public static int READ_TIMEOUT = 30000;

	private final String url;
	private final List<String[]> params = new ArrayList<String[]>();

	public Post(String url) {
		this.url = url;
	}

	public void append(String name, Object value) {
		params.add(new String[] { name, value == null ? "" : value.toString() });
	}

	/**
	 * Posts the form and returns the response body read as UTF-8.
	 */
	public String execute(Object... nameValuePairs) throws IOException {
		InputStream in = download(nameValuePairs);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			FileUtil.copy(in, out);
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * Posts the form and returns the response body as a stream, which the caller closes.
	 */
	public InputStream download(Object... nameValuePairs) throws IOException {
		StringBuilder form = new StringBuilder();
		for (String[] p : params) {
			appendPair(form, p[0], p[1]);
		}
		for (int i = 0; i + 1 < nameValuePairs.length; i += 2) {
			Object value = nameValuePairs[i + 1];
			appendPair(form, String.valueOf(nameValuePairs[i]), value == null ? "" : value.toString());
		}
		byte[] body = form.toString().getBytes("UTF-8");

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		conn.setFixedLengthStreamingMode(body.length);
		OutputStream out = conn.getOutputStream();
		try {
			out.write(body);
		} finally {
			out.close();
		}
		return conn.getInputStream();
	}

	private static void appendPair(StringBuilder form, String name, String value) throws IOException {
		if (form.length() > 0) {
			form.append('&');
		}
		form.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
	}
}
