package cn.evvavia.api.web;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.evvavia.App;

import com.google.gson.JsonElement;

import java.io.File;
import java.util.HashMap;

/**
 * Web模块：用户API
 */
public class UserWeb extends BaseWeb {
	/**
	 * Module name for user endpoints. SchoolCircleWeb.MODULE_USER has the same value.
	 */
	public static final String MODULE_USER = "UserApi";

	/**
	 * 用token获取用户基本信息
	 * 
	 * @param strToken
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static JsonElement getUserInfo(String strToken) throws BizFailure,
			ZYException {
		// This goes through requestWithTokenMaunally with the token given by the caller, not
		// through request.
		return requestWithTokenMaunally(MODULE_USER, "user_info", strToken);
	}

	/**
	 * GECM推送
	 * 
	 * @param strClient_id
	 * @param clientType
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static JsonElement bindClientForPush(String strClient_id,
			int clientType) throws BizFailure, ZYException {
		// clientType goes out under the key "version".
		return request(MODULE_USER, "bindClient", "client_id", strClient_id,
				"version", clientType);
	}

	/**
	 * 获取讯息列表红点数目
	 * 
	 * @param company_id
	 * @param since_id1
	 * @param since_id2
	 * @param since_id3
	 * @param since_id4
	 * @param since_sch_lett
	 * @param schoolid
	 *            学校id
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static JsonElement countNew(int company_id, int since_id1,
			int since_id2, int since_id3, int since_id4, int since_sch_lett,
			int schoolid) throws ZYException, BizFailure {
		// All four since ids and since_sch_lett are always sent. Each one marks where unread
		// counting starts for its list.
		return request(MODULE_USER, "countNew", "company_id", company_id,
				"since_id1", since_id1, "since_id2", since_id2, "since_id3",
				since_id3, "since_id4", since_id4, "since_sch_lett",
				since_sch_lett, "schoolid", schoolid);
	}

	/**
	 * 获取用户登录信息，没有一个参数的情况下显示本人信息
	 * 
	 * @param user_id
	 * @param user_name
	 * @return
	 * @throws ZYException
	 * @throws BizFailure
	 */
	public static JsonElement detail(final int user_id, final String user_name)
			throws ZYException, BizFailure {
		// With both empty the server returns the caller's own details. A non-zero user_id wins
		// even if a name is given. An empty name "" is not null, so it is sent as username "".
		if (user_id == 0 && user_name == null) {
			return request(MODULE_USER, "detail");
		} else if (user_id != 0) {
			return request(MODULE_USER, "detail", "user_id", user_id);
		} else {
			return request(MODULE_USER, "detail", "username", user_name);
		}
	}

	/**
	 * 获取用户登录信息，没有一个参数的情况下显示本人信息
	 * 
	 * @param user_id
	 * @param user_name
	 * @return
	 * @throws ZYException
	 * @throws BizFailure
	 */
	public static JsonElement detail_new(final int user_id, final String user_name)
			throws ZYException, BizFailure {
		// Same selection rules as detail, sent to detail_new.
		if (user_id == 0 && user_name == null) {
			return request(MODULE_USER, "detail_new");
		} else if (user_id != 0) {
			return request(MODULE_USER, "detail_new", "user_id", user_id);
		} else {
			return request(MODULE_USER, "detail_new", "username", user_name);
		}
	}

	/**
	 * 用户个人信息
	 * 
	 * @param company_id
	 * @param user_id
	 * @param user_name
	 * @return
	 * @throws ZYException
	 * @throws BizFailure
	 */
	public static JsonElement show(final int company_id, final int user_id,
			final String user_name) throws ZYException, BizFailure {
		// All three fields are always sent, including a null user_name.
		return request(MODULE_USER, "show", "company_id", company_id,
				"user_id", user_id, "user_name", user_name);
	}

	/**
	 * 修改个人讯息
	 * 
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static JsonElement update(final String name, final String email,
			final int sex, final int provinceId, final int cityId,
			final String signature, final int birthday) throws BizFailure,
			ZYException {
		// Null strings become "" so that each field is still sent. signature goes out as "mood",
		// and birthday is an int.
		return request(MODULE_USER, "update", "user_name", null == name ? ""
				: name, "email", null == email ? "" : email, "sex", sex,
				"province_id", provinceId, "city_id", cityId, "mood", null == signature ? ""
						: signature, "birthday", birthday);
	}

	/**
	 * 用户头像更新
	 * 
	 * @param file
	 * @param key
	 * @return
	 * @throws ZYException
	 * @throws BizFailure
	 */
	public static JsonElement updateFace(final File file, String key)
			throws ZYException, BizFailure {
		HashMap<String, String> param = new HashMap<String, String>();
		App app = (App) App.getAppContext();

		// Reads the current user directly. This throws if no user is logged in.
		String uId = String.valueOf(App.getCurrentUser().getId());
		String usercode = App.getCurrentUser().getUserCode();
		param.put("usercode", usercode);
		param.put("usertype", "T");
		param.put("key", key);
		param.put("uid", uId);
		param.put("access_token", app.getAppSession().getToken());

		// uid is sent as a string here. The access token is passed as an explicit parameter.
		return request(MODULE_USER, "updateFace", "usercode", usercode,
				"usertype", "T", "key", key, "uid", uId, "access_token",
				app.getAppSession().getToken());
	}

	/**
	 * 获取用户关注的班级
	 * 
	 * @param userid
	 * @return
	 * @throws ZYException
	 * @throws BizFailure
	 */
	public static JsonElement getFollowClasses(int userid) throws ZYException,
			BizFailure {
		return request(MODULE_USER, "getFollowClasses", "uid", userid);
	}

	/**
	 * 更新用户关注的班级，参数：班级id，用英文分号分隔
	 * 
	 * @param userid
	 * @param follows
	 * @return
	 * @throws ZYException
	 * @throws BizFailure
	 */
	public static JsonElement updateFollowClasses(int userid, String follows)
			throws ZYException, BizFailure {
		// follows is sent unchanged as classids. Per the javadoc it is class ids separated by
		// semicolons.
		return request(MODULE_USER, "updateFollowClasses", "uid", userid,
				"classids", follows);
	}

	/**
	 * 开通关闭讯息推送和铃铛提示
	 * 
	 * @param uid
	 * @param resultInt
	 * @param module
	 * @param operate
	 * @return
	 * @throws ZYException
	 * @throws BizFailure
	 */
	public static JsonElement setMessOnOff(int uid, int resultInt,
			String module, String operate) throws ZYException, BizFailure {
		// resultInt goes out as isOnOff and operate goes out as "type".
		return request(MODULE_USER, "SetMessOnOff", "uid", uid, "isOnOff",
				resultInt, "module", module, "type", operate);
	}

	/**
	 * 获取讯息推送和铃铛提示的设置
	 * 
	 * @param uid
	 * @return
	 * @throws ZYException
	 * @throws BizFailure
	 */
	public static JsonElement getMessOnOff(int uid) throws ZYException,
			BizFailure {
		return request(MODULE_USER, "GetMessOnOff", "uid", uid);
	}

	/**
	 * 设置笔名
	 * 
	 * @param strUsercode
	 * @param strPenName
	 * @return
	 * @throws ZYException
	 * @throws BizFailure
	 */
	public static JsonElement setPenName(String strUsercode, String strPenName)
			throws ZYException, BizFailure {
		return request(MODULE_USER, "SetPenName", "usercode", strUsercode,
				"usertype", "T", "pen_name", strPenName);
	}

	/**
	 * 获取新消息提示，红点数
	 * 
	 * @param uid
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static JsonElement countNew(int uid) throws BizFailure, ZYException {
		// Despite the name, this posts to countRoll, not countNew.
		return request(MODULE_USER, "countRoll", "uid", uid);
	}

	/**
	 * 清除直播通知的讯息红点数目
	 * 
	 * @param uid
	 * @param data_type
	 * @param orgid
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static JsonElement clearMessageCount(int uid, int data_type, int orgid)
			throws BizFailure, ZYException {
		// data_type selects which unread count is cleared.
		return request(MODULE_USER, "ClearNewMessageRecordNotReadCount", "uid",
				uid, "data_type", data_type, "orgid", orgid);
	}

	/**
	 * 清除服务消息的红点数
	 * 
	 * @param id
	 * @param uid
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static JsonElement clearNoReadService(int id, int uid)
			throws BizFailure, ZYException {
		// The id is sent as data_id.
		return request(MODULE_USER, "delNewServiceMessageRecordNotReadCount",
				"data_id", id, "uid", uid);
	}
	
	public static JsonElement getInitConfig() throws BizFailure, ZYException{
		// This takes no parameters.
		return request(MODULE_USER, "getInitConfig");
	}
}
