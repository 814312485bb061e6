/*
 * Holds the three addresses of one picture, at thumbnail, middle and full size. They are either
 * given directly or built from a stored file name in a JSON item, and the picture travels between
 * components as a Parcelable written and read by QuickSetParcelableUtil.
 */
package cn.evvavia.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.allrun.android.utils.QuickSetParcelableUtil;
import cn.allrun.model.BaseModel;
import cn.evvavia.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A picture: its thumbnail, middle-size and full-size addresses (URLs or local paths).
 */
public class AttachPic extends BaseModel implements Parcelable {

	private String thumbUrl;

	private String thumbMiddleUrl;

	private String picUrl;

	public static final Creator<AttachPic> CREATOR = new Creator<AttachPic>() {

		@Override
		public AttachPic[] newArray(int size) {
			return new AttachPic[size];
		}

		@Override
		public AttachPic createFromParcel(Parcel source) {
			return (AttachPic) QuickSetParcelableUtil.read(source, AttachPic.class);
		}
	};

	public AttachPic() {
		super();
	}

	/**
	 * Keeps the three addresses exactly as passed, so they can be local file paths as well as
	 * URLs.
	 */
	public AttachPic(String thumbUrl, String thumbMiddleUrl, String picUrl) {
		this.thumbUrl = thumbUrl;
		this.thumbMiddleUrl = thumbMiddleUrl;
		this.picUrl = picUrl;
	}

	/**
	 * An image item of type_data: "filename" (required) is the stored file, read from the storage
	 * server.
	 */
	public AttachPic(JSONObject jo) throws JSONException {
		// getString throws JSONException when "filename" is missing, so no picture is built from
		// such an item.
		picUrl = AppConfig.SERVER_STORAGE_UPLOAD_URL + jo.getString("filename");
		// The item names only one stored file, so all three sizes share it. For example, filename
		// "a.jpg" makes each getter return SERVER_STORAGE_UPLOAD_URL followed by "a.jpg".
		thumbUrl = picUrl;
		thumbMiddleUrl = picUrl;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public String getThumbMiddleUrl() {
		return thumbMiddleUrl;
	}

	public String getPicUrl() {
		return picUrl;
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
