/*
 * Holds one habit record with check-in progress, built from a server JSON object or left empty for
 * setters. The JSON constructor requires only habit_name and takes habit_id in preference to id.
 * It reads every progress field only when its key is present. Equality uses habitId alone, and
 * parcel transfer is delegated to QuickSetParcelableUtil.
 */
package cn.evvavia.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.allrun.android.utils.QuickSetParcelableUtil;
import cn.allrun.model.BaseModel;
import cn.evvavia.util.BuildModelDebugUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好习惯类
 * 
 */
public class GoodHabit extends BaseModel implements Parcelable {

	private int id;
	/**
	 * Set only from habit_id; this is the value that equals compares.
	 */
	private int habitId;
	private String habitName;
	// 已签到天数
	private int signInDays;
	// 一共签到天数
	private int totalDays;
	// 坚持好习惯记录id
	private int insistId;
	// 打败百分比
	private String beatPercent;
	// 是否签到0：未；1：已
	private int isSignin;
	// 已经坚持多少天
	private int insist_count;
	// 是否已经选择习惯
	private int hasinsist;
	/**
	 * Read with getLong, and no unit is applied here.
	 */
	private long beginTime;

	public static final Creator<GoodHabit> CREATOR = new Creator<GoodHabit>() {

		@Override
		public GoodHabit[] newArray(int size) {
			return new GoodHabit[size];
		}

		@Override
		public GoodHabit createFromParcel(Parcel source) {
			GoodHabit gh = (GoodHabit) QuickSetParcelableUtil.read(source,
					GoodHabit.class);
			return gh;
		}
	};

	public GoodHabit() {

	}

	public GoodHabit(JSONObject jsonObject) throws JSONException {
		try {
			// The keys habit_id and id fill different fields. When habit_id is present, id is
			// ignored and stays 0; when only id is present, habitId stays 0.
			if (jsonObject.has("habit_id")) {
				setHabitId(jsonObject.getInt("habit_id"));
			} else if (jsonObject.has("id")) {
				setId(jsonObject.getInt("id"));
			}

			// The key habit_name is required. A missing key throws, and the error is logged with
			// the source JSON and rethrown to the caller.
			setHabitName(jsonObject.getString("habit_name"));
			if (jsonObject.has("signin_days"))
				setSignInDays(jsonObject.getInt("signin_days"));
			if (jsonObject.has("total_days"))
				setTotalDays(jsonObject.getInt("total_days"));
			// The beat_percent value is kept as text, so any formatting from the server passes
			// through unchanged.
			if (jsonObject.has("beat_percent"))
				setBeatPercent(jsonObject.getString("beat_percent"));
			if (jsonObject.has("habit_insist_id"))
				setInsistId(jsonObject.getInt("habit_insist_id"));
			if (jsonObject.has("begin_time"))
				setBeginTime(jsonObject.getLong("begin_time"));
			// The is_signin, insist_count and hasinsist values are stored as given, and no 0/1
			// range is enforced.
			if (jsonObject.has("is_signin"))
				setIsSignin(jsonObject.getInt("is_signin"));
			if (jsonObject.has("insist_count"))
				setInsist_count(jsonObject.getInt("insist_count"));
			if (jsonObject.has("hasinsist"))
				setHasinsist(jsonObject.getInt("hasinsist"));
		} catch (JSONException e) {
			BuildModelDebugUtil.Debug(getClass(), jsonObject, e);
			throw e;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Writes all fields through the same utility that CREATOR reads with, so the two must stay
		// paired.
		QuickSetParcelableUtil.write(out, this);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getHabitName() {
		return habitName;
	}

	public void setHabitName(String habitName) {
		this.habitName = habitName;
	}

	public int getSignInDays() {
		return signInDays;
	}

	public void setSignInDays(int signInDays) {
		this.signInDays = signInDays;
	}

	public int getTotalDays() {
		return totalDays;
	}

	public void setTotalDays(int totalDays) {
		this.totalDays = totalDays;
	}

	public int getInsistId() {
		return insistId;
	}

	public void setInsistId(int insistId) {
		this.insistId = insistId;
	}

	public String getBeatPercent() {
		return beatPercent;
	}

	public void setBeatPercent(String beatPercent) {
		this.beatPercent = beatPercent;
	}

	public int getIsSignin() {
		return isSignin;
	}

	public void setIsSignin(int isSignin) {
		this.isSignin = isSignin;
	}

	public int getInsist_count() {
		return insist_count;
	}

	public void setInsist_count(int insist_count) {
		this.insist_count = insist_count;
	}

	public int getHasinsist() {
		return hasinsist;
	}

	public void setHasinsist(int hasinsist) {
		this.hasinsist = hasinsist;
	}

	public long getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(long beginTime) {
		this.beginTime = beginTime;
	}

	public int getHabitId() {
		return habitId;
	}

	public void setHabitId(int habitId) {
		this.habitId = habitId;
	}

	@Override
	public boolean equals(Object o) {
		// Only habitId is compared. Objects built from JSON that had only id both keep habitId 0
		// and therefore compare equal.
		if (o != null && o instanceof GoodHabit) {
			GoodHabit h = (GoodHabit) o;
			if (habitId == h.habitId) {
				return true;
			}
		}
		return false;
	}

}
