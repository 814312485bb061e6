package cn.evvavia.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.allrun.android.utils.QuickSetParcelableUtil;
import cn.evvavia.AppConfig;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * Campus activity post read by Gson through the serialized names below and passed between
 * components as a Parcelable.
 */
public class Activity extends AppBaseModel implements Parcelable {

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

	public static final Parcelable.Creator<Activity> CREATOR = new Creator<Activity>() {

		@Override
		public Activity[] newArray(int size) {
			return new Activity[size];
		}

		@SuppressWarnings("unchecked")
		@Override
		public Activity createFromParcel(Parcel source) {
			Activity a = (Activity) QuickSetParcelableUtil.read(source, Activity.class, Creator.class, JsonElement.class);
			a.setAttachFiles(source.readArrayList(AttachFile.class.getClassLoader()));
			a.setAttachPics(source.readArrayList(AttachPic.class.getClassLoader()));
			a.setOrgId(source.readInt());
			a.setOrgName(source.readString());
			return a;
		}
	};
}
