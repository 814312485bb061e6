/*
 * Holds one entry of the area table, tied to its parent entry through parentId, and passes it
 * between Android components as a Parcelable. writeToParcel and CREATOR both hand the work to
 * QuickSetParcelableUtil, so the fields written and read are whatever that utility handles for
 * this class.
 */
package cn.evvavia.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.allrun.android.utils.QuickSetParcelableUtil;
import cn.allrun.model.BaseModel;

/**
 * A province, city or zone of the area table.
 */
public class Area extends BaseModel implements Parcelable {

	private int id;

	/**
	 * The id of the enclosing area in the same table; it is 0 until set, since nothing but
	 * setParentId assigns it.
	 */
	private int parentId;

	private String name;

	public static final Creator<Area> CREATOR = new Creator<Area>() {

		@Override
		public Area[] newArray(int size) {
			return new Area[size];
		}

		@Override
		public Area createFromParcel(Parcel source) {
			// Area.class tells the utility which type to rebuild, and the cast relies on that.
			return (Area) QuickSetParcelableUtil.read(source, Area.class);
		}
	};

	public Area() {
		super();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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
