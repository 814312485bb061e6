package cn.evvavia.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.allrun.android.utils.QuickSetParcelableUtil;
import cn.allrun.model.BaseModel;
import cn.evvavia.util.ui.video.Video;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A care: a note a teacher or a parent writes to a student (the receiver), with pictures,
 * recordings and videos. A care with isEmpty 1 only fills a gap in a growth timeline. A care
 * still being sent has a negative care id.
 */
public class Care extends BaseModel implements Parcelable {

	private int careId;
	private int cacheId;
	private int uid;
	private String username;
	private String userface;
	private String content;
	private int timestamp;
	private int receiver;
	private int source = -1;
	private int isEmpty;
	private ArrayList<AttachPic> attachPics = new ArrayList<AttachPic>();
	private ArrayList<WeiboVideo> videos = new ArrayList<WeiboVideo>();
	private ArrayList<Video> videoMp4s = new ArrayList<Video>();

	public static final Creator<Care> CREATOR = new Creator<Care>() {

		@Override
		public Care[] newArray(int size) {
			return new Care[size];
		}

		@Override
		public Care createFromParcel(Parcel source) {
			return (Care) QuickSetParcelableUtil.read(source, Care.class);
		}
	};

	public Care() {
	}

	/**
	 * id, uid, username, content and timestamp (seconds) are required. face, receiver, source
	 * (0 web, 2 Android, 3 iPhone) and is_empty are optional. type_data is an optional array (or
	 * array text; "null" and "false" mean none) of attachments: "image" items become pictures,
	 * "sound" items recordings and "video" items videos; other types are dropped.
	 */
	public Care(JSONObject jo) throws JSONException {
		careId = jo.getInt("id");
		uid = jo.getInt("uid");
		content = jo.getString("content");
		timestamp = jo.getInt("timestamp");
		username = jo.getString("username");
		if (jo.has("face")) {
			userface = jo.getString("face");
		}
		if (jo.has("receiver")) {
			receiver = jo.getInt("receiver");
		}
		if (jo.has("source")) {
			source = jo.getInt("source");
		}
		if (jo.has("is_empty")) {
			isEmpty = jo.getInt("is_empty");
		}
		ModelHelper.readTypeData(jo, attachPics, null, videos, videoMp4s);
	}

	public int getCareId() {
		return careId;
	}

	public void setCareId(int careId) {
		this.careId = careId;
	}

	public int getCacheId() {
		return cacheId;
	}

	public void setCacheId(int cacheId) {
		this.cacheId = cacheId;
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

	public int getReceiver() {
		return receiver;
	}

	/**
	 * 1 when this care only fills a gap in a timeline, 0 otherwise.
	 */
	public int getIsEmpty() {
		return isEmpty;
	}

	public void setIsEmpty(int isEmpty) {
		this.isEmpty = isEmpty;
	}

	/**
	 * Same texts as SchoolCircle: code 1 and a missing source give the unknown-source text.
	 */
	public String getFromString() {
		return ModelHelper.sourceText(source);
	}

	public ArrayList<AttachPic> getAttachPics() {
		return attachPics;
	}

	public void setAttachPics(ArrayList<AttachPic> attachPics) {
		this.attachPics = attachPics;
	}

	public ArrayList<WeiboVideo> getVideos() {
		return videos;
	}

	public ArrayList<Video> getVideoMp4s() {
		return videoMp4s;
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
