package cn.evvavia.model;

import android.os.Parcel;

import cn.allrun.android.utils.QuickSetParcelableUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item of the good-habit feed: a user's sign-in to a habit, with the days kept so far, the
 * text and pictures of the sign-in, and its like and comment counts.
 */
public class HabitDynamic extends UserDynamic {

	private String habitName;
	private int insistDays;
	private String content;
	private int createTime;
	private int source = -1;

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
	 * As UserDynamic, and habit_name, content and create_time (seconds) are required;
	 * insist_days and source are optional.
	 */
	public HabitDynamic(JSONObject jo) throws JSONException {
		super(jo);
		habitName = jo.getString("habit_name");
		content = jo.getString("content");
		createTime = jo.getInt("create_time");
		if (jo.has("insist_days")) {
			insistDays = jo.getInt("insist_days");
		}
		if (jo.has("source")) {
			source = jo.getInt("source");
		}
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
		return ModelHelper.sourceText(source);
	}
}
