package cn.evvavia.api.web;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.evvavia.model.User;

import com.google.gson.JsonElement;

/**
 * 校友圈API
 */
public class SchoolCircleWeb extends FindBaseWeb {

	/**
	 * Module names are the first argument to request. The values after the method name are
	 * alternating key/value pairs, and the keys are wire names, so they must match the server
	 * exactly.
	 */
	private static final String MODULE_SCHOOLCIRCLE = "SchoolCircleApi";
	/**
	 * This is the same name and value as UserWeb.MODULE_USER. countNew below sends to it with a
	 * different parameter set from the UserWeb overloads.
	 */
	public static final String MODULE_OAUTH = "Oauth2";
	public static final String MODULE_USER = "UserApi";

	/**
	 * 发布校友圈
	 * 
	 * @param uid
	 *            用户id
	 * @param company_id
	 *            企业id
	 * @param content
	 *            内容
	 * @param pic
	 *            图片
	 * @param voice
	 *            声音
	 * @param video
	 *            视频
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static String PublishSchoolCircle(int uid, int company_id,
			String content, String pic, String voice, String video)
			throws BizFailure, ZYException {
		// Every field is always sent, including null strings for missing media. How request
		// encodes null is decided in the base class.
		JsonElement resJson = request(MODULE_SCHOOLCIRCLE,
				"PublishSchoolCircle", "uid", uid, "company_id", company_id,
				"content", content, "pic", pic, "voice", voice, "video", video);
		// The result goes back as raw JSON text, not as a JsonElement, so callers parse it again.
		return resJson.toString();
	}

	/**
	 * 获取校友圈讯息列表
	 * 
	 * @param uid
	 *            用户id
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static String GetSchoolCircleInfoList(int orgid, int uid,
			int since_id, int max_id, int count) throws BizFailure, ZYException {
		// since_id and max_id are both always sent. Passing 0 to leave one out is up to the server
		// to interpret.
		JsonElement resJson = request(MODULE_SCHOOLCIRCLE,
				"GetSchoolCircleInfoList", "orgid", orgid, "uid", uid,
				"since_id", since_id, "max_id", max_id, "count", count);
		return resJson.toString();
	}

	/**
	 * 评论校友圈
	 * 
	 * @param uid
	 *            用户id
	 * @param schoolCircle_id
	 *            要评论的校友讯息的id
	 * @param reply_comment_id
	 *            要回复的评论id（为0说明不是回复他人评论）
	 * @param comment_content
	 *            评论内容
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static JsonElement CommentSchoolCircle(int uid, int schoolCircle_id,
			int reply_comment_id, String comment_content) throws BizFailure,
			ZYException {
		// The Java name schoolCircle_id goes out as school_circle_id. Per the javadoc,
		// reply_comment_id of 0 means a plain comment, not a reply.
		JsonElement resJson = request(MODULE_SCHOOLCIRCLE,
				"CommentSchoolCircle", "uid", uid, "school_circle_id",
				schoolCircle_id, "reply_comment_id", reply_comment_id,
				"comment_content", comment_content);
		return resJson;
	}

	/**
	 * 删除校友圈评论
	 * 
	 * @param id
	 *            评论id
	 * @param uid
	 *            用户id
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static JsonElement DeleteSchoolCircleComment(int id, int uid)
			throws BizFailure, ZYException {
		JsonElement resJson = request(MODULE_SCHOOLCIRCLE,
				"DeleteSchoolCircleComment", "id", id, "uid", uid);
		return resJson;
	}

	/**
	 * 点赞校友圈
	 * 
	 * @param uid
	 * @param schoolCircle_id
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static int LikeSchoolCircle(int uid, int schoolCircle_id)
			throws BizFailure, ZYException {
		JsonElement resJson = request(MODULE_SCHOOLCIRCLE,
				"LikeSchoolCircle", "uid", uid, "school_circle_id",
				schoolCircle_id);
		// The reply must be a single number. Otherwise Gson throws an unchecked exception that is
		// neither BizFailure nor ZYException.
		return resJson.getAsInt();
	}

	/**
	 * 取消点赞校友圈
	 * 
	 * @param uid
	 * @param schoolCircle_id
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static int UnLikeSchoolCircle(int uid, int schoolCircle_id)
			throws BizFailure, ZYException {
		JsonElement resJson = request(MODULE_SCHOOLCIRCLE,
				"UnLikeSchoolCircle", "uid", uid, "school_circle_id",
				schoolCircle_id);
		// Same rule as LikeSchoolCircle: anything but a single number throws an unchecked
		// exception from Gson.
		return resJson.getAsInt();
	}

	/**
	 * 获取校友圈评论
	 * 
	 * @param schoolCircle_id
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static String GetComments(int schoolCircle_id, int since_id,
			int max_id, int count) throws BizFailure, ZYException {
		JsonElement resJson = request(MODULE_SCHOOLCIRCLE, "GetComments",
				"school_circle_id", schoolCircle_id, "since_id", since_id,
				"max_id", max_id, "count", count);
		return resJson.toString();
	}

	/**
	 * 获取点赞列表
	 * 
	 * @param schoolCircle_id
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static JsonElement GetLikes(int schoolCircle_id, int maxId, int count)
			throws BizFailure, ZYException {
		// Unlike GetComments, no since_id is sent, so only paging backwards by max_id is possible.
		JsonElement resJson = request(MODULE_SCHOOLCIRCLE, "GetLikes",
				"school_circle_id", schoolCircle_id, "max_id", maxId, "count",
				count);
		return resJson;
	}

	/**
	 * 获取新讯息总数(消息红点数目)[UserApi统一]
	 * 
	 * @param uid
	 * @return
	 * @throws ZYException
	 * @throws BizFailure
	 */
	public static JsonElement countNew(int company_id, int schoolid, int uid)
			throws ZYException, BizFailure {
		// This uses the UserApi module, not SchoolCircleApi, and sends only three ids. The
		// UserWeb.countNew overloads send since_id values instead.
		return request(MODULE_USER, "countNew", "company_id", company_id,
				"schoolid", schoolid, "uid", uid);
	}

	/**
	 * 撤掉讯息
	 * 
	 * @param uid
	 * @return
	 * @throws ZYException
	 * @throws BizFailure
	 */
	public static JsonElement DeleteSchoolCircle(int id, int uid)
			throws BizFailure, ZYException {
		return request(MODULE_SCHOOLCIRCLE, "DeleteSchoolCircle", "id", id,
				"uid", uid);
	}

	/**
	 * 获取access_token
	 * 
	 * @param user
	 * @return
	 * @throws ZYException
	 * @throws BizFailure
	 */
	public static JsonElement accessToken(User user) throws BizFailure,
			ZYException {
		// Password grant: the phone number is the username and the value of getMd5Pwd is the
		// password. A null user throws before any request.
		return request(MODULE_OAUTH, "access_token", "client_id",
				"YOUR_CLIENT_ID", "client_secret", "YOUR_CLIENT_SECRET",
				"grant_type", "password", "username", user.getPhoneNumber(),
				"password", user.getMd5Pwd(), "usertype", "T");
	}
	
	/**
	 * 更新用户登录次数
	 * @param userid
	 * @return
	 * @throws BizFailure 
	 * @throws ZYException 
	 */
	public static Boolean UpdateStatCountSign(int userid) throws BizFailure, ZYException{
		// The reply must be a JSON boolean. Anything else makes Gson throw an unchecked exception.
		JsonElement resJson = request(MODULE_SCHOOLCIRCLE, "UpdateStatCountSign", "userid", userid);
		return resJson.getAsBoolean();
	}

	/**
	 * 更该用户头像
	 * @param usercode
	 * @param key
	 * @param uid
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static JsonElement updateFace(String usercode, String key, int uid)
			throws ZYException, BizFailure {
		return request(MODULE_USER, "updateFace", "usercode", usercode, "key", key, "usertype", "T", "uid", uid);
	}
	
	/**
	 * userIds is passed through unchanged as "uids". Any list format is left to the caller.
	 */
	public static JsonElement getNotCommentPerson(String userIds) throws ZYException, BizFailure{
		return request(MODULE_SCHOOLCIRCLE, "GetNotCommentPerson", "uids", userIds);
	}
}
