/*
 * Describes one entry of an app or service list, read from a compact JSON object with one-letter
 * keys. Every key is optional, so any field can stay null or 0. The fields titleUrl and
 * titlePicture are never set from JSON and come only from setters. Parcel transfer goes through
 * QuickSetParcelableUtil.
 */
package cn.evvavia.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.allrun.android.utils.QuickSetParcelableUtil;
import cn.allrun.model.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现应用之应用服务
 * 
 */
public class FindAppService extends BaseModel implements Parcelable {
	private String appName;
	private int appType;
	private String appContent;
	private String appIcon;
	private String titleUrl;
	private int titlePicture;

	/**
	 * Holds fixed name strings. The fields are public static but not final, so any code can
	 * reassign them.
	 */
	public static class AppName {
		public static String space = "space";
		public static String makerspace = "makerspace";
		public static String schoolletter = "schoolletter";
		public static String growup = "growup";
		public static String read = "read";
		public static String habit = "habit";
		public static String showedu = "showedu";
		public static String albumpicture = "albumpicture";
		public static String schoolnews="schoolnews";
	}

	public static final Creator<FindAppService> CREATOR = new Creator<FindAppService>() {

		@Override
		public FindAppService[] newArray(int size) {
			return new FindAppService[size];
		}

		@Override
		public FindAppService createFromParcel(Parcel source) {
			FindAppService app = (FindAppService) QuickSetParcelableUtil.read(
					source, FindAppService.class);
			return app;
		}
	};

	public FindAppService() {

	}

	/**
	 * Each key is checked with has before it is read, so only a present value of the wrong kind
	 * can throw. An absent key leaves its field at null or 0.
	 */
	public FindAppService(JSONObject jsonObject) throws JSONException {
//		{"n":"showaudio","i":"yys","t":"2","r":"%s自作业"}

		if (jsonObject.has("n"))// 应用名称
			setAppName(jsonObject.getString("n"));
		if (jsonObject.has("i"))// 应用图标
			setAppIcon(jsonObject.getString("i"));
		// The t value may arrive as a quoted number such as "2". org.json getInt converts it, but
		// non-numeric text throws.
		if (jsonObject.has("t"))// 应用类型
			setAppType(jsonObject.getInt("t"));
		if (jsonObject.has("r"))// 应用内容
			setAppContent(jsonObject.getString("r"));// 应用内容
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		QuickSetParcelableUtil.write(dest, this);
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public int getAppType() {
		return appType;
	}

	public void setAppType(int appType) {
		this.appType = appType;
	}

	public String getAppContent() {
		return appContent;
	}

	public void setAppContent(String appContent) {
		this.appContent = appContent;
	}

	public String getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(String appIcon) {
		this.appIcon = appIcon;
	}

	public String getTitleUrl() {
		return titleUrl;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public int getTitlePicture() {
		return titlePicture;
	}

	public void setTitlePicture(int titlePicture) {
		this.titlePicture = titlePicture;
	}

}
