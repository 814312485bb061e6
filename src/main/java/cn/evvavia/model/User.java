package cn.evvavia.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.allrun.android.utils.QuickSetParcelableUtil;
import cn.allrun.java.utils.StringUtil;
import cn.allrun.model.BaseModel;
import cn.evvavia.local.AppLocalCache;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A user: the logged-in teacher read by Gson from UserApi/user_info (and kept whole as Gson JSON in
 * the user table), or a bare member (id, name, face) of a letter group. The default organization
 * is kept as an id into organizations.
 */
public class User extends BaseModel implements Parcelable {

	@SerializedName("id")
	private int id;

	@SerializedName("user_name")
	private String userName;

	@SerializedName("usertype")
	private String userType;

	@SerializedName("usercode")
	private String userCode;

	@SerializedName("mobile")
	private String phoneNumber;

	@SerializedName("password")
	private String password;

	@SerializedName("face")
	private String face;

	@SerializedName("py")
	private String pinYin;

	@SerializedName("email")
	private String email;

	@SerializedName("sex")
	private int sex;

	@SerializedName("province")
	private int province;

	@SerializedName("city")
	private int city;

	@SerializedName("location")
	private String location;

	@SerializedName("mood")
	private String mood;

	/** 生日，秒 */
	@SerializedName("birthday")
	private int birthday;

	@SerializedName("pen_name")
	private String penName;

	@SerializedName("inited")
	private int inited;

	@SerializedName("mqtt_url")
	private String mqttUrl;

	@SerializedName("mqtt_port")
	private int mqttPort;

	@SerializedName("organizations")
	private ArrayList<Organization> organizations;

	@SerializedName("categorys")
	private ArrayList<WeiboCategory> categorys;

	@SerializedName("default_org_id")
	private int defaultOrgId;

	public static final Creator<User> CREATOR = new Creator<User>() {

		@Override
		public User[] newArray(int size) {
			return new User[size];
		}

		@Override
		public User createFromParcel(Parcel source) {
			return (User) QuickSetParcelableUtil.read(source, User.class);
		}
	};

	public User() {
		super();
	}

	/**
	 * 登录时用的账号和密码（明文）
	 */
	public User(String phoneNumber, String password) {
		this.phoneNumber = phoneNumber;
		this.password = password;
	}

	public User(int id, String userName, String face) {
		this.id = id;
		this.userName = userName;
		this.face = face;
	}

	/**
	 * A copy whose lists are new lists holding the same organizations and categories.
	 */
	public User(User user) {
		id = user.id;
		userName = user.userName;
		userType = user.userType;
		userCode = user.userCode;
		phoneNumber = user.phoneNumber;
		password = user.password;
		face = user.face;
		pinYin = user.pinYin;
		email = user.email;
		sex = user.sex;
		province = user.province;
		city = user.city;
		location = user.location;
		mood = user.mood;
		birthday = user.birthday;
		penName = user.penName;
		inited = user.inited;
		mqttUrl = user.mqttUrl;
		mqttPort = user.mqttPort;
		setOrganizations(user.organizations);
		setCategorys(user.categorys);
		defaultOrgId = user.defaultOrgId;
	}

	/**
	 * Keeps the default organization when the user still belongs to it. Otherwise the last
	 * organization of type 0 (a class) becomes the default, or else the first one. With no
	 * organizations the default id is left as it is.
	 */
	public void setDefaultOrganization() {
		if (organizations == null || organizations.size() == 0) {
			return;
		}
		if (defaultOrgId != 0 && findOrganization(defaultOrgId) != null) {
			return;
		}
		int orgId = 0;
		for (Organization org : organizations) {
			if (org.getOrgType() == 0) {
				orgId = org.getId();
			}
		}
		if (orgId == 0) {
			orgId = organizations.get(0).getId();
		}
		defaultOrgId = orgId;
	}

	/**
	 * 设定默认机构
	 */
	public void loadData(int defaultOrgId) {
		this.defaultOrgId = defaultOrgId;
	}

	/**
	 * After the default organization changed: returns the name of the current category
	 * (AppLocalCache.getCurrentCategoryId()) among the categories of the default organization's
	 * school, or null when that school has no such category.
	 */
	public String changeDefaultOrg() {
		Organization org = getDefaultOrganization();
		if (org == null || categorys == null) {
			return null;
		}
		int cateId = AppLocalCache.getCurrentCategoryId();
		for (WeiboCategory cate : categorys) {
			if (cate.getOrgID() == org.getSchoolId() && cate.getId() == cateId) {
				return cate.getName();
			}
		}
		return null;
	}

	/**
	 * The organization whose id is the default id, or null when the user has none such.
	 */
	public Organization getDefaultOrganization() {
		return findOrganization(defaultOrgId);
	}

	public int getDefaultOrgId() {
		return defaultOrgId;
	}

	/**
	 * The user's organization with this id, or null.
	 */
	public Organization findOrganization(int orgId) {
		if (organizations == null) {
			return null;
		}
		for (Organization org : organizations) {
			if (org.getId() == orgId) {
				return org;
			}
		}
		return null;
	}

	/**
	 * 密码的MD5
	 */
	public String getMd5Pwd() {
		return StringUtil.toMD5String(password);
	}

	public List<Organization> getOrganizations() {
		return organizations;
	}

	public void setOrganizations(List<Organization> organizations) {
		this.organizations = organizations == null ? null
				: new ArrayList<Organization>(organizations);
	}

	public List<WeiboCategory> getCategorys() {
		return categorys;
	}

	public void setCategorys(List<WeiboCategory> categorys) {
		this.categorys = categorys == null ? null
				: new ArrayList<WeiboCategory>(categorys);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserType() {
		return userType;
	}

	public String getUserCode() {
		return userCode;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public String getPinYin() {
		return pinYin;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getProvince() {
		return province;
	}

	public void setProvince(int province) {
		this.province = province;
	}

	public int getCity() {
		return city;
	}

	public void setCity(int city) {
		this.city = city;
	}

	public String getLocation() {
		return location;
	}

	public String getMood() {
		return mood;
	}

	public void setMood(String mood) {
		this.mood = mood;
	}

	public int getBirthday() {
		return birthday;
	}

	public void setBirthday(int birthday) {
		this.birthday = birthday;
	}

	public String getPenName() {
		return penName;
	}

	public void setPenName(String penName) {
		this.penName = penName;
	}

	public int getInited() {
		return inited;
	}

	public String getMqttUrl() {
		return mqttUrl;
	}

	public int getMqttPort() {
		return mqttPort;
	}

	/**
	 * Users are equal when their ids are, so a letter group's member list finds the logged-in user.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof User) {
			return ((User) o).id == id;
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
