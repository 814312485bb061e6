package cn.evvavia.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.allrun.android.utils.QuickSetParcelableUtil;
import cn.allrun.model.BaseModel;
import cn.evvavia.util.BuildModelDebugUtil;
import cn.evvavia.util.ui.video.Video;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A post ("weibo") built from server JSON: author, content, attachments, the post it forwards,
 * counters and the like flag. The raw JSON is kept for the local cache. It is parcelled
 * reflectively.
 */
public class Weibo extends BaseModel implements Parcelable {

	private int weiboId;
	private int uid;
	private String username;
	private String userface;
	private String content;
	private int timestamp;
	private int from;
	private int companyId;
	private int cateId;
	private int comment;
	private int likes;
	private int transpondCount;
	private int notCommentCount;
	private boolean hasLike;
	private int relType;
	private int revelancy;
	private int collectId;
	private int dataType;
	private String subject;
	private String url;
	private AttachPic topicImage;
	private String sinaWeiboUrl;
	private SharedSource sharedSource;
	private Weibo transpond;
	private boolean transWbHasDel;
	private boolean isDel;
	private int cacheId;
	private String jsonString;

	/**
	 * The lists start empty, so the getters never return null unless a setter is given null.
	 */
	private ArrayList<AttachPic> attachPics = new ArrayList<AttachPic>();
	private ArrayList<AttachFile> attacheFiles = new ArrayList<AttachFile>();
	private ArrayList<WeiboVideo> videos = new ArrayList<WeiboVideo>();
	private ArrayList<Video> videoMp4s = new ArrayList<Video>();

	public static final Creator<Weibo> CREATOR = new Creator<Weibo>() {

		@Override
		public Weibo[] newArray(int size) {
			return new Weibo[size];
		}

		@Override
		public Weibo createFromParcel(Parcel source) {
			return (Weibo) QuickSetParcelableUtil.read(source, Weibo.class);
		}
	};

	public Weibo() {
		super();
	}

	/**
	 * id, uid and content are required. type_data (an array or its text; "null", "false" or ""
	 * mean none) holds the attachments: image, file, sound and video items. A post that forwards
	 * another has transpond_id above 0 and the forwarded post in transpond_data; when that is
	 * missing, the forwarded post was deleted. Any JSONException is logged and rethrown.
	 */
	public Weibo(JSONObject jo) throws JSONException {
		try {
			weiboId = jo.getInt("id");
			uid = jo.getInt("uid");
			content = jo.getString("content");
			username = jo.optString("uname");
			userface = jo.optString("face");
			timestamp = jo.optInt("ctime");
			from = jo.optInt("from");
			companyId = jo.optInt("company_id");
			cateId = jo.optInt("cateid");
			comment = jo.optInt("comment_count");
			likes = jo.optInt("like_count");
			transpondCount = jo.optInt("transpond_count");
			notCommentCount = jo.optInt("not_comment_count");
			hasLike = jo.optInt("haslike") != 0;
			relType = jo.optInt("reltype");
			revelancy = jo.optInt("relevancy");
			collectId = jo.optInt("collect_id");
			dataType = jo.optInt("data_type");
			if (jo.has("subject")) {
				subject = jo.getString("subject");
			}
			if (jo.has("url")) {
				url = jo.getString("url");
			}
			if (!ModelHelper.isEmptyText(jo.optString("sina_url"))) {
				sinaWeiboUrl = jo.getString("sina_url");
			}
			if (jo.optJSONObject("shared_source") != null) {
				sharedSource = new SharedSource(jo.getJSONObject("shared_source"));
			}

			String topicImg = jo.optString("topic_img");
			if (!ModelHelper.isEmptyText(topicImg)) {
				JSONArray ja = new JSONArray(topicImg);
				for (int i = 0; i < ja.length(); i++) {
					JSONObject item = ja.getJSONObject(i);
					if (item.getString("type").equals("image")) {
						topicImage = new AttachPic(item);
					}
				}
			}

			ModelHelper.readTypeData(jo, attachPics, attacheFiles, videos, videoMp4s);

			if (jo.optInt("transpond_id") > 0) {
				if (jo.optJSONObject("transpond_data") != null) {
					transpond = new Weibo(jo.getJSONObject("transpond_data"));
				} else {
					transWbHasDel = true;
				}
			}

			jsonString = jo.toString();
		} catch (JSONException e) {
			BuildModelDebugUtil.Debug(getClass(), jo, e);
			throw e;
		}
	}

	/**
	 * A plain post points at nothing (reltype 0); others open their source's detail.
	 */
	public boolean isCommonWeibo() {
		return relType == 0;
	}

	/**
	 * Source 0 web, 2 Android, 3 iPhone; anything else is unknown.
	 */
	public String getFromString() {
		return ModelHelper.sourceText(from);
	}

	/**
	 * The raw JSON this post was built from, null for a post built locally.
	 */
	public String getJsonString() {
		return jsonString;
	}

	public int getWeiboId() {
		return weiboId;
	}

	public void setWeiboId(int weiboId) {
		this.weiboId = weiboId;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserface() {
		return userface;
	}

	public void setUserface(String userface) {
		this.userface = userface;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}

	public int getCompanyId() {
		return companyId;
	}

	public int getCateId() {
		return cateId;
	}

	public int getComment() {
		return comment;
	}

	public void setComment(int comment) {
		this.comment = comment;
	}

	public int getLikes() {
		return likes;
	}

	public void setLikes(int likes) {
		this.likes = likes;
	}

	public int getTranspondCount() {
		return transpondCount;
	}

	public void setTranspondCount(int transpondCount) {
		this.transpondCount = transpondCount;
	}

	public int getNotCommentCount() {
		return notCommentCount;
	}

	public boolean hasLike() {
		return hasLike;
	}

	public void setHasLike(boolean hasLike) {
		this.hasLike = hasLike;
	}

	public int getRelType() {
		return relType;
	}

	public void setRelType(int relType) {
		this.relType = relType;
	}

	public int getRevelancy() {
		return revelancy;
	}

	public int getCollectId() {
		return collectId;
	}

	public int getDataType() {
		return dataType;
	}

	public String getSubject() {
		return subject;
	}

	public String getUrl() {
		return url;
	}

	public AttachPic getTopicImage() {
		return topicImage;
	}

	public String getSinaWeiboUrl() {
		return sinaWeiboUrl;
	}

	public SharedSource getSharedSource() {
		return sharedSource;
	}

	public Weibo getTranspond() {
		return transpond;
	}

	public void setTranspond(Weibo transpond) {
		this.transpond = transpond;
	}

	public boolean isTransWbHasDel() {
		return transWbHasDel;
	}

	public boolean isDel() {
		return isDel;
	}

	public void setDel(boolean isDel) {
		this.isDel = isDel;
	}

	public int getCacheId() {
		return cacheId;
	}

	public void setCacheId(int cacheId) {
		this.cacheId = cacheId;
	}

	public ArrayList<AttachPic> getAttachPics() {
		return attachPics;
	}

	public void setAttachPics(ArrayList<AttachPic> attachPics) {
		this.attachPics = attachPics;
	}

	public ArrayList<AttachFile> getAttacheFiles() {
		return attacheFiles;
	}

	public ArrayList<WeiboVideo> getVideos() {
		return videos;
	}

	public ArrayList<Video> getVideoMp4s() {
		return videoMp4s;
	}

	/**
	 * Posts are equal when their ids are, or when both carry the same negative cache id, so the
	 * server's copy of a post replaces the placeholder shown while it was sent.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof Weibo) {
			Weibo w = (Weibo) o;
			return ModelHelper.sameIdOrCache(weiboId, cacheId, w.weiboId, w.cacheId);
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
