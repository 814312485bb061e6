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
 * An item of the good-habit feed: a user's sign-in to a habit, with the days kept so far, the
 * text and pictures of the sign-in, and its like and comment counts.
 */
public class HabitDynamic extends BaseModel implements Parcelable {

	private int id;
	private int uid;
	private String username;
	private String face;
	private String habitName;
	private int insistDays;
	private String content;
	private int createTime;
	private int source = -1;
	private int praise_count;
	private int commont_count;
	private boolean hasLike;
	private ArrayList<AttachPic> attachPics = new ArrayList<AttachPic>();

	public static final Creator<HabitDynamic> CREATOR = new Creator<HabitDynamic>() {

		@Override
		public HabitDynamic[] newArray(int size) {
			return new HabitDynamic[size];
		}

		@Override
		public HabitDynamic createFromParcel(Parcel source) {
			return (HabitDynamic) QuickSetParcelableUtil.read(source, HabitDynamic.class);
		}
	};

	public HabitDynamic() {
	}

	/**
	 * id, uid, habit_name, content and create_time (seconds) are required. username, face,
	 * insist_days, source, praise_count, comment_count and haslike (nonzero = liked) are
	 * optional. type_data is an optional array (or array text; "null" and "false" mean none)
	 * whose "image" items become the pictures; other items are dropped.
	 */
	public HabitDynamic(JSONObject jo) throws JSONException {
		id = jo.getInt("id");
		uid = jo.getInt("uid");
		habitName = jo.getString("habit_name");
		content = jo.getString("content");
		createTime = jo.getInt("create_time");
		if (jo.has("username")) {
			username = jo.getString("username");
		}
		if (jo.has("face")) {
			face = jo.getString("face");
		}
		if (jo.has("insist_days")) {
			insistDays = jo.getInt("insist_days");
		}
		if (jo.has("source")) {
			source = jo.getInt("source");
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

	public String getHabitName() {
		return habitName;
	}

	public int getInsistDays() {
		return insistDays;
	}

	public String getContent() {
		return content;
	}

	public int getCreateTime() {
		return createTime;
	}

	/**
	 * Same texts as SchoolCircle: code 1 and a missing source give the unknown-source text.
	 */
	public String getFromString() {
		return source == 0 ? "来自网站"
				: source == 2 ? "来自Android"
				: source == 3 ? "来自iPhone"
				: "未知来源";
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
