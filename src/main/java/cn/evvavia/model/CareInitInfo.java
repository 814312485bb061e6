package cn.evvavia.model;

import cn.allrun.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of a student's growth timeline: the cares written by teachers and those written by
 * parents, side by side. The shorter list is padded with empty cares (isEmpty 1), so both lists
 * always have the same length and each position is one row of the timeline.
 */
public class CareInitInfo extends BaseModel {

	private List<BaseModel> teacherCares = new ArrayList<BaseModel>();
	private List<BaseModel> parentCares = new ArrayList<BaseModel>();

	/**
	 * "teacher" and "parent" are optional arrays of cares; a missing or null one counts as empty.
	 * A malformed care is skipped.
	 */
	public CareInitInfo(JSONObject jo) throws JSONException {
		addCares(jo, "teacher", teacherCares);
		addCares(jo, "parent", parentCares);
		while (teacherCares.size() < parentCares.size()) {
			teacherCares.add(emptyCare());
		}
		while (parentCares.size() < teacherCares.size()) {
			parentCares.add(emptyCare());
		}
	}

	private static void addCares(JSONObject jo, String key, List<BaseModel> cares) throws JSONException {
		if (!jo.has(key) || jo.isNull(key)) {
			return;
		}
		JSONArray ja = jo.getJSONArray(key);
		for (int i = 0; i < ja.length(); i++) {
			try {
				cares.add(new Care(ja.getJSONObject(i)));
			} catch (JSONException e) {
				// A malformed care is left out.
			}
		}
	}

	private static Care emptyCare() {
		Care care = new Care();
		care.setIsEmpty(1);
		return care;
	}

	public List<BaseModel> getTeacherCares() {
		return teacherCares;
	}

	public List<BaseModel> getParentCares() {
		return parentCares;
	}
}
