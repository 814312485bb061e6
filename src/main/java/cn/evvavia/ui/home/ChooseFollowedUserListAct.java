package cn.evvavia.ui.home;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.evvavia.App;
import cn.evvavia.api.biz.FriendsBiz;
import cn.evvavia.local.data.FollowedUserSqlHelper;
import cn.evvavia.model.Employee;

import java.util.List;

/**
 * @-mention picker over the users the current user follows (used in the default organization 1);
 * otherwise as ChooseMembersListAct.
 */
public class ChooseFollowedUserListAct extends ChooseMembersListAct {

	/**
	 * The cached followed users, fetched from the server when none are cached.
	 */
	@Override
	protected List<Employee> retrieveEmployees(int orgId) throws ZYException, BizFailure {
		int uid = App.getCurrentUser().getId();
		FollowedUserSqlHelper helper = FollowedUserSqlHelper.getInstance(this);
		List<Employee> emps = helper.getEmployeeList(uid);
		if (emps.size() == 0) {
			helper.updateFollowedUserCache(FriendsBiz.retrieveFollowedUsers(uid), uid);
			emps = helper.getEmployeeList(uid);
		}
		return emps;
	}
}
