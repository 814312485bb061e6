package cn.evvavia.model;

import cn.allrun.model.BaseModel;

import com.google.gson.annotations.SerializedName;

/**
 * A web app offered to an organization, read by Gson. Type 2 is an app of the organization
 * itself; the entry is the URL the app opens at.
 */
public class OrgApp extends BaseModel {

	@SerializedName("id") private int mId;

	@SerializedName("app_name") private String mAppName;

	@SerializedName("large_icon") private String mLargeIconUrl;

	@SerializedName("type") private int mType;

	@SerializedName("app_entry") private String mAppEntry;

	public int getId() {
		return mId;
	}
	public String getAppName() {
		return mAppName;
	}
	/**
	 * The icon path; callers prefix it with AppConfig.SERVER_STORAGE_APP_URL.
	 */
	public String getLargeIconUrl() {
		return mLargeIconUrl;
	}
	public int getType() {
		return mType;
	}
	public String getAppEntry() {
		return mAppEntry;
	}
}
