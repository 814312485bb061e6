/*
 * Defines a request that hides BaseWeb's static request for code that calls it through
 * FindBaseWeb. It checks the network, builds the URL from API_URL, adds the data-centre token and
 * source unless the module is Oauth2 or TrustApp, and parses the response with the inherited
 * parseResponse.
 */
package cn.evvavia.api.web;

import cn.allrun.android.utils.NetworkDetector;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.NetWorkNotAvailableException;
import cn.allrun.exception.OperationTimeOutException;
import cn.allrun.exception.ZYException;
import cn.allrun.http.Post;
import cn.evvavia.App;
import cn.evvavia.AppConfig;

import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * Base of the data-centre ("find") calls: the same POST /api/index.php/Module/method and envelope
 * as BaseWeb, sent to API_URL with the data-centre token instead of the session token.
 */
public class FindBaseWeb extends BaseWeb {

	public static String API_URL = "https://find.example";

	protected static JsonElement request(String module, String method, Object... params) throws ZYException, BizFailure {
		// The check runs before any argument check, so no request is built offline.
		if (!NetworkDetector.isNetworkAvailable(App.getAppContext())) {
			throw new NetWorkNotAvailableException();
		}

		// This check is thrown before the try block, so it escapes as an unchecked
		// IllegalArgumentException rather than a ZYException.
		if (params.length % 2 != 0) {
			throw new IllegalArgumentException("Invalid parameters count: " + params.length);
		}

		// For module "X" and method "y", this gives API_URL + "/api/index.php/X/y".
		String url = API_URL + String.format("/api/index.php/%s/%s", module, method);
		Post post = new Post(url);
		App.Logger.d("data center url", url);
		if (!module.equals("Oauth2") && !module.equals("TrustApp")) {
			post.append("access_token", AppConfig.getDataCenterToken());
			post.append("from", 2);
		}
		try {
			String response = post.execute(params);
			App.Logger.e("response", response);
			return parseResponse(response);
		} catch (SocketTimeoutException e) {
			App.Logger.e("request", "request exception", e);
			throw new OperationTimeOutException(e);
		} catch (IOException e) {
			App.Logger.e("request", "request exception", e);
			throw new ZYException(e);
		} catch (BizFailure e) {
			throw e;
		} catch (JsonSyntaxException e) {
			throw new ZYException(e);
		} catch (Exception e) {
			App.Logger.e("request", "other request exception", e);
			throw new ZYException(e);
		}
	}
}
