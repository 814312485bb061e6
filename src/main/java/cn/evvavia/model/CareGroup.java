package cn.evvavia.model;

import cn.allrun.model.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A group of students a teacher writes cares to together; its id is the groupid that
 * CareApi/GetStudentsInGroup takes.
 */
public class CareGroup extends BaseModel {

	private int id;
	private String name;

	/**
	 * id and name are required.
	 */
	public CareGroup(JSONObject jo) throws JSONException {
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
