package cn.evvavia.model;

import cn.allrun.model.BaseModel;

import com.google.gson.annotations.SerializedName;

/**
 * OAuth2 token reply (Oauth2/access_token), read by Gson.
 */
public class Token extends BaseModel {

	@SerializedName("access_token")
	private String accessToken;

	public String getAccessToken() {
		return accessToken;
	}
}
