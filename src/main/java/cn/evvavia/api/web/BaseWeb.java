/*
 * Shared HTTP layer for the server modules. request builds the URL from API_URL, the module and
 * the method. It adds the session token and from=2 except for the Oauth2 and TrustApp modules,
 * posts the name/value params and unwraps the reply through parseResponse.
 * requestWithTokenMaunally does the same with a token the caller supplies. download returns the
 * raw response stream. requestBase is a separate GET helper that sends its data as a query
 * parameter.
 */
package cn.evvavia.api.web;

import android.annotation.SuppressLint;

import cn.allrun.android.utils.NetworkDetector;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.NetWorkNotAvailableException;
import cn.allrun.exception.OperationTimeOutException;
import cn.allrun.exception.ZYException;
import cn.allrun.http.Post;
import cn.evvavia.App;
import cn.evvavia.AppConfig;

import com.jalvodor.net.WebHttpClient;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;

@SuppressLint("SimpleDateFormat")
public class BaseWeb {

	/**
	 * Keys read from the server's JSON reply in parseResponse.
	 */
	private static final String RESPONSE_CODE = "code";
	private static final String RESPONSE_MESSAGE = "message";
	private static final String RESPONSE_RESULT = "result";
	private static final String RESPONSE_ERROR = "error";
	
	/**
	 * Base of every URL that buildRequestUrl makes. It is a non-final public static, so assigning
	 * it changes the target of all later requests.
	 */
	public static String API_URL = "https://api.example";
    
	
	/**
	 * params alternate name and value, so ("company_id", 5) sends company_id=5. An odd count
	 * throws IllegalArgumentException before any post is built.
	 */
	protected static JsonElement request(String module, String method, Object... params) throws ZYException, BizFailure {
		// Checked first, so an offline device fails at once with NetWorkNotAvailableException.
		if (!NetworkDetector.isNetworkAvailable(App.getAppContext())) {
			throw new NetWorkNotAvailableException();
		}

		if (params.length % 2 != 0) {
			throw new IllegalArgumentException("Invalid parameters count: " + params.length);
		}

		Post post = new Post(buildRequestUrl(module, method));
		App.Logger.d("start city server url", buildRequestUrl(module, method));		
		// These two modules go out without access_token or from. Every other module gets the
		// current session token and from=2 ahead of params.
		if (!module.equals("Oauth2") && !module.equals("TrustApp")) {
			post.append("access_token", ((App)App.getAppContext()).getAppSession().getToken());
			post.append("from", 2);
		}
		try {
			// Catch order matters here. SocketTimeoutException is an IOException, so it must be
			// caught first to become OperationTimeOutException. A BizFailure from parseResponse is
			// rethrown unchanged.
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
			App.Logger.e("request", "other request exception", e);
			throw e;
		} catch (JsonSyntaxException e) {
			throw new ZYException(e);
		} catch (Exception e) {
			App.Logger.e("request", "other request exception", e);
			throw new ZYException(e);
		}
	}
	
	/**
	 * Same flow as request, except that access_token is the token argument rather than the app
	 * session's token. A timeout here is not logged before being wrapped.
	 */
	protected static JsonElement requestWithTokenMaunally(
			String module, String method, String token, Object... params) 
					throws ZYException, BizFailure {
		if (!NetworkDetector.isNetworkAvailable(App.getAppContext())) 
		{
			throw new NetWorkNotAvailableException();
		}
	
		if (params.length % 2 != 0) {
			throw new IllegalArgumentException(
					"Invalid parameters count: " + params.length);
		}

		Post post = new Post(buildRequestUrl(module, method));
		App.Logger.d("start city server url", buildRequestUrl(module, method));
		if (!module.equals("Oauth2") && !module.equals("TrustApp")) 
		{
			post.append("access_token", token);
			post.append("from", 2);
		}
		try {
			String response = post.execute(params);
			App.Logger.e("response", response);
			return parseResponse(response);
		} catch (SocketTimeoutException e) {
			throw new OperationTimeOutException(e);
		} catch (IOException e) {
			App.Logger.e("request", "request exception", e);
			throw new ZYException(e);
		} catch (BizFailure e) {
			App.Logger.e("request", "other request exception", e);
			throw e;
		} catch (Exception e) {
			App.Logger.e("request", "other request exception", e);
			throw new ZYException(e);
		}
	}
	
	
	
	/**
	 * Returns the body stream from Post.download for the caller to read. Only Oauth2 skips the
	 * token here, so TrustApp gets one. from is not added, and params are not checked for an even
	 * count.
	 */
	public static InputStream download(String module, String method, Object... params) throws ZYException, BizFailure {
		if (!NetworkDetector.isNetworkAvailable(App.getAppContext())) {
			throw new NetWorkNotAvailableException();
		}

		Post post = new Post(buildRequestUrl(module, method));
		App.Logger.d("start city server url", buildRequestUrl(module, method));
		
		if (!module.equals("Oauth2")) {
			post.append("access_token", ((App)App.getAppContext()).getAppSession().getToken());
		}
		
		try {
			return post.download(params);
		} catch (IOException e) {
			App.Logger.e("request", "request exception", e);
			throw new ZYException(e);
		} catch (RuntimeException e) {
			App.Logger.e("request", "request exception", e);
			throw new BizFailure(e.getMessage());
		} catch (Exception e) {
			App.Logger.e("request", "other request exception", e);
			throw new ZYException(e);
		}
	}

	protected static String buildRequestUrl(String module, String method) {
		// For example, module "AppApi" and method "getAllWebApp" give API_URL followed by
		// "/api/index.php/AppApi/getAllWebApp".
		String url = String.format("/api/index.php/%s/%s", module, method);
		return API_URL + url;
	}

	/**
	 * Handles the reply in stages. An error reply whose code is one of four listed codes with a
	 * message in codeMsgMap throws BizFailure with that localized text. A reply without code is
	 * returned whole. Code "00000" returns the result field. Any other code throws BizFailure: for
	 * a listed code with a mapped message it carries the code and that text, and otherwise the
	 * server's message.
	 */
	protected static JsonElement parseResponse(String response)
			throws ZYException, BizFailure {
		try {
			JsonParser parser = new JsonParser();
			JsonObject jsonObject = parser.parse(response).getAsJsonObject();
			// An error reply must also carry code. Without it, get returns null and the
			// NullPointerException comes out as RuntimeException from the catch below.
			if (jsonObject.has(RESPONSE_ERROR)) {
				String errorCode = jsonObject.get(RESPONSE_CODE).getAsString();	
				if (errorCode.equals("10004")
						|| errorCode.equals("10005")
						|| errorCode.equals("10007")
						|| errorCode.equals("10008")) {
					// A listed code with no mapped message falls through to the general code
					// handling below.
					Integer resMsg = AppConfig.CodeMsg.codeMsgMap.get(errorCode);
					if (resMsg != null)
						throw new BizFailure(App.getAppContext().getString(resMsg));
				}
			}
			// getAsJsonObject on a JsonObject returns the object itself, so the whole reply is
			// returned.
			if (!jsonObject.has(RESPONSE_CODE))
				return jsonObject.getAsJsonObject();
			String code = jsonObject.get(RESPONSE_CODE).getAsString();			
			if (!code.equals("00000")) {
				// A non-success reply without message throws NullPointerException here, which
				// surfaces as RuntimeException.
				String message = jsonObject.get(RESPONSE_MESSAGE).getAsString();
				App.Logger.d("start city server message", "code: " + code+" message: "+message);
				if (code.equals("00001")
						|| code.equals("10004")
						|| code.equals("10005")
						|| code.equals("10008")
						|| code.equals("00101")
						|| code.equals("00102")
						|| code.equals("00103")
						|| code.equals("00002")
						|| code.equals("00004")
						|| code.equals("00005")
						|| code.equals("00009")
						|| code.equals("00011")
						|| code.equals("00012")
						|| code.equals("00022")
						) {
					// A code without a mapped message ends in the BizFailure that carries the
					// server's own message.
					Integer resMsg = AppConfig.CodeMsg.codeMsgMap.get(code);
					if (resMsg != null)
						throw new BizFailure(code, App.getAppContext().getString(resMsg));

				}
				throw new BizFailure(message);
			}
			
			// This is null when a success reply has no result field.
			JsonElement result = jsonObject.get(RESPONSE_RESULT);
			return result;
		} catch (Exception e) {
			App.Logger.e("parseResponse", "parseResponse exception", e);
			if (e instanceof NullPointerException) {
				throw new RuntimeException(e);
			}
			if (e instanceof JsonSyntaxException) {
				throw new ZYException(e);
			} else if (e instanceof BizFailure) {
				throw (BizFailure)e;
			} 
			throw new ZYException(e);
		}
	}
	
	/**
	 * Does not use API_URL, the token or parseResponse, and lets every exception propagate.
	 */
	protected static String requestBase(String strAddress, String strData) throws Exception {
		WebHttpClient httpClient = new WebHttpClient("application/json", "UTF-8");		
		httpClient.setHttpMethod("GET");
		// URLEncoder.encode without a charset uses the platform default. Data "a b" is appended as
		// "?data=a+b".
		httpClient.setAddress(strAddress + "?data=" + URLEncoder.encode(strData));
		httpClient.execute();
		return httpClient.getResponseString();		
	}
	
}
