package cn.evvavia.model;

import cn.allrun.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The habits a user keeps, each a GoodHabit with its sign-in state.
 */
public class UserHabit extends BaseModel {

	private List<BaseModel> habits = new ArrayList<BaseModel>();

	/**
	 * "habit" is an optional array of habits; a missing or null value leaves the list empty. A
	 * malformed habit throws.
	 */
	public UserHabit(JSONObject jo) throws JSONException {
		if (jo.has("habit") && !jo.isNull("habit")) {
			JSONArray ja = jo.getJSONArray("habit");
			for (int i = 0; i < ja.length(); i++) {
				habits.add(new GoodHabit(ja.getJSONObject(i)));
			}
		}
	}

	public List<BaseModel> getHabits() {
		return habits;
	}
}
