/*
 * Models a comment attached to a Weibo item, built from a server JSON object that may carry
 * attached images and sound clips, the commented item as a nested Weibo, and reply targets. The
 * JSON constructor first fills the identity, author and text fields. It then walks the optional
 * type_data array to split attachments into the image list and the sound list. Objects travel as
 * Parcelables through QuickSetParcelableUtil. Equality rests on the comment id or a shared
 * negative cache id, not on content.
 */
package cn.evvavia.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.allrun.android.utils.QuickSetParcelableUtil;
import cn.allrun.model.BaseModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论
 * 
 */
public class Comment extends BaseModel implements Parcelable {

	public enum CommentType {
		COMMENT_ONLY, TRANSPOND_WEIBO
	};

	protected int commentId;
	protected int ctime;

	/**
	 * Defaults to TRANSPOND_WEIBO. The JSON constructor never changes it, so only setType can.
	 */
	protected CommentType type = CommentType.TRANSPOND_WEIBO;
	protected int uid;
	protected String uname;
	protected String replyJson;
	protected String content;
	protected Weibo weibo;
	protected int replyUid;
	protected int replyCommentId;
	protected int weiboId;
	/** 微博时间戳 **/
	protected int timestamp;
	protected String face;
	/**
	 * Used by equals: two comments with the same negative cacheId are equal even when their
	 * commentIds differ.
	 */
	protected int cacheId;
	private ArrayList<AttachPic> attachPics = new ArrayList<AttachPic>();
	private ArrayList<WeiboVideo> videos = new ArrayList<WeiboVideo>();
	public static final Creator<Comment> CREATOR = new Creator<Comment>() {

		@Override
		public Comment[] newArray(int size) {
			return new Comment[size];
		}

		@Override
		public Comment createFromParcel(Parcel source) {
			Comment cate = (Comment) QuickSetParcelableUtil.read(source,
					Comment.class);
			return cate;
		}
	};;

	public Comment() {
		super();
	}

	/**
	 * The keys uid, content, uname and timestamp are required, and org.json throws when one is
	 * missing. Every other key is optional and leaves its field at the default; ctime and
	 * replyJson are not read here at all.
	 */
	public Comment(JSONObject jsonComment) throws JSONException {
		setUid(jsonComment.getInt("uid"));
		setContent(jsonComment.getString("content"));
		// The key comment_id wins over id; with neither present, commentId stays 0.
		if (jsonComment.has("comment_id")) {
			setCommentId(jsonComment.getInt("comment_id"));
		} else if (jsonComment.has("id")) {
			setCommentId(jsonComment.getInt("id"));
		}
		setUname(jsonComment.getString("uname"));
		timestamp = jsonComment.getInt("timestamp");

		// "type_data": [{ "filename": "1424616583.amr", "type": "sound", "size":
		// "68720" } ]
		if (jsonComment.has("type_data")) {
			// The type_data value is read as text first, so literal markers such as "null" or
			// "false" can be skipped before the text is parsed again as a JSONArray.
			String typeJson = jsonComment.getString("type_data");
			if (typeJson != null && !typeJson.equals("null") && !typeJson.equals("fase")
					&& !typeJson.equals("false")) {
				JSONArray mAttchList = new JSONArray(typeJson);
				for (int i = 0; i < mAttchList.length(); i++) {
					JSONObject mTypeObj = mAttchList.getJSONObject(i);
					// Only entries typed image or sound are kept, in array order, and any other
					// type is ignored. Each entry must have a type key, or getString throws.
					if (mTypeObj.getString("type").equals("image")) {
						attachPics.add(new AttachPic(mTypeObj));
					} else if (mTypeObj.getString("type").equals("sound")) {
						videos.add(new WeiboVideo(mTypeObj));
					}
				}
			}
		}

		if (jsonComment.has("face")) {
			face = jsonComment.getString("face");
		}

		if (jsonComment.has("status")) {
			String status = jsonComment.getString("status");
			// The nested item is built only when status does not read as "false" or "null". Any
			// other non-object value makes getJSONObject throw.
			if (status != null && !status.equals("false")
					&& !status.equals("null")) {
				setWeibo(new Weibo(jsonComment.getJSONObject("status")));
			}
		}

		if (jsonComment.has("reply_comment_id")) {
			setReplyCommentId(jsonComment.getInt("reply_comment_id"));
		}

		if (jsonComment.has("reply_uid")) {
			setReplyUid(jsonComment.getInt("reply_uid"));
		}

		if (jsonComment.has("weibo_id")) {
			setWeiboId(jsonComment.getInt("weibo_id"));
		}
	}

	public CommentType getType() {
		return type;
	}

	public void setType(CommentType type) {
		this.type = type;
	}

	public String getReplyJson() {
		return replyJson;
	}

	public void setReplyJson(String replayJson) {
		this.replyJson = replayJson;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public Weibo getWeibo() {
		return weibo;
	}

	public void setWeibo(Weibo status) {
		this.weibo = status;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getCtime() {
		return ctime;
	}

	public void setCtime(int ctime) {
		this.ctime = ctime;
	}

	public int getReplyUid() {
		return replyUid;
	}

	public void setReplyUid(int reply_uid) {
		this.replyUid = reply_uid;
	}

	public int getCommentId() {
		return commentId;
	}

	public void setCommentId(int comment_id) {
		this.commentId = comment_id;
	}

	public int getReplyCommentId() {
		return replyCommentId;
	}

	public void setReplyCommentId(int reply_comment_id) {
		this.replyCommentId = reply_comment_id;
	}

	/**
	 * Always reports valid; no field is checked.
	 */
	public boolean checkValid() {
		return true;
	}

	public int getWeiboId() {
		return weiboId;
	}

	public void setWeiboId(int weiboId) {
		this.weiboId = weiboId;
	}

	public String getUserface() {
		return face;
	}

	public void setUserface(String userface) {
		this.face = userface;
	}

	public int getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}

	public int getCacheId() {
		return cacheId;
	}

	public void setCacheId(int cacheId) {
		this.cacheId = cacheId;
	}

	@Override
	public boolean equals(Object o) {
		// Two comments are equal when their commentIds match, which includes two comments that
		// both kept the default 0. Otherwise they are equal only when both hold the same negative
		// cacheId, for example -3 and -3. Zero or positive cacheIds never make two comments equal
		// on their own.
		if (o instanceof Comment) {
			Comment t = (Comment) o;
			if (t.commentId == commentId) {
				return true;
			}
			if (t.cacheId < 0 && t.cacheId == this.cacheId) {
				return true;
			}
			return false;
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

	/**
	 * Returns the list held by this comment, so changes made by the caller show up here.
	 */
	public ArrayList<AttachPic> getAttachPics() {
		return attachPics;
	}

	public void setAttachPics(ArrayList<AttachPic> attachPics) {
		this.attachPics = attachPics;
	}
	public ArrayList<WeiboVideo> getVideos() {
		return videos;
	}

	public void setVideos(ArrayList<WeiboVideo> videos) {
		this.videos = videos;
	}
}
