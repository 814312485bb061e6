// Stand-in for the Qiniu Android SDK (com.qiniu.android), a small replacement: the served SDK
// resolves hosts through a fixed public DNS server and uploads to the vendor's cloud, neither of
// which may be reached here.
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

/**
 * Hears the end of an upload, on the main thread. response is the storage server's JSON reply
 * ({"key":..., "hash":...}), or null when there was none.
 */
public interface UpCompletionHandler {
	void complete(String key, ResponseInfo info, JSONObject response);
}
