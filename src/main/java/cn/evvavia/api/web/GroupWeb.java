/*
 * Wraps the GroupApi calls that accept or refuse a request to join a group and accept or refuse a
 * group invitation.
 */
package cn.evvavia.api.web;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;

import com.google.gson.JsonElement;

/**
 * Web模块：群组 (answers to group applications and invitations)
 */
public class GroupWeb extends BaseWeb {
	public static final String MODULE_GROUP = "GroupApi";

	public static JsonElement agreeApplication(int groupId, int userId) throws BizFailure, ZYException {
		return request(MODULE_GROUP, "agreeApplication", "group_id", groupId, "user_id", userId);
	}

	/**
	 * Unlike agreeApplication, this also sends the organization as company_id.
	 */
	public static JsonElement disagreeApplication(int groupId, int userId, int orgId)
			throws BizFailure, ZYException {
		return request(MODULE_GROUP, "disagreeApplication", "group_id", groupId, "user_id", userId,
				"company_id", orgId);
	}

	public static JsonElement agreeInvitation(int noticeId, int groupId) throws BizFailure, ZYException {
		return request(MODULE_GROUP, "agreeInvitation", "notice_id", noticeId, "group_id", groupId);
	}

	public static JsonElement disagreeInvitation(int noticeId) throws BizFailure, ZYException {
		return request(MODULE_GROUP, "disagreeInvitation", "notice_id", noticeId);
	}
}
