/*
 * Models one post in a school feed, built either empty or from a server JSONObject, and carried
 * between components as a Parcelable through QuickSetParcelableUtil. The JSON constructor requires
 * some keys and throws when they are absent, reads the rest only when present, and sorts the
 * entries of type_data into four attachment lists by their type. On a parse failure it logs the
 * input with BuildModelDebugUtil and rethrows, so a caller never receives a half-filled instance.
 * setFrom(int) maps the numeric source code to the From enum, which getFromString then turns into
 * a display label.
 */
package cn.evvavia.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import cn.allrun.android.utils.QuickSetParcelableUtil;
import cn.allrun.model.BaseModel;
import cn.evvavia.util.BuildModelDebugUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class SchoolCircle extends BaseModel implements Parcelable {

	private int id;
	private int uid;
	private int companyId;
	private int cacheId;
	private int cTime;
	private int noComment;
	private int comment;
	private int likes;
	private String noCommentIds;
	private From from;
	private String content;
	private String userface;
	private String type;
	/**
	 * The full source JSON. It is assigned only after every other field has parsed, and it stays
	 * null for the no-arg constructor unless set by hand.
	 */
	private String jsonString;
	private String username;
	private boolean hasLike;
	private boolean isDel;
	
	/**
	 * The lists start empty, not null, so a post with no entries of a given type still yields an
	 * empty list to callers.
	 */
	private ArrayList<SchoolCircleFile> 
	attacheFiles = new ArrayList<SchoolCircleFile>();
	private ArrayList<SchoolCircleFile>
	attachPics  = new ArrayList<SchoolCircleFile>();
	private ArrayList<SchoolCircleFile>
	videos      = new ArrayList<SchoolCircleFile>();
	private ArrayList<SchoolCircleFile>
	videoMp4s   = new ArrayList<SchoolCircleFile>();
	

	public static final Creator<SchoolCircle> CREATOR = 
			new Creator<SchoolCircle>() {
		
		@Override
		public SchoolCircle createFromParcel(Parcel source) {
			// Relies on the utility reading fields in the same way writeToParcel writes them.
			SchoolCircle schoolCircle = (SchoolCircle) QuickSetParcelableUtil
					.read(source, SchoolCircle.class);
			return  schoolCircle;
		}
		
		@Override
		public SchoolCircle[] newArray(int size) {
			return new SchoolCircle[size];
		}
	};
	
	public SchoolCircle() {
	}
	
	public SchoolCircle(JSONObject schoolCircleData) throws JSONException {
		try {
			
			// content, orgid, ctime, id, uid and source are required: getString and getInt throw
			// JSONException when a key is missing, which ends construction.
			setContent(schoolCircleData.getString("content"));
			setCompanyId(schoolCircleData.getInt("orgid"));
			setcTime(schoolCircleData.getInt("ctime"));
			setId(schoolCircleData.getInt("id"));
			setUid(schoolCircleData.getInt("uid"));
			// The numeric source code goes through setFrom(int). A code outside 0 to 3 leaves from
			// null.
			setFrom(schoolCircleData.getInt("source"));
			
			// Each optional key is read only if present; otherwise its field keeps its default of
			// 0, null or false.
			if (schoolCircleData.has("praise_count")) {
				setLikes(schoolCircleData.getInt("praise_count"));
			}
			if (schoolCircleData.has("comment_count")) {
				setComment(schoolCircleData.getInt("comment_count"));
			}
			
			if (schoolCircleData.has("not_comment_count")) {
				setNoComment(schoolCircleData.getInt("not_comment_count"));
			}
			
			if (schoolCircleData.has("not_comment_uid")) {
				setNoCommentIds(schoolCircleData.getString("not_comment_uid"));
			}
			if (schoolCircleData.has("face")) {
				setUserface(schoolCircleData.getString("face"));
			}
			if (schoolCircleData.has("username")) {
				setUsername(schoolCircleData.getString("username"));
			}
			if (schoolCircleData.has("haslike")) {
				// Any nonzero value counts as liked. For example, 2 gives true and only 0 gives
				// false.
				int haslike = schoolCircleData.getInt("haslike");
				if(haslike == 0) {
					hasLike = false;
				}else {
					hasLike = true;
				}
				setHasLike(hasLike);
			}
			
			// type_data is required, but the checks below skip it when it reads as the text "null"
			// or "false", leaving all four lists empty.
			String typeData = schoolCircleData.getString("type_data");
			
			if (typeData != null && !typeData.equals("null") && !typeData.equals("false")) {
				JSONArray ja = new JSONArray(typeData);
				
				// The type picks the target list: "image" goes to attachPics, "file" to
				// attacheFiles, "sound" to videos and "video" to videoMp4s. Entries with any other
				// type are dropped.
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					if (jo.getString("type").equals("image")) {
						attachPics.add(new SchoolCircleFile(jo));
					}else if (jo.getString("type").equals("file")) {
						attacheFiles.add(new SchoolCircleFile(jo));
					}else if (jo.getString("type").equals("sound")) {
						videos.add(new SchoolCircleFile(jo));
					}else if (jo.getString("type").equals("video")) {
						videoMp4s.add(new SchoolCircleFile(jo));
					}
				}
			}
			
			jsonString = schoolCircleData.toString();
		}catch (JSONException e) {
			// Logs the offending JSON, then rethrows so the caller still sees the failure.
			BuildModelDebugUtil.Debug(getClass(), schoolCircleData, e);
			throw e;
		}
	}
	
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		QuickSetParcelableUtil.write(dest, this);
	}

	public boolean isHasLike() {
		return hasLike;
	}

	public void setHasLike(boolean hasLike) {
		this.hasLike = hasLike;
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

	public int getCompanyId() {
		return companyId;
	}

	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Codes map as 0 WEB, 1 PHONE, 2 ANDROID, 3 IPHONE. There is no default branch, so other codes
	 * keep the previous value.
	 */
	public void setFrom(int i) {
		switch (i) {
			case 0:from = From.WEB;break;
			case 1:from = From.PHONE;break;
			case 2:from = From.ANDROID;break;
			case 3:from = From.IPHONE;break;
		}
	}
	
	/**
	 * WEB, ANDROID and IPHONE each get their own label. PHONE and null both fall through to the
	 * last label.
	 */
	public String getFromString() {
		return from == From.WEB ? "来自网站"
				: from == From.ANDROID ? "来自Android"
				: from == From.IPHONE ? "来自iPhone"
				: "未知来源";
	}

	public int getComment() {
		return comment;
	}

	public void setComment(int comment) {
		this.comment = comment;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUserface() {
		return userface;
	}

	public void setUserface(String userface) {
		this.userface = userface;
	}

	public int getLikes() {
		return likes;
	}

	public void setLikes(int likes) {
		this.likes = likes;
	}

	public String getJsonString() {
		return jsonString;
	}

	public void setJsonString(String jsonString) {
		this.jsonString = jsonString;
	}
	
	public boolean isDel() {
		return isDel;
	}

	public void setDel(boolean isDel) {
		this.isDel = isDel;
	}

	public ArrayList<SchoolCircleFile> getAttacheFiles() {
		return attacheFiles;
	}

	public void setAttacheFiles(ArrayList<SchoolCircleFile> attacheFiles) {
		this.attacheFiles = attacheFiles;
	}

	public ArrayList<SchoolCircleFile> getVideos() {
		return videos;
	}

	public void setVideos(ArrayList<SchoolCircleFile> videos) {
		this.videos = videos;
	}

	public ArrayList<SchoolCircleFile> getVideoMp4s() {
		return videoMp4s;
	}

	public void setVideoMp4s(ArrayList<SchoolCircleFile> videoMp4s) {
		this.videoMp4s = videoMp4s;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public From getFrom() {
		return from;
	}

	public void setFrom(From from) {
		this.from = from;
	}

	public int getcTime() {
		return cTime;
	}

	public void setcTime(int cTime) {
		this.cTime = cTime;
	}

	public ArrayList<SchoolCircleFile> getAttachPics() {
		return attachPics;
	}

	public void setAttachPics(ArrayList<SchoolCircleFile> attachPics) {
		this.attachPics = attachPics;
	}

	public int getNoComment() {
		return noComment;
	}

	public void setNoComment(int noComment) {
		this.noComment = noComment;
	}

	public String getNoCommentIds() {
		return noCommentIds;
	}

	public void setNoCommentIds(String noCommentIds) {
		this.noCommentIds = noCommentIds;
	}

	/**
	 * The declaration order does not follow the server codes: PHONE is code 1 but ordinal 3. Use
	 * setFrom(int), not ordinal(), to convert a code.
	 */
	public enum From {
		WEB,
		IPHONE,
		ANDROID,
		PHONE;
	}

}
