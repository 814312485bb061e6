package cn.evvavia.model;

import cn.allrun.model.BaseModel;

import com.google.gson.annotations.SerializedName;

/**
 * A user in a follow list, read by Gson. id is the list cursor, userId the user.
 */
public class FollowedUser extends BaseModel {

	@SerializedName("id")
	private int id;

	@SerializedName("uid")
	private int userId;

	@SerializedName("user_name")
	private String userName;

	@SerializedName("face")
	private String userFace;

	@SerializedName("py")
	private String py;

	@SerializedName("sex")
	private int sex;

	public int getId() {
		return id;
	}

	public int getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserFace() {
		return userFace;
	}

	public String getPy() {
		return py;
	}

	public int getSex() {
		return sex;
	}
}
