package cn.evvavia.model;

import cn.allrun.model.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A student's entry in the care ranking of a class: the care value compared against the
 * configured threshold, and the values given by parents and by teachers.
 */
public class CareStudentInfo extends BaseModel {

	private int studentId;
	private String studentName;
	private String studentFace;
	private int compareValue;
	private int parentsValue;
	private int teacherValue;

	/**
	 * student_id, student_name and compare_value are required; student_face, parents_value and
	 * teacher_value are optional and stay null or 0.
	 */
	public CareStudentInfo(JSONObject jo) throws JSONException {
		studentId = jo.getInt("student_id");
		studentName = jo.getString("student_name");
		compareValue = jo.getInt("compare_value");
		if (jo.has("student_face")) {
			studentFace = jo.getString("student_face");
		}
		if (jo.has("parents_value")) {
			parentsValue = jo.getInt("parents_value");
		}
		if (jo.has("teacher_value")) {
			teacherValue = jo.getInt("teacher_value");
		}
	}

	public int getStudentId() {
		return studentId;
	}

	public String getStudentName() {
		return studentName;
	}

	public String getStudentFace() {
		return studentFace;
	}

	public int getCompareValue() {
		return compareValue;
	}

	public int getParentsValue() {
		return parentsValue;
	}

	public int getTeacherValue() {
		return teacherValue;
	}
}
