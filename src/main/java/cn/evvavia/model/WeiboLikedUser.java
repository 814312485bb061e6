package cn.evvavia.model;

import cn.allrun.model.BaseModel;

import com.google.gson.annotations.SerializedName;

/**
 * A user who liked (or did not reply to) a post, read by Gson. id is the list cursor; uid the
 * user shown on tap; pid the person a letter or call goes to (0 when none).
 */
public class WeiboLikedUser extends BaseModel {

	@SerializedName("id")
	private int id;

	@SerializedName("uid")
	private int uid;

	@SerializedName("pid")
	private int mPid;

	@SerializedName("user_name")
	private String userName;

	@SerializedName("face")
	private String face;

	@SerializedName("mobile")
	private String mobile;

	public int getId() {
		return id;
	}

	public int getUid() {
		return uid;
	}

	public int getmPid() {
		return mPid;
	}

	public String getUserName() {
		return userName;
	}

	public String getFace() {
		return face;
	}

	public String getMobile() {
		return mobile;
	}
}
