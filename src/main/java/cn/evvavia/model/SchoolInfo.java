/*
 * Builds a school from a JSON object: its id, its name and the classes listed under "class", each
 * turned into a ClassInfo in array order.
 */
package cn.evvavia.model;

import cn.allrun.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A school and its classes.
 */
public class SchoolInfo extends BaseModel {

	private int school_id;

	private String school_name;

	private List<ClassInfo> _class = new ArrayList<ClassInfo>();

	/**
	 * school_id and school_name are required; "class" is an optional array of classes.
	 */
	public SchoolInfo(JSONObject jo) throws JSONException {
		school_id = jo.getInt("school_id");
		school_name = jo.getString("school_name");
		// optJSONArray gives null when "class" is absent or not an array, so the list stays empty
		// instead of throwing.
		JSONArray ja = jo.optJSONArray("class");
		if (ja != null) {
			for (int i = 0; i < ja.length(); i++) {
				_class.add(new ClassInfo(ja.getJSONObject(i)));
			}
		}
	}

	public int getSchool_id() {
		return school_id;
	}

	public String getSchool_name() {
		return school_name;
	}

	public List<ClassInfo> get_class() {
		return _class;
	}
}
