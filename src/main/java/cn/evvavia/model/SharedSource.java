/*
 * Holds the id and type of a shared item's source. It is built from server JSON or from a Parcel
 * through QuickSetParcelableUtil, which writeToParcel also uses.
 */
package cn.evvavia.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.allrun.android.utils.QuickSetParcelableUtil;
import cn.allrun.model.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a shared post or letter points at: the id and the type (reltype) of its source.
 */
public class SharedSource extends BaseModel implements Parcelable {

	private int sourceId;

	private int sourceType;

	public static final Creator<SharedSource> CREATOR = new Creator<SharedSource>() {

		@Override
		public SharedSource[] newArray(int size) {
			return new SharedSource[size];
		}

		@Override
		public SharedSource createFromParcel(Parcel source) {
			// Reading and writing go through the same utility, so both sides see the same fields.
			return (SharedSource) QuickSetParcelableUtil.read(source, SharedSource.class);
		}
	};

	public SharedSource() {
		super();
	}

	/**
	 * source_id and source_type are required.
	 */
	public SharedSource(JSONObject jo) throws JSONException {
		// getInt throws JSONException when either key is missing or not numeric, so no half-filled
		// source is returned.
		sourceId = jo.getInt("source_id");
		sourceType = jo.getInt("source_type");
	}

	public int getSourceId() {
		return sourceId;
	}

	public int getSourceType() {
		return sourceType;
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
