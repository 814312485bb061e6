package cn.evvavia.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.allrun.android.utils.QuickSetParcelableUtil;
import cn.allrun.model.BaseModel;

import com.google.gson.annotations.SerializedName;

/**
 * A post category of a school (消息, 通知, 作业, 活动 ...), read by Gson as part of the user.
 */
public class WeiboCategory extends BaseModel implements Parcelable {

	@SerializedName("id")
	private int id;

	@SerializedName("name")
	private String name;

	/** The school the category belongs to. */
	@SerializedName("orgid")
	private int orgID;

	public static final Creator<WeiboCategory> CREATOR = new Creator<WeiboCategory>() {

		@Override
		public WeiboCategory[] newArray(int size) {
			return new WeiboCategory[size];
		}

		@Override
		public WeiboCategory createFromParcel(Parcel source) {
			return (WeiboCategory) QuickSetParcelableUtil.read(source, WeiboCategory.class);
		}
	};

	public WeiboCategory() {
		super();
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getOrgID() {
		return orgID;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		QuickSetParcelableUtil.write(dest, this);
	}
}
