package cn.evvavia.model;

import cn.allrun.model.BaseModel;

import com.google.gson.annotations.SerializedName;

/**
 * The newest app version and what it brings, read by Gson from the version file.
 */
public class VersionDescription extends BaseModel {

	@SerializedName("version_name")
	private String versionName;

	@SerializedName("description")
	private String versionDescription;

	public String getVersionName() {
		return versionName;
	}

	public String getVersionDescription() {
		return versionDescription;
	}
}
