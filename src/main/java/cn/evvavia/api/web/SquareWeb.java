package cn.evvavia.api.web;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;

import com.google.gson.JsonElement;

public class SquareWeb extends BaseWeb {
	public static final String MODULE_SQUARE = "SquareApi";

	/**
	 * 获取方案、政策、关注和热门排名
	 * 
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static JsonElement retrieveSG() throws BizFailure, ZYException {
		// This takes no parameters and returns one combined reply covering programmes, policies,
		// follows and rankings.
		JsonElement resJson = request(MODULE_SQUARE, "InitFind");
		return resJson;
	}

	/**
	 * 获取活动列表
	 * 
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static JsonElement retrieveActivities(int company_id, int max_id,
			int count) throws BizFailure, ZYException {
		// company_id, max_id and count are always sent. There is no branch that leaves max_id out
		// for the first page.
		JsonElement resJson = request(MODULE_SQUARE, "getActivities",
				"company_id", company_id, "max_id", max_id, "count", count);
		return resJson;
	}

	/**
	 * 获取活动information
	 * 
	 * @param activity_id
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static String retrieveActivityInfo(int activity_id, int count)
			throws BizFailure, ZYException {
		// count is sent with the detail request and limits the items the reply embeds.
		JsonElement resJson = request(MODULE_SQUARE, "getActivityInfo",
				"activity_id", activity_id, "count", count);
		return resJson.toString();
	}

	/**
	 * 获取政策列表
	 * 
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static JsonElement retrievePolicies(int company_id, int max_id,
			int count) throws BizFailure, ZYException {
		JsonElement resJson = request(MODULE_SQUARE, "getPolicy", "company_id",
				company_id, "max_id", max_id, "count", count);
		return resJson;
	}

	/**
	 * 获取政策/方案information
	 * 
	 * @param policy_id
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static String retrievePolicyInfo(int policy_id, int count)
			throws BizFailure, ZYException {
		JsonElement resJson = request(MODULE_SQUARE, "getPolicyInfo",
				"policy_id", policy_id, "count", count);
		return resJson.toString();
	}

	/**
	 * 发表评论（方案和政策相同）
	 * 
	 * @param type
	 * @param appid
	 * @param appuid
	 * @param comment
	 * @param toid
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static JsonElement comment(int type, int appid, int appuid,
			String comment, int toid) throws BizFailure, ZYException {
		// type picks the target kind, since programmes and policies share this endpoint. toid is
		// sent as given.
		JsonElement resJson = request(MODULE_SQUARE, "doAddComment", "type",
				type, "appid", appid, "appuid", appuid, "comment", comment,
				"toid", toid);
		return resJson;
	}

	/**
	 * 获取评论（方案和政策相同）
	 * 
	 * @param appid
	 * @param type
	 * @param max_id
	 * @param count
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static String retrieveComments(int appid, int type, int max_id,
			int count) throws BizFailure, ZYException {
		// The arguments are taken as (appid, type) but the wire order is type then appid. Callers
		// must keep the Java order.
		JsonElement resJson = request(MODULE_SQUARE, "getAppComment", "type",
				type, "appid", appid, "max_id", max_id, "count", count);
		return resJson.toString();
	}
	
	/**
	 * 删除评论的讯息：参数评论id
	 * @param comment_id
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static JsonElement deleteComment(int comment_id) throws BizFailure, ZYException{
		// Only the comment id is sent. Which comments may be deleted is decided by the server.
		return request(MODULE_SQUARE, "deleteComment", "comment_id", comment_id);
	}
}
