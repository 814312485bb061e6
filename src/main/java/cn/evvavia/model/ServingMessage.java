package cn.evvavia.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.allrun.android.utils.QuickSetParcelableUtil;

import com.google.gson.JsonElement;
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

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Same layout as Recruitment: the reflective fields, then files, pics, org id, org name.
		QuickSetParcelableUtil.write(dest, this, Creator.class, JsonElement.class);
		dest.writeList(attachFiles);
		dest.writeList(attachPics);
		dest.writeInt(mOrgId);
		dest.writeString(mOrgName);
	}

	public static final Parcelable.Creator<ServingMessage> CREATOR = new Creator<ServingMessage>() {

		@Override
		public ServingMessage[] newArray(int size) {
			return new ServingMessage[size];
		}

		@SuppressWarnings("unchecked")
		@Override
		public ServingMessage createFromParcel(Parcel source) {
			ServingMessage sm = (ServingMessage) QuickSetParcelableUtil.read(source, ServingMessage.class, Creator.class, JsonElement.class);
			sm.setAttachFiles(source.readArrayList(AttachFile.class.getClassLoader()));
			sm.setAttachPics(source.readArrayList(AttachPic.class.getClassLoader()));
			sm.setOrgId(source.readInt());
			sm.setOrgName(source.readString());
			return sm;
		}
	};
}
