package cn.evvavia.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.allrun.android.utils.QuickSetParcelableUtil;
import cn.allrun.model.BaseModel;

/**
 * A care being sent, with the cache id of its background job; broadcast as the "model" extra
 * while the job runs.
 */
public class CareInfo extends BaseModel implements Parcelable {

	private Care care;
	private int cacheId;

	public static final Creator<CareInfo> CREATOR = new Creator<CareInfo>() {

		@Override
		public CareInfo[] newArray(int size) {
			return new CareInfo[size];
		}

		@Override
		public CareInfo createFromParcel(Parcel source) {
			return (CareInfo) QuickSetParcelableUtil.read(source, CareInfo.class);
		}
	};

	public CareInfo() {
	}

	public Care getCare() {
		return care;
	}

	public void setCare(Care care) {
		this.care = care;
	}

	public int getCacheId() {
		return cacheId;
	}

	public void setCacheId(int cacheId) {
		this.cacheId = cacheId;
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
