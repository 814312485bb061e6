package cn.evvavia.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.allrun.android.utils.QuickSetParcelableUtil;
import cn.allrun.model.BaseModel;

import com.google.gson.annotations.SerializedName;

/**
 * A service a user can subscribe to, read by Gson and passed to the service screens as a
 * Parcelable. The org id is the service's own organization (company_id on the wire).
 */
public class Serving extends BaseModel implements Parcelable {

	@SerializedName("id") private int mId;

	@SerializedName("company_id") private int mOrgId;

	@SerializedName("name") private String mName;

	@SerializedName("logo") private String mLogo;

	@SerializedName("subscribed") private boolean mSubscribed;

	public static final Creator<Serving> CREATOR = new Creator<Serving>() {

		@Override
		public Serving[] newArray(int size) {
			return new Serving[size];
		}

		@Override
		public Serving createFromParcel(Parcel source) {
			return (Serving) QuickSetParcelableUtil.read(source, Serving.class);
		}
	};

	public Serving() {
	}

	public int getId() {
		return mId;
	}
	public void setId(int id) {
		this.mId = id;
	}
	public int getOrgId() {
		return mOrgId;
	}
	public void setOrgId(int orgId) {
		this.mOrgId = orgId;
	}
	public String getName() {
		return mName;
	}
	public void setName(String name) {
		this.mName = name;
	}
	public String getLogo() {
		return mLogo;
	}
	public boolean isSubscribed() {
		return mSubscribed;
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
