package cn.evvavia.api.web;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.evvavia.model.User;

import com.google.gson.JsonElement;

/**
 * Web模块：登录授权 (the app server's session token; BaseWeb sends no token to Oauth2)
 */
public class Oauth2Web extends BaseWeb {
	public static final String MODULE_OAUTH = "Oauth2";

	/**
	 * Password grant: the phone number is the username and the value of getMd5Pwd is the password.
	 */
	public static JsonElement accessToken(User user) throws BizFailure, ZYException {
		return request(MODULE_OAUTH, "access_token", "client_id",
				"YOUR_CLIENT_ID", "client_secret", "YOUR_CLIENT_SECRET",
				"grant_type", "password", "username", user.getPhoneNumber(),
				"password", user.getMd5Pwd(), "usertype", "T");
	}
}
