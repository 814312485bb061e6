package cn.evvavia.model;

import cn.allrun.model.BaseModel;

import com.google.gson.annotations.SerializedName;

/**
 * A job category of the recruitment posts, read by Gson. The id is what Recruitment carries as
 * "job" and the name what it carries as "jobtype".
 */
public class PostType extends BaseModel {

	@SerializedName("id") private int mId;

	@SerializedName("name") private String mName;

	public int getId() {
		return mId;
	}
	public String getName() {
		return mName;
	}
}
