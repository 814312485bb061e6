/*
 * Wraps the FriendsApi calls to follow or unfollow a user and to page through that user's
 * followings or followers.
 */
package cn.evvavia.api.web;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;

import com.google.gson.JsonElement;

/**
 * Web模块：关注
 */
public class FriendsWeb extends BaseWeb {
	private static final String MODULE_FRIENDS = "FriendsApi";

	/**
	 * The result is an object with "is_followed".
	 */
	public static JsonElement follow(int userId) throws BizFailure, ZYException {
		// userId is the user being followed, sent as user_id.
		return request(MODULE_FRIENDS, "follow", "user_id", userId);
	}

	public static JsonElement unfollow(int userId) throws BizFailure, ZYException {
		return request(MODULE_FRIENDS, "unfollow", "user_id", userId);
	}

	/**
	 * count -1 asks for the whole list.
	 */
	public static JsonElement retrieveFollowings(int userId, int maxId, int count)
			throws BizFailure, ZYException {
		// max_id pages backwards through the list.
		return request(MODULE_FRIENDS, "retrieveFollowings", "user_id", userId, "max_id", maxId,
				"count", count);
	}

	public static JsonElement retrieveFollowers(int userId, int maxId, int count)
			throws BizFailure, ZYException {
		// This takes the same parameters and paging as retrieveFollowings.
		return request(MODULE_FRIENDS, "retrieveFollowers", "user_id", userId, "max_id", maxId,
				"count", count);
	}
}
