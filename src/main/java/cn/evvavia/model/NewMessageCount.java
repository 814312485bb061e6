package cn.evvavia.model;

import cn.allrun.model.BaseModel;

import com.google.gson.annotations.SerializedName;

/**
 * Unread counts of each kind (UserApi/countNew, read by Gson). update* clears a count once its
 * items have been seen; increase* and reduce* follow pushes and handled notices.
 */
public class NewMessageCount extends BaseModel {

	/** Kinds of the fixed message groups. */
	public enum CountType {
		COMMENT, LIKE, ATME, SERVICE, NOTIFICATION
	}

	@SerializedName("weibo_count")
	private int weiboCount;

	@SerializedName("school_letter_count")
	private int schoolLetterCount;

	@SerializedName("school_circle_count")
	private int schoolCircleCount;

	@SerializedName("freshman_count")
	private int freshmanCount;

	@SerializedName("group_apply_count")
	private int groupApplyMsgCount;

	@SerializedName("group_invite_count")
	private int groupInviteMsgCount;

	@SerializedName("common_group_count")
	private int commonGroupMsgCount;

	@SerializedName("follow_count")
	private int followMsgCount;

	public int getWeiboCount() {
		return weiboCount;
	}

	public void updateWeiboCount() {
		weiboCount = 0;
	}

	public int getSchoolLetterCount() {
		return schoolLetterCount;
	}

	public void updateSchoolLetterCount() {
		schoolLetterCount = 0;
	}

	public int getSchoolCircleCount() {
		return schoolCircleCount;
	}

	public void updateSchoolCircleCount() {
		schoolCircleCount = 0;
	}

	public int getFreshmanCount() {
		return freshmanCount;
	}

	public void increaseFreshmanCount() {
		freshmanCount++;
	}

	public void reduceFreshmanCount() {
		if (freshmanCount > 0) {
			freshmanCount--;
		}
	}

	public int getGroupApplyMsgCount() {
		return groupApplyMsgCount;
	}

	public void increaseGroupApplyMsgCount() {
		groupApplyMsgCount++;
	}

	public void reduceGroupApplyMsgCount() {
		if (groupApplyMsgCount > 0) {
			groupApplyMsgCount--;
		}
	}

	public int getGroupInviteMsgCount() {
		return groupInviteMsgCount;
	}

	public void reduceGroupInviteMsgCount() {
		if (groupInviteMsgCount > 0) {
			groupInviteMsgCount--;
		}
	}

	public int getCommonGroupMsgCount() {
		return commonGroupMsgCount;
	}

	public void updateCommonGroupMsgCount() {
		commonGroupMsgCount = 0;
	}

	public int getFollowMsgCount() {
		return followMsgCount;
	}

	public void updateFollowMsgCount() {
		followMsgCount = 0;
	}
}
