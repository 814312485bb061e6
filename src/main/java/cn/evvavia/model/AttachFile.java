package cn.evvavia.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.allrun.android.utils.QuickSetParcelableUtil;
import cn.allrun.model.BaseModel;
import cn.evvavia.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A file attached to a post or letter: its name, its size as the server gives it, and where to
 * download it.
 */
public class AttachFile extends BaseModel implements Parcelable {

	private String name;

	private String size;

	private String url;

	public static final Creator<AttachFile> CREATOR = new Creator<AttachFile>() {

		@Override
		public AttachFile[] newArray(int size) {
			return new AttachFile[size];
		}

		@Override
		public AttachFile createFromParcel(Parcel source) {
			return (AttachFile) QuickSetParcelableUtil.read(source, AttachFile.class);
		}
	};

	public AttachFile() {
		super();
	}

	/**
	 * A file item of type_data: "name" and "filename" (the stored file) are required, "size" is
	 * optional.
	 */
	public AttachFile(JSONObject jo) throws JSONException {
		name = jo.getString("name");
		url = AppConfig.SERVER_STORAGE_UPLOAD_URL + jo.getString("filename");
		size = jo.optString("size");
	}

	public String getName() {
		return name;
	}

	public String getSize() {
		return size;
	}

	public String getUrl() {
		return url;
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
