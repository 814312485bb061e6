package cn.evvavia.model;

import cn.allrun.model.BaseModel;

import com.google.gson.annotations.SerializedName;

/**
 * A login: the session token and the user it belongs to.
 */
public class Auth extends BaseModel {

	@SerializedName("access_token")
	private String token;

	@SerializedName("user")
	private User user;

	public Auth() {
		super();
	}

	public Auth(String token, User user) {
		this.token = token;
		this.user = user;
	}

	public String getToken() {
		return token;
	}

	public User getUser() {
		return user;
	}
}
