/*
 * Describes one stored file. Gson fills its fields from JSON keys such as fileid and orgname
 * through the SerializedName annotations, so renaming a Java field does not change which JSON key
 * it reads.
 */
package cn.evvavia.model;

import cn.allrun.model.BaseModel;

import com.google.gson.annotations.SerializedName;

/**
 * 文档
 * 
 */
public class Document extends BaseModel{
	
	@SerializedName("fileid")
	private String mId;
	
	@SerializedName("extname")
	private String mExt;
	
	@SerializedName("filesize")
	private long mSize;
	
	@SerializedName("userid")
	private int mUserId;
	
	@SerializedName("orgname")
	private String mDocName;
	
	public String getId() {
		return mId;
	}

	public void setId(String mId) {
		this.mId = mId;
	}

	public String getExt() {
		return mExt;
	}

	public void setExt(String mExt) {
		this.mExt = mExt;
	}

	public long getSize() {
		return mSize;
	}

	public void setSize(long mSize) {
		this.mSize = mSize;
	}

	public int getUserId() {
		return mUserId;
	}

	public void setUserId(int mUserId) {
		this.mUserId = mUserId;
	}


	public String getDocName() {
		return mDocName;
	}

	public void setDocName(String mDocName) {
		this.mDocName = mDocName;
	}
	
	/**
	 * 生成缓存的文件名
	 */
	public String genCacheName(){
		// Joins the id and the name with an underscore: id "42" and name "plan.pdf" give
		// "42_plan.pdf". A null part appears as the text null.
		return new StringBuilder(String.valueOf(mId)).append("_").append(mDocName).toString();
	}
}
