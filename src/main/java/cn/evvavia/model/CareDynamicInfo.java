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
 * An item of the growth feed: a care with its author, the student it is about (the receiver),
 * its attachments, and its like and comment counts.
 */
public class CareDynamicInfo extends BaseModel implements Parcelable {

	private int id;
	private int uid;
	private String username;
	private String userface;
	private int receiver;
	private String studentface;
	private int orgid;
	private String content;
	private int cTime;
	private int source = -1;
	private int likes;
	private int comment;
	private boolean hasLike;
	private ArrayList<AttachPic> attachPics = new ArrayList<AttachPic>();
	private ArrayList<AttachFile> attacheFiles = new ArrayList<AttachFile>();
	private ArrayList<WeiboVideo> videos = new ArrayList<WeiboVideo>();
	private ArrayList<Video> videoMp4s = new ArrayList<Video>();

	public static final Creator<CareDynamicInfo> CREATOR = new Creator<CareDynamicInfo>() {

		@Override
		public CareDynamicInfo[] newArray(int size) {
			return new CareDynamicInfo[size];
		}

		@Override
		public CareDynamicInfo createFromParcel(Parcel source) {
			return (CareDynamicInfo) QuickSetParcelableUtil.read(source, CareDynamicInfo.class);
		}
	};

	public CareDynamicInfo() {
	}

	/**
	 * id, uid, content and ctime (seconds) are required. username, face, receiver, studentface,
	 * orgid, source, praise_count, comment_count and haslike (nonzero = liked) are optional.
	 * type_data is an optional array (or array text; "null" and "false" mean none) of
	 * attachments: "image", "file", "sound" and "video" items; other types are dropped.
	 */
	public CareDynamicInfo(JSONObject jo) throws JSONException {
		id = jo.getInt("id");
		uid = jo.getInt("uid");
		content = jo.getString("content");
		cTime = jo.getInt("ctime");
		if (jo.has("username")) {
			username = jo.getString("username");
		}
		if (jo.has("face")) {
			userface = jo.getString("face");
		}
		if (jo.has("receiver")) {
			receiver = jo.getInt("receiver");
		}
		if (jo.has("studentface")) {
			studentface = jo.getString("studentface");
		}
		if (jo.has("orgid")) {
			orgid = jo.getInt("orgid");
		}
		if (jo.has("source")) {
			source = jo.getInt("source");
		}
		if (jo.has("praise_count")) {
			likes = jo.getInt("praise_count");
		}
		if (jo.has("comment_count")) {
			comment = jo.getInt("comment_count");
		}
		if (jo.has("haslike")) {
			hasLike = jo.getInt("haslike") != 0;
		}
		ModelHelper.readTypeData(jo, attachPics, attacheFiles, videos, videoMp4s);
	}

	public int getId() {
		return id;
	}

	public int getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	public String getUserface() {
		return userface;
	}

	/**
	 * The id of the student the care is about.
	 */
	public int getReceiver() {
		return receiver;
	}

	public String getStudentface() {
		return studentface;
	}

	public int getOrgid() {
		return orgid;
	}

	public String getContent() {
		return content;
	}

	public int getcTime() {
		return cTime;
	}

	/**
	 * Same texts as SchoolCircle: code 1 and a missing source give the unknown-source text.
	 */
	public String getFromString() {
		return ModelHelper.sourceText(source);
	}

	public int getLikes() {
		return likes;
	}

	public void setLikes(int likes) {
		this.likes = likes;
	}

	public int getComment() {
		return comment;
	}

	public void setComment(int comment) {
		this.comment = comment;
	}

	public boolean isHasLike() {
		return hasLike;
	}

	public void setHasLike(boolean hasLike) {
		this.hasLike = hasLike;
	}

	public ArrayList<AttachPic> getAttachPics() {
		return attachPics;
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

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		QuickSetParcelableUtil.write(dest, this);
	}
}
