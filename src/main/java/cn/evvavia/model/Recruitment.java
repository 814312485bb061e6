/*
 * Holds one job posting that Gson fills through the @SerializedName keys, and carries it between
 * Android components as a Parcelable. writeToParcel first hands the annotated state to
 * QuickSetParcelableUtil and then appends the attachment lists, org id and org name declared
 * outside this class. CREATOR reads them back in exactly that order, so any change to one side
 * must be mirrored on the other. Equality rests on the id alone, and getSummary exposes the
 * description.
 */
package cn.evvavia.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.allrun.android.utils.QuickSetParcelableUtil;
import cn.evvavia.AppConfig;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class Recruitment extends AppBaseModel implements Parcelable{

	@SerializedName("id") private int mId;
	
	@SerializedName("comment") private int mCommentCount;
	
	@SerializedName("orglogo") private String mLogoUrl;
	
	@SerializedName("jobtype") private String mJobCategoryName;
	
	@SerializedName("job") private int mJobCategoryId;
	
	@SerializedName("position") private String mPosition;
	
	@SerializedName("remark") private String mDescription;
	
	@SerializedName("makedate") private int mPublishTime;
	
	@SerializedName("email") private String mEmail;
	
	/**
	 * The upper salary bound comes from the plain "salary" key, while the lower bound has its own
	 * "salary_min" key.
	 */
	@SerializedName("salary") private int mSalaryMax;
	
	@SerializedName("salary_min") private int mSalaryMin;
	
	/**
	 * Boxed Integer rather than int, so it stays null when the JSON has no "maker" key instead of
	 * reading as 0.
	 */
	@SerializedName("maker") private Integer mCreator;
	
	public int getCommentCount() {
		return mCommentCount;
	}
	public void setCommentCount(int commentCount) {
		this.mCommentCount = commentCount;
	}
	public int getId() {
		return mId;
	}
	public String getLogoUrl() {
		// The stored value is a relative path, and the upload prefix is added on every read.
		// Passing an already full URL to setLogoUrl would therefore put the prefix in twice.
		return AppConfig.SERVER_STORAGE_UPLOAD_URL + mLogoUrl;
	}
	public void setLogoUrl(String orgLogo) {
		this.mLogoUrl = orgLogo;
	}
	public void setId(int id) {
		this.mId = id;
	}
	public int getJobCategoryId() {
		return mJobCategoryId;
	}
	public void setJobCategoryId(int jobCategoryId) {
		this.mJobCategoryId = jobCategoryId;
	}
	public String getJobCategoryName() {
		return mJobCategoryName;
	}
	public void setJobCategoryName(String jobCategoryName) {
		this.mJobCategoryName = jobCategoryName;
	}
	public String getPosition() {
		return mPosition;
	}
	public void setPosition(String position) {
		this.mPosition = position;
	}
	public String getDescription() {
		return mDescription;
	}
	public void setDescription(String description) {
		this.mDescription = description;
	}
	public int getPublishTime() {
		return mPublishTime;
	}
	public void setPublishTime(int publishTime) {
		this.mPublishTime = publishTime;
	}
	public String getEmail() {
		return mEmail;
	}
	public void setEmail(String email) {
		this.mEmail = email;
	}
	public int getSalaryMax() {
		return mSalaryMax;
	}
	public void setSalaryMax(int salaryMax) {
		this.mSalaryMax = salaryMax;
	}
	public int getSalaryMin() {
		return mSalaryMin;
	}
	public void setSalaryMin(int salaryMin) {
		this.mSalaryMin = salaryMin;
	}
	public Integer getCreator() {
		return mCreator;
	}
	public void setCreator(Integer creator) {
		this.mCreator = creator;
	}
	@Override
	public boolean equals(Object o) {
		// Only the id is compared. A null or any non-Recruitment argument falls through to false
		// because instanceof fails.
		if (o instanceof Recruitment) {
			Recruitment r = (Recruitment) o;
			return r.getId() == this.mId;
		}
		return false;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order of these writes is a contract with createFromParcel: utility-handled state
		// first, then files, pictures, org id and org name.
		QuickSetParcelableUtil.write(dest, this, Creator.class, JsonElement.class);
		dest.writeList(attachFiles);
		dest.writeList(attachPics);
		dest.writeInt(mOrgId);
		dest.writeString(mOrgName);
	}
	public static final Parcelable.Creator<Recruitment> CREATOR = new Creator<Recruitment>() {
		
		@Override
		public Recruitment[] newArray(int size) {
			return new Recruitment[size];
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public Recruitment createFromParcel(Parcel source) {
			// Each read must match the write order above. The class loaders of AttachFile and
			// AttachPic let readArrayList rebuild the list elements.
			Recruitment r = (Recruitment) QuickSetParcelableUtil.read(source, Recruitment.class, Creator.class, JsonElement.class);
			r.setAttachFiles(source.readArrayList(AttachFile.class.getClassLoader()));
			r.setAttachPics(source.readArrayList(AttachPic.class.getClassLoader()));
			r.setOrgId(source.readInt());
			r.setOrgName(source.readString());
			return r;
		}
	};
	
	@Override
	public String getSummary() {
		return mDescription;
	}
}
