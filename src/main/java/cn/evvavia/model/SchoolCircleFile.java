package cn.evvavia.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.allrun.android.utils.QuickSetParcelableUtil;
import cn.allrun.model.BaseModel;
import cn.evvavia.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An attachment file. Going up, it is the upload descriptor: the storage key the file is uploaded
 * under, its type (".jpg", ".amr", ".mp4" or "image", "sound", "video") and a duration, sent as
 * {"picurl":key,"type":type,"duration":n}. Coming back, it is a type_data item read from
 * "filename" and "type", with its URL on the storage server.
 */
public class SchoolCircleFile extends BaseModel implements Parcelable {

	private String key;

	private String type;

	private int duration;

	private String json;

	private String url;

	public static final Creator<SchoolCircleFile> CREATOR = new Creator<SchoolCircleFile>() {

		@Override
		public SchoolCircleFile[] newArray(int size) {
			return new SchoolCircleFile[size];
		}

		@Override
		public SchoolCircleFile createFromParcel(Parcel source) {
			return (SchoolCircleFile) QuickSetParcelableUtil.read(source,
					SchoolCircleFile.class);
		}
	};

	public SchoolCircleFile() {
		super();
	}

	/**
	 * "filename" and "type" are required.
	 */
	public SchoolCircleFile(JSONObject jo) throws JSONException {
		key = jo.getString("filename");
		type = jo.getString("type");
		url = AppConfig.SERVER_STORAGE_UPLOAD_URL + key;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * The upload JSON of the current key, type and duration.
	 */
	public String getJsonString() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("picurl", key);
			jo.put("type", type);
			jo.put("duration", duration);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo.toString();
	}

	/**
	 * Fixes the upload JSON; set the key, type and duration first.
	 */
	public void setJson() {
		json = getJsonString();
	}

	public String getJson() {
		return json;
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
