package cn.evvavia.model;

import cn.evvavia.AppConfig;

import com.google.gson.annotations.SerializedName;

/**
 * An organization's post with a title, read by Gson through the serialized names below: the shape
 * Activity and Policy share.
 */
public abstract class OrgPost extends AppBaseModel {

	@SerializedName("id") private int mId;

	@SerializedName("title") private String mTitle;

	@SerializedName("content") private String mContent;

	@SerializedName("orglogo") private String mLogoUrl;

	@SerializedName("ctime") private int mPublishTime;

	@SerializedName("comment") private int mCommentCount;

	@SerializedName("creator") private int mCreator;

	public int getId() {
		return mId;
	}
	public void setId(int id) {
		this.mId = id;
	}
	public String getTitle() {
		return mTitle;
	}
	public void setTitle(String title) {
		this.mTitle = title;
	}
	public String getContent() {
		return mContent;
	}
	public void setContent(String content) {
		this.mContent = content;
	}
	/**
	 * The logo path prefixed with the storage upload URL.
	 */
	public String getLogoUrl() {
		return AppConfig.SERVER_STORAGE_UPLOAD_URL + mLogoUrl;
	}
	public void setLogoUrl(String logoUrl) {
		this.mLogoUrl = logoUrl;
	}
	public int getPublishTime() {
		return mPublishTime;
	}
	public void setPublishTime(int publishTime) {
		this.mPublishTime = publishTime;
	}
	public int getCommentCount() {
		return mCommentCount;
	}
	public void setCommentCount(int commentCount) {
		this.mCommentCount = commentCount;
	}
	public int getCreator() {
		return mCreator;
	}
	public void setCreator(int creator) {
		this.mCreator = creator;
	}

	@Override
	public String getSummary() {
		return mContent;
	}
}
