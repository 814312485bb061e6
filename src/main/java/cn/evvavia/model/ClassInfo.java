package cn.evvavia.model;

import cn.allrun.model.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class of a school (id and name).
 */
public class ClassInfo extends BaseModel {

	private int class_id;

	private String class_name;

	/**
	 * class_id and class_name are required.
	 */
	public ClassInfo(JSONObject jo) throws JSONException {
		class_id = jo.getInt("class_id");
		class_name = jo.getString("class_name");
	}

	public int getClass_id() {
		return class_id;
	}

	public String getClass_name() {
		return class_name;
	}
}
