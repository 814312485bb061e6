package cn.evvavia.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A message in the stream of a subscribed service, read by Gson through the serialized names
 * below and passed between components as a Parcelable.
 */
public class ServingMessage extends AppBaseModel implements Parcelable {

	@SerializedName("id") private int mId;

	@SerializedName("service_id") private int mServingId;

	@SerializedName("uid") private int mUid;

	@SerializedName("content") private String mContent;

	@SerializedName("ctime") private int mPublishTime;

	public int getId() {
		return mId;
	}
	public void setId(int id) {
		this.mId = id;
	}
	public int getServingId() {
		return mServingId;
	}
	public void setServingId(int servingId) {
		this.mServingId = servingId;
	}
	/**
	 * The user who sent the message.
	 */
	public int getUid() {
		return mUid;
	}
	public void setUid(int uid) {
		this.mUid = uid;
	}
	public String getContent() {
		return mContent;
	}
	public void setContent(String content) {
		this.mContent = content;
	}
	public int getPublishTime() {
		return mPublishTime;
	}
	public void setPublishTime(int publishTime) {
		this.mPublishTime = publishTime;
	}

	@Override
	public String getSummary() {
		return mContent;
	}

	public static final Parcelable.Creator<ServingMessage> CREATOR = new Creator<ServingMessage>() {

		@Override
		public ServingMessage[] newArray(int size) {
			return new ServingMessage[size];
		}

		@Override
		public ServingMessage createFromParcel(Parcel source) {
			return readParcel(source, ServingMessage.class);
		}
	};
}
