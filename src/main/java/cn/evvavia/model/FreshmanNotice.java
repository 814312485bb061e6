/*
 * Carries one new-student enrollment notice: sender, organization, send time, read state and a
 * mobile number. Gson fills the fields from the JSON keys named in the SerializedName annotations.
 * The class adds no logic beyond turning the read flag into a boolean.
 */
package cn.evvavia.model;

import cn.allrun.model.BaseModel;

import com.google.gson.annotations.SerializedName;

/**
 * 新生入学通知
 * 
 */
public class FreshmanNotice extends BaseModel{
	@SerializedName("id")
	private int mId;
	
	@SerializedName("uid")
	private int mSenderId;
	
	@SerializedName("company_id")
	private int mOrgId;
	
	@SerializedName("company_name")
	private String mOrgName;
	
	/**
	 * The ctime value is stored as an int with no conversion.
	 */
	@SerializedName("ctime")
	private int mSendTime;
	
	@SerializedName("uname")
	private String mSenderName;
	
	@SerializedName("uface")
	private String mSenderFace;
	
	// 0:未读； 1：已读
	@SerializedName("is_read")
	private int mIsRead;
	
	@SerializedName("mobile")
	private String mMobile;

	public int getId() {
		return mId;
	}

	public void setId(int mId) {
		this.mId = mId;
	}

	public int getSenderId() {
		return mSenderId;
	}

	public void setSenderId(int mSenderId) {
		this.mSenderId = mSenderId;
	}

	public int getOrgId() {
		return mOrgId;
	}

	public void setOrgId(int mOrgId) {
		this.mOrgId = mOrgId;
	}

	public String getOrgName() {
		return mOrgName;
	}

	public void setOrgName(String mOrgName) {
		this.mOrgName = mOrgName;
	}

	public int getSendTime() {
		return mSendTime;
	}

	public void setSendTime(int mSendTime) {
		this.mSendTime = mSendTime;
	}

	public String getSenderName() {
		return mSenderName;
	}

	public void setSenderName(String mSenderName) {
		this.mSenderName = mSenderName;
	}

	public String getSenderFace() {
		return mSenderFace;
	}

	public void setSenderFace(String mSenderFace) {
		this.mSenderFace = mSenderFace;
	}

	public boolean isRead() {
		// Any positive value counts as read: 1 gives true, while 0 and any negative value give
		// false.
		return mIsRead > 0;
	}

	/**
	 * Takes the raw number, so passing 2 also reads back as read.
	 */
	public void setIsRead(int mIsRead) {
		this.mIsRead = mIsRead;
	}

	public String getMobile() {
		return mMobile;
	}

	public void setMobile(String mMobile) {
		this.mMobile = mMobile;
	}
	
}
