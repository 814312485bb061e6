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
 * An item of the reading feed: a user's review of a book finished, with its pictures and its
 * like and comment counts. The finish time (seconds) is also the paging cursor of the feed.
 */
public class ReadDynamic extends BaseModel implements Parcelable {

	private int id;
	private int uid;
	private String username;
	private String face;
	private String bookName;
	private String reviews;
	private int finished_time;
	private int praise_count;
	private int commont_count;
	private boolean hasLike;
	private ArrayList<AttachPic> attachPics = new ArrayList<AttachPic>();

	public static final Creator<ReadDynamic> CREATOR = new Creator<ReadDynamic>() {

		@Override
		public ReadDynamic[] newArray(int size) {
			return new ReadDynamic[size];
		}

		@Override
		public ReadDynamic createFromParcel(Parcel source) {
			return (ReadDynamic) QuickSetParcelableUtil.read(source, ReadDynamic.class);
		}
	};

	public ReadDynamic() {
	}

	/**
	 * id, uid, bookname and finished_time are required. username, face, reviews, praise_count,
	 * comment_count and haslike (nonzero = liked) are optional. type_data is an optional array
	 * (or array text; "null" and "false" mean none) whose "image" items become the pictures;
	 * other items are dropped.
	 */
	public ReadDynamic(JSONObject jo) throws JSONException {
		id = jo.getInt("id");
		uid = jo.getInt("uid");
		bookName = jo.getString("bookname");
		finished_time = jo.getInt("finished_time");
		if (jo.has("username")) {
			username = jo.getString("username");
		}
		if (jo.has("face")) {
			face = jo.getString("face");
		}
		if (jo.has("reviews")) {
			reviews = jo.getString("reviews");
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
		if (jo.has("type_data")) {
			String typeData = jo.getString("type_data");
			if (!typeData.equals("null") && !typeData.equals("false") && !typeData.equals("")) {
				JSONArray ja = new JSONArray(typeData);
				for (int i = 0; i < ja.length(); i++) {
					JSONObject item = ja.getJSONObject(i);
					if (item.getString("type").equals("image")) {
						attachPics.add(new AttachPic(item));
					}
				}
			}
		}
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

	public String getBookName() {
		return bookName;
	}

	public String getReviews() {
		return reviews;
	}

	public int getFinished_time() {
		return finished_time;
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
