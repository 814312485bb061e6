// Stand-in for the Qiniu Android SDK (com.qiniu.android), a small replacement: the served SDK
// resolves hosts through a fixed public DNS server and uploads to the vendor's cloud, neither of
// which may be reached here.
package com.qiniu.android.http;

/**
 * The outcome of an upload: the HTTP status (-1 when no reply came) and the error text if any.
 */
public class ResponseInfo {

	public final int statusCode;
	public final String error;

	public ResponseInfo(int statusCode, String error) {
		this.statusCode = statusCode;
		this.error = error;
	}

	public boolean isOK() {
		return statusCode == 200 && error == null;
	}

	@Override
	public String toString() {
		return "ResponseInfo{statusCode=" + statusCode + ", error=" + error + "}";
	}
}
