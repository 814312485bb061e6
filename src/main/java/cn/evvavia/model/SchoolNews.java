/*
 * Models one school news item, filled from a server JSONObject or from a Parcel through
 * QuickSetParcelableUtil. The JSON constructor reads the id first, because setUrl builds the view
 * link from it. It then reads the other required keys, the optional timestamp and subject, and
 * picks a topic image from the topic_img array. Failures are logged through BuildModelDebugUtil
 * and rethrown. equals matches on the news id, falling back to cacheId when the other item carries
 * a negative one.
 */
package cn.evvavia.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import cn.allrun.android.utils.QuickSetParcelableUtil;
import cn.allrun.model.BaseModel;
import cn.evvavia.util.BuildModelDebugUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class SchoolNews extends BaseModel implements Parcelable {

	private From source;
	private int uid;
	private String url;
	private int orgId;
	private int isApproval;
	private int categoryId;
	private int schoolNewsId;
	/**
	 * Read only by equals, where a negative value on the other item enables matching by cache id.
	 */
	private int cacheId;
	private int timestamp;
	private String subject;
	/**
	 * Kept as the raw ctime string, unlike the optional numeric timestamp.
	 */
	private String cTime;
	private String content;
	private boolean isDel;
	
	private AttachPic topicImage;
	
	

	public static final Creator<SchoolNews> CREATOR = 
			new Creator<SchoolNews>() {
		
		@Override
		public SchoolNews createFromParcel(Parcel source) {
			SchoolNews schoolNews = (SchoolNews) QuickSetParcelableUtil
					.read(source, SchoolNews.class);
			return  schoolNews;
		}
		
		@Override
		public SchoolNews[] newArray(int size) {
			return new SchoolNews[size];
		}
	};
	
	public SchoolNews() {
	}
	
	public SchoolNews(JSONObject schoolNewsData) throws JSONException {
		try {
			// The id must be set before setUrl, which reads schoolNewsId. Swapping these two lines
			// would build the link with id 0.
			setSchoolNewsId(schoolNewsData.getInt("id"));
			setUrl();
			setUid(schoolNewsData.getInt("uid"));
			setOrgId(schoolNewsData.getInt("orgid"));
			setContent(schoolNewsData.getString("content"));
			setFrom(schoolNewsData.getInt("source"));
			
			setcTime(schoolNewsData.getString("ctime"));
			if (schoolNewsData.has("timestamp")) {
				setTimestamp(schoolNewsData.getInt("timestamp"));
			}
			
			// topic_img is a required key. An empty value, or one reading as "null" or "false",
			// leaves topicImage null.
			String topicImg = schoolNewsData.getString("topic_img");

			
			if (topicImg != null && !topicImg.equals("null") && !topicImg.equals("false")
					&& topicImg.length() > 0) {
				JSONArray ja = new JSONArray(topicImg);
				
				// Each "image" entry overwrites the previous one, so the last image wins. For
				// example, [image A, file, image B] yields B.
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					if (jo.getString("type").equals("image")) {
						setTopicImage(new AttachPic(jo));
					}
				}
			}

			// subject is optional and stays null when absent.
			if (schoolNewsData.has("subject")) {
				setSubject(schoolNewsData.getString("subject"));
			}
			
		}catch (JSONException e) {
			BuildModelDebugUtil.Debug(getClass(), schoolNewsData, e);
			throw e;
		}
	}
	

	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		QuickSetParcelableUtil.write(dest, this);
	}

	public void setFrom(int i) {
		// Same code mapping as SchoolCircle. Unknown codes leave source unchanged, which means
		// null on a fresh instance.
		switch (i) {
		case 0:source = From.WEB;break;
		case 1:source = From.PHONE;break;
		case 2:source = From.ANDROID;break;
		case 3:source = From.IPHONE;break;
		}
	}
	
	/**
	 * Only WEB, ANDROID and IPHONE get their own label. PHONE and null share the fallback.
	 */
	public String getFromString() {
		return source == From.WEB ? "来自网站"
				: source == From.ANDROID ? "来自Android"
				: source == From.IPHONE ? "来自iPhone"
				: "未知来源";
	}

	public int getSchoolNewsId() {
		return schoolNewsId;
	}

	public void setSchoolNewsId(int schoolNewsId) {
		this.schoolNewsId = schoolNewsId;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getOrgId() {
		return orgId;
	}

	public void setOrgId(int orgId) {
		this.orgId = orgId;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public AttachPic getTopicImage() {
		return topicImage;
	}

	public void setTopicImage(AttachPic topicImage) {
		this.topicImage = topicImage;
	}

	public String getcTime() {
		return cTime;
	}

	public void setcTime(String cTime) {
		this.cTime = cTime;
	}

	public int getIsApproval() {
		return isApproval;
	}

	public void setIsApproval(int isApproval) {
		this.isApproval = isApproval;
	}

	public boolean isDel() {
		return isDel;
	}

	public void setDel(boolean isDel) {
		this.isDel = isDel;
	}

	public int getTimestamp() {
		return timestamp;
	}
	
	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}
	
	public From getFrom() {
		return source;
	}
	
	public String getUrl() {
		return url;
	}

	/**
	 * Takes no argument and derives the link from the current schoolNewsId, so it must be called
	 * again after the id changes. For example, id 42 gives a link ending in /id/42.
	 */
	public void setUrl() {
		this.url = "http://news.example/schnews/index.php?s=/Index/view/id/" + schoolNewsId;
	}
	@Override
	public boolean equals(Object o) {
		// Equal ids always match. Otherwise, if the other item's cacheId is negative, the two
		// cacheIds decide: ids 5 and 7 with cacheIds -3 and -3 are equal. Any other case is
		// unequal.
		if (o != null) {
			if (o instanceof SchoolNews) {
				SchoolNews w = (SchoolNews) o;
				if (schoolNewsId == w.schoolNewsId) {
					return true;
				}else if(w.cacheId < 0 ){
					return cacheId == w.cacheId;
				}else{
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
		
	}
	/**
	 * Ordinals do not match the server codes (PHONE is code 1 but ordinal 3), so convert codes
	 * only through setFrom(int).
	 */
	public enum From {
		WEB,
		IPHONE,
		ANDROID,
		PHONE;
	}

	

}
