package cn.evvavia.model;

import cn.allrun.model.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A participant of a habit, ranked by the days signed in.
 */
public class HabitInfo extends BaseModel {

	private int uid;
	private String uname;
	private String face;
	private int signInDays;

	/**
	 * uname and signin_days are required; uid and face are optional.
	 */
	public HabitInfo(JSONObject jo) throws JSONException {
		uname = jo.getString("uname");
		signInDays = jo.getInt("signin_days");
		if (jo.has("uid")) {
			uid = jo.getInt("uid");
		}
		if (jo.has("face")) {
			face = jo.getString("face");
		}
	}

	public int getUid() {
		return uid;
	}

	public String getUname() {
		return uname;
	}

	public String getFace() {
		return face;
	}

	public int getSignInDays() {
		return signInDays;
	}
}
