/*
 * Calls the "Api" server module. webSSO is a plain request. uploadVoice builds the URL itself,
 * sends the file through FormPost with the session token and from=2 added by hand, and then passes
 * the reply to the shared parseResponse, so error codes are handled as for other requests.
 */
package cn.evvavia.api.web;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.evvavia.App;
import cn.evvavia.api.biz.binary.FormFile;
import cn.evvavia.api.biz.binary.FormPost;

import com.google.gson.JsonElement;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;

public class ApiWeb extends BaseWeb{
	public static final String MODULE_API = "Api";
	
	public static JsonElement webSSO() throws BizFailure, ZYException {
		JsonElement response = request(MODULE_API, "WebSSO");
		return response;
	}
	
	public static JsonElement uploadVoice(File file) throws ZYException, BizFailure {
		String requestUrl = buildRequestUrl(MODULE_API, "uploadVoice");
		FormFile formFile = null;
		String strResponse = null;
		try {
			// A file that can't be opened becomes a ZYException with no cause. The part is
			// labelled "voice" with an octet-stream content type.
			formFile = new FormFile(new FileInputStream(file), file.getName(), "voice", "application/octet-stream");
		} catch (FileNotFoundException e) {
			throw new ZYException();
		}
		HashMap<String, String> param = new HashMap<String, String>();
		// The same two values request() appends, here given as strings.
		param.put("access_token", ((App)App.getAppContext()).getAppSession().getToken());
		param.put("from", "2");
		// Unlike request(), this path does no network-availability check first.
		strResponse = FormPost.post(requestUrl, param, formFile);
		JsonElement response = parseResponse(strResponse);
		return response;
	}

}
