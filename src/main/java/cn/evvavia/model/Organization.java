package cn.evvavia.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.allrun.android.utils.QuickSetParcelableUtil;
import cn.allrun.model.BaseModel;

import com.google.gson.annotations.SerializedName;

/**
 * An organization (a school, a class ...) the user belongs to, read by Gson as part of the user.
 * Organizations are equal when their ids are.
 */
public class Organization extends BaseModel implements Parcelable {

	@SerializedName("id")
	private int id;

	@SerializedName("short_name")
	private String shortName;

	/** 0 班级, 1 学校 */
	@SerializedName("org_type")
	private int orgType;

	@SerializedName("school_id")
	private int schoolId;

	@SerializedName("school_name")
	private String schoolName;

	@SerializedName("school_code")
	private String schoolCode;

	@SerializedName("logo_url")
	private String logUrl;

	@SerializedName("headership")
	private String headership;

	@SerializedName("is_attestation")
	private int isAttestation;

	@SerializedName("spokesman_level")
	private int spokesmanLevel;

	/** Local icon of an entry that has no logo (the Sina entry of the sync list). */
	private int iconID;

	private boolean selected;

	public static final Creator<Organization> CREATOR = new Creator<Organization>() {

		@Override
		public Organization[] newArray(int size) {
			return new Organization[size];
		}

		@Override
		public Organization createFromParcel(Parcel source) {
			return (Organization) QuickSetParcelableUtil.read(source, Organization.class);
		}
	};

	public Organization() {
		super();
	}

	public Organization(int id, String shortName) {
		this.id = id;
		this.shortName = shortName;
	}

	public Organization(int id, int iconID, String shortName) {
		this.id = id;
		this.iconID = iconID;
		this.shortName = shortName;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getShortName() {
		return shortName;
	}

	public int getOrgType() {
		return orgType;
	}

	public int getSchoolId() {
		return schoolId;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public String getSchoolCode() {
		return schoolCode;
	}

	public String getLogUrl() {
		return logUrl;
	}

	public String getHeadership() {
		return headership;
	}

	public int getIsAttestation() {
		return isAttestation;
	}

	public int getSpokesmanLevel() {
		return spokesmanLevel;
	}

	public int getIconID() {
		return iconID;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof Organization) {
			return ((Organization) o).id == id;
		}
		return false;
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
