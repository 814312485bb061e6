package cn.evvavia.model;

import cn.allrun.model.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A department of an organization's tree.
 */
public class Department extends BaseModel {

	private int id;

	private String name;

	private int parentId;

	/**
	 * dept_id and dept_name are required; parent_id is 0 when absent.
	 */
	public Department(JSONObject jo) throws JSONException {
		id = jo.getInt("dept_id");
		name = jo.getString("dept_name");
		parentId = jo.optInt("parent_id");
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getParentId() {
		return parentId;
	}
}
