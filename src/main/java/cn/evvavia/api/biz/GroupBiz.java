package cn.evvavia.api.biz;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.evvavia.api.web.GroupWeb;

/**
 * Answers to group notices: applications to join a group and invitations into one. Success is
 * the absence of an exception.
 */
public class GroupBiz extends BaseBiz {

	public static void agreeApplication(int groupId, int userId) throws BizFailure, ZYException {
		GroupWeb.agreeApplication(groupId, userId);
	}

	public static void disagreeApplication(int groupId, int userId, int orgId)
			throws BizFailure, ZYException {
		GroupWeb.disagreeApplication(groupId, userId, orgId);
	}

	public static void agreeInvitation(int noticeId, int groupId) throws BizFailure, ZYException {
		GroupWeb.agreeInvitation(noticeId, groupId);
	}

	public static void disagreeInvitation(int noticeId) throws BizFailure, ZYException {
		GroupWeb.disagreeInvitation(noticeId);
	}
}
