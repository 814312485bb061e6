package com.jalvodor.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A synchronous HTTP request: set the method and address, execute, then read the reply body,
 * decoded with the charset given at construction.
 */
public class WebHttpClient {

	private static final int TIMEOUT = 30000;

	private final String contentType;
	private final String charset;
	private String httpMethod = "GET";
	private String address;
	private String responseString;

	public WebHttpClient(String contentType, String charset) {
		this.contentType = contentType;
		this.charset = charset;
	}

	public void setHttpMethod(String httpMethod) {
		this.httpMethod = httpMethod;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void execute() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestMethod(httpMethod);
		conn.setRequestProperty("Content-Type", contentType + "; charset=" + charset);
		try {
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				responseString = out.toString(charset);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	public String getResponseString() {
		return responseString;
	}
}
