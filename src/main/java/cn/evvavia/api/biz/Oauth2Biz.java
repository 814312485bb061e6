package cn.evvavia.api.biz;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.evvavia.api.web.Oauth2Web;
import cn.evvavia.model.Token;
import cn.evvavia.model.User;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

/**
 * Login against the app server: the session token for the user's phone and password.
 */
public class Oauth2Biz extends BaseBiz {

	public static Token accessToken(User user) throws BizFailure, ZYException {
		JsonElement element = Oauth2Web.accessToken(user);
		Gson gson = new GsonBuilder().serializeNulls().create();
		return gson.fromJson(element, Token.class);
	}
}
