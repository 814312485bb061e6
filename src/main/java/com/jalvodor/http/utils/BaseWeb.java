/*
 * Sends form-style POST requests to RootUrl and parses the reply as a JSON object. Callers must
 * set the static RootUrl and Context first. request returns null when the network is unavailable,
 * the request throws, or the reply is not a JSON object.
 */
package com.jalvodor.http.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import cn.allrun.android.utils.NetworkDetector;
import cn.allrun.http.Post;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

@SuppressLint("SimpleDateFormat")
public class BaseWeb {
	public static String RootUrl;
	public static Context Context;
	private static final String TAG = "BehaviorLog";
	
	public static JsonElement request(String module, String method, Object... params) {
		JsonElement element = null;
		
		if (NetworkDetector.isNetworkAvailable(Context)) {
			// Parameters are key-value pairs, so an odd count is rejected. This check only runs
			// when the network is up.
			if (params.length % 2 != 0)
				throw new IllegalArgumentException("Invalid parameters count: " + params.length);
			
			Post post = new Post(buildRequestUrl(module, method));
			
			String url = buildRequestUrl(module, method);
			Log.e(TAG, "start request url " + url);
			try {
				String content;
				
				content = post.execute(params);

				Log.e(TAG, "response" );
				element = parseResponse(content);

			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		return element;
	}
	
	/**
	 * For BehaviorLog this gives RootUrl + "/api/index.php/BehaviorLogApi/AppendBehaviorLog".
	 */
	protected static String buildRequestUrl(String module, String method) {
		String url = String.format("/api/index.php/%s/%s", module, method);
		
		url = RootUrl + url;
		
		return url;
	}

	protected static JsonElement parseResponse(String content) {
		Log.e(TAG, content );
		
		JsonObject object = null;
		
		try {
			JsonParser parser = new JsonParser();
			
			// getAsJsonObject throws for arrays or plain values, and the catch turns that into a
			// null result.
			object = parser.parse(content).getAsJsonObject();
		} catch (Exception e) {
			e.printStackTrace();
			object = null;
		}
		
		return object;
	}
}
