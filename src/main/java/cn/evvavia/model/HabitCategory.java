package cn.evvavia.model;

import cn.allrun.model.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A category of good habits; its id is the cate value GoodHabitApi/GetHabitFindInfo takes.
 */
public class HabitCategory extends BaseModel {

	private int id;
	private String name;

	/**
	 * id and name are required.
	 */
	public HabitCategory(JSONObject jo) throws JSONException {
		id = jo.getInt("id");
		name = jo.getString("name");
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
