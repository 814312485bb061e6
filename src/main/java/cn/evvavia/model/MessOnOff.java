package cn.evvavia.model;

import cn.allrun.model.BaseModel;

import com.google.gson.annotations.SerializedName;

/**
 * The user's message switches; 1 means on.
 */
public class MessOnOff extends BaseModel {

	/** 家校通知提醒 */
	@SerializedName("hmessonoff")
	private int mhmessonoff;

	public int getMhmessonoff() {
		return mhmessonoff;
	}
}
