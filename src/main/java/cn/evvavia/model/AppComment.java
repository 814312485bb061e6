package cn.evvavia.model;

import cn.allrun.model.BaseModel;

import com.google.gson.annotations.SerializedName;

/**
 * A comment on an app post (activity, policy, recruitment, supply-demand), read by Gson through
 * the serialized names below. The names follow the fields sent by SquareApi/doAddComment.
 */
public class AppComment extends BaseModel {

	@SerializedName("id") private int mId;

	@SerializedName("type") private int mType;

	@SerializedName("appid") private int mAppId;

	@SerializedName("uid") private int mUid;

	@SerializedName("uname") private String mUserName;

	@SerializedName("face") private String mFace;

	@SerializedName("comment") private String mContent;

	@SerializedName("toid") private int mToId;

	@SerializedName("ctime") private int mCreateTime;

	public int getId() {
		return mId;
	}
	public int getType() {
		return mType;
	}
	public int getAppId() {
		return mAppId;
	}
	public int getUid() {
		return mUid;
	}
	public String getUserName() {
		return mUserName;
	}
	public String getFace() {
		return mFace;
	}
	public String getContent() {
		return mContent;
	}
	/**
	 * The toid sent with the comment, 0 when it answers nobody.
	 */
	public int getToId() {
		return mToId;
	}
	public int getCreateTime() {
		return mCreateTime;
	}
}
