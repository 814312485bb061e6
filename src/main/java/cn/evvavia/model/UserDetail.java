package cn.evvavia.model;

import cn.allrun.model.BaseModel;

import com.google.gson.annotations.SerializedName;

/**
 * UserApi/detail reply, read by Gson: the user and the user's message switches.
 */
public class UserDetail extends BaseModel {

	@SerializedName("user")
	private User user;

	@SerializedName("messonoff")
	private MessOnOff mMessOnOff;

	public User getUser() {
		return user;
	}

	public MessOnOff getmMessOnOff() {
		return mMessOnOff;
	}
}
