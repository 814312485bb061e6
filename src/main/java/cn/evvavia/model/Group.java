package cn.evvavia.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.allrun.android.utils.QuickSetParcelableUtil;
import cn.allrun.model.BaseModel;

import com.google.gson.annotations.SerializedName;

/**
 * An interest group listed on the find page, read by Gson and passed to the group screens as a
 * Parcelable. A ctrl state of 0 means the user is a member.
 */
public class Group extends BaseModel implements Parcelable {

	@SerializedName("id") private int mId;

	@SerializedName("name") private String mName;

	@SerializedName("logo") private String mLogo;

	@SerializedName("ctrl_state") private int mCtrlState;

	public static final Creator<Group> CREATOR = new Creator<Group>() {

		@Override
		public Group[] newArray(int size) {
			return new Group[size];
		}

		@Override
		public Group createFromParcel(Parcel source) {
			return (Group) QuickSetParcelableUtil.read(source, Group.class);
		}
	};

	public Group() {
	}

	public int getId() {
		return mId;
	}
	public String getName() {
		return mName;
	}
	public String getLogo() {
		return mLogo;
	}
	public int getCtrlState() {
		return mCtrlState;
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
