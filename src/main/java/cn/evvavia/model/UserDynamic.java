package cn.evvavia.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.allrun.android.utils.QuickSetParcelableUtil;
import cn.allrun.model.BaseModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item of a user feed (good habit, reading): its author, its pictures and its like and comment
 * counts. Parcelled reflectively.
 */
public abstract class UserDynamic extends BaseModel implements Parcelable {

	private int id;
	private int uid;
	private String username;
	private String face;
	private int praise_count;
	private int commont_count;
	private boolean hasLike;
	private ArrayList<AttachPic> attachPics = new ArrayList<AttachPic>();

	protected UserDynamic() {
	}

	/**
	 * id and uid are required. username, face, praise_count, comment_count and haslike (nonzero =
	 * liked) are optional. type_data is an optional array (or array text; "null" and "false" mean
	 * none) whose "image" items become the pictures; other items are dropped.
	 */
	protected UserDynamic(JSONObject jo) throws JSONException {
		id = jo.getInt("id");
		uid = jo.getInt("uid");
		if (jo.has("username")) {
			username = jo.getString("username");
		}
		if (jo.has("face")) {
			face = jo.getString("face");
		}
		if (jo.has("praise_count")) {
			praise_count = jo.getInt("praise_count");
		}
		if (jo.has("comment_count")) {
			commont_count = jo.getInt("comment_count");
		}
		if (jo.has("haslike")) {
			hasLike = jo.getInt("haslike") != 0;
		}
		ModelHelper.readTypeData(jo, attachPics, null, null, null);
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

	public String getFace() {
		return face;
	}

	public int getPraise_count() {
		return praise_count;
	}

	public void setPraise_count(int praise_count) {
		this.praise_count = praise_count;
	}

	public int getCommont_count() {
		return commont_count;
	}

	public void setCommont_count(int commont_count) {
		this.commont_count = commont_count;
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

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		QuickSetParcelableUtil.write(dest, this);
	}
}
