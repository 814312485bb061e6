package cn.evvavia.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.allrun.android.utils.QuickSetParcelableUtil;
import cn.allrun.model.BaseModel;
import cn.evvavia.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A voice clip attached to a post or comment: the stored file's name and its URL.
 */
public class WeiboVideo extends BaseModel implements Parcelable {

	private String mName;

	private String mUrl;

	public static final Creator<WeiboVideo> CREATOR = new Creator<WeiboVideo>() {

		@Override
		public WeiboVideo[] newArray(int size) {
			return new WeiboVideo[size];
		}

		@Override
		public WeiboVideo createFromParcel(Parcel source) {
			return (WeiboVideo) QuickSetParcelableUtil.read(source, WeiboVideo.class);
		}
	};

	public WeiboVideo() {
		super();
	}

	/**
	 * A sound item of type_data, e.g. {"filename":"1424616583.amr","type":"sound","size":"68720"};
	 * "filename" is required.
	 */
	public WeiboVideo(JSONObject jo) throws JSONException {
		mName = jo.getString("filename");
		mUrl = AppConfig.SERVER_STORAGE_UPLOAD_URL + mName;
	}

	public String getmName() {
		return mName;
	}

	public String getmUrl() {
		return mUrl;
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
