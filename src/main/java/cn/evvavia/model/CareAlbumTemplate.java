package cn.evvavia.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.allrun.android.utils.QuickSetParcelableUtil;
import cn.allrun.model.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A template a growth album is laid out with: its id, name and the URL of its cover image.
 */
public class CareAlbumTemplate extends BaseModel implements Parcelable {

	private int id;
	private String name;
	private String cover;

	public static final Creator<CareAlbumTemplate> CREATOR = new Creator<CareAlbumTemplate>() {

		@Override
		public CareAlbumTemplate[] newArray(int size) {
			return new CareAlbumTemplate[size];
		}

		@Override
		public CareAlbumTemplate createFromParcel(Parcel source) {
			return (CareAlbumTemplate) QuickSetParcelableUtil.read(source, CareAlbumTemplate.class);
		}
	};

	public CareAlbumTemplate() {
	}

	/**
	 * id is required; name and cover are optional and stay null.
	 */
	public CareAlbumTemplate(JSONObject jo) throws JSONException {
		id = jo.getInt("id");
		if (jo.has("name") && !jo.isNull("name")) {
			name = jo.getString("name");
		}
		if (jo.has("cover") && !jo.isNull("cover")) {
			cover = jo.getString("cover");
		}
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCover() {
		return cover;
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
