package cn.evvavia.api.biz;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.evvavia.App;
import cn.evvavia.AppConfig;
import cn.evvavia.api.web.UserWeb;
import cn.evvavia.local.AppLocalCache;
import cn.evvavia.model.ClassInfo;
import cn.evvavia.model.NewMessageCount;
import cn.evvavia.model.Organization;
import cn.evvavia.model.User;
import cn.evvavia.model.UserDetail;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserBiz extends BaseBiz {

	/**
	 * 通过用户凭证accesstoken查询用户信息
	 *
	 * @param accessToken
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static User getUserInfo(String accessToken) throws BizFailure,
			ZYException {
		JsonElement result = UserWeb.getUserInfo(accessToken);
		try {
			// The care_compare_value is read from the raw JSON before Gson mapping. If the field
			// is missing or not an int, the error is only printed, the stored value is not
			// updated, and the user is still mapped and returned.
			JSONObject json = new JSONObject(result.toString());

			App.AppExtend().setCareCompareValue(
					json.getInt("care_compare_value"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Gson gson = new GsonBuilder().serializeNulls().create();
		User user = gson.fromJson(result, User.class);
		List<Organization> orgs = user.getOrganizations();
		// A null organization list is returned unchanged.
		if (orgs != null) {
			// 官方组织排到第一位
			Organization officalOrg = new Organization();
			officalOrg.setId(AppConfig.OFFICIAL_ORG_ID);
			// The probe carries only the official id, so indexOf finds the entry only when
			// Organization equality compares ids; with no match the list order is left as the
			// server sent it.
			int index = orgs.indexOf(officalOrg);
			if (index != -1) {
				Organization officalOrg1 = orgs.get(index);
				// Removing before inserting at 0 moves the official organization to the front and
				// keeps the others in their relative order, e.g. [A, OFF, B] becomes [OFF, A, B].
				orgs.remove(index);
				orgs.add(0, officalOrg1);
			}

		}
		return user;
	}

	/**
	 * 绑定推送客户端
	 *
	 * @param clientId
	 * @param verId
	 * @throws ZYException
	 * @throws BizFailure
	 */
	public static void bindClientForPush(String clientId, int verId)
			throws BizFailure, ZYException {

		UserWeb.bindClientForPush(clientId, verId);

	}

	/**
	 * 查询用户详细信息
	 * 
	 * @return
	 * @throws ZYException
	 * @throws BizFailure
	 */
	public static UserDetail detail_new() throws BizFailure, ZYException {
		// Both lookup keys are left unset here: 0 for the id and null for the name.
		return detail_new(0, null);
	}

	/**
	 * 查询用户详细信息
	 *
	 * @param userId
	 * @return
	 * @throws ZYException
	 * @throws BizFailure
	 */
	public static UserDetail detail_new(int userId) throws BizFailure,
			ZYException {
		return detail_new(userId, null);
	}

	/**
	 * 查询用户详细信息
	 * 
	 * @param userName
	 * @return
	 * @throws ZYException
	 * @throws BizFailure
	 */
	public static UserDetail detail_new(String userName) throws BizFailure,
			ZYException {
		// The user id is passed as 0, so only the name selects the user.
		return detail_new(0, userName);
	}

	/**
	 * 查询用户详细信息
	 * 
	 * @param userId
	 * @param userName
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static UserDetail detail(int userId, String userName)
			throws BizFailure, ZYException {
		// This overload uses UserWeb.detail, while every convenience overload above goes through
		// detail_new.
		JsonElement result = UserWeb.detail(userId, userName);
		Gson gson = new GsonBuilder().serializeNulls().create();
		UserDetail userDetail = gson.fromJson(result, UserDetail.class);
		return userDetail;
	}

	/**
	 * 查询用户详细信息
	 * 
	 * @param userId
	 * @param userName
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static UserDetail detail_new(int userId, String userName)
			throws BizFailure, ZYException {
		JsonElement result = UserWeb.detail_new(userId, userName);
		Gson gson = new GsonBuilder().serializeNulls().create();
		UserDetail userDetail = gson.fromJson(result, UserDetail.class);
		return userDetail;

	}

	/**
	 * 查询新消息数量
	 * 
	 * @param orgId
	 *            组织 id
	 * @param sinceID1
	 * @param sinceID2
	 * @param sinceID3
	 * @param sinceID4
	 * @param maxSchoolLetterId
	 * @param schoolId
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static NewMessageCount countNew(int orgId, int sinceID1,
			int sinceID2, int sinceID3, int sinceID4,
			int maxSchoolLetterId, int schoolId)
			throws BizFailure, ZYException {
		JsonElement result = UserWeb.countNew(orgId, sinceID1, sinceID2,
				sinceID3, sinceID4, maxSchoolLetterId, schoolId);
		Gson gson = new GsonBuilder().serializeNulls().create();
		NewMessageCount newMsgcount = gson.fromJson(result,
				NewMessageCount.class);

		// Weibo counts are adjusted only when the queried organization is not the current user's
		// default one.
		if (orgId != App.getCurrentUser().getDefaultOrgId()) {// 非默认组织时更新微讯计数
			newMsgcount.updateWeiboCount();
		}

		return newMsgcount;
	}

	/**
	 * 修改用户信息
	 * 
	 * @param user
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static void update(User user) throws BizFailure, ZYException {
		UserWeb.update(user.getUserName(), user.getEmail(), user.getSex(),
				user.getProvince(), user.getCity(), user.getMood(),
				user.getBirthday());
	}

	/**
	 * 修改用户头像
	 * 
	 * @param file
	 *            - 头像文件
	 * @param key
	 * @throws ZYException
	 * @throws BizFailure
	 */
	public static String updateFace(File file, String key)
			throws BizFailure, ZYException {
		return UserWeb.updateFace(file, key).getAsString();
	}

	/**
	 * 查询所有用户关注班级
	 * 
	 * @return
	 * @throws ZYException
	 * @throws BizFailure
	 */
	public static List<ClassInfo> getFollowClasses() throws BizFailure,
			ZYException {
		List<ClassInfo> classList = new ArrayList<ClassInfo>();
		int userId = App.getCurrentUser().getId();
		JsonElement result = UserWeb.getFollowClasses(userId);
		try {
			// If a JSON error occurs partway through, the classes added before it are kept, so
			// callers may get a partial or empty list rather than an exception.
			JSONArray ja = new JSONArray(result.toString());
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = new JSONObject(ja.get(i).toString());
				classList.add(new ClassInfo(jo));
			}
			return classList;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return classList;
	}

	/**
	 * 修改关注班级信息
	 * 
	 * @param classIds
	 * @return
	 * @throws ZYException
	 * @throws BizFailure
	 */
	public static boolean updateFollowClasses(String classIds)
			throws BizFailure, ZYException {
		int userId = App.getCurrentUser().getId();
		JsonElement result = UserWeb.updateFollowClasses(userId, classIds);
		// The server result must be a JSON boolean primitive for this conversion.
		return result.getAsBoolean();
	}

	/**
	 * 开启关闭消息的接收
	 * 
	 * @param isOnOff
	 * @param module
	 * @param type
	 * @return
	 * @throws ZYException
	 * @throws BizFailure
	 */
	public static boolean setMessOnOff(int isOnOff, String module, String type)
			throws BizFailure, ZYException {
		int userId = App.getCurrentUser().getId();
		JsonElement result = UserWeb.setMessOnOff(userId, isOnOff, module, type);
		return result.getAsBoolean();
	}

	/**
	 * 查询消息接收的开关状态
	 * 
	 * @return
	 * @throws ZYException
	 * @throws BizFailure
	 */
	public static String getMessOnOff() throws BizFailure, ZYException {
		int userId = App.getCurrentUser().getId();
		JsonElement result = UserWeb.getMessOnOff(userId);
		return result.toString();
	}

	/**
	 * 设置用户笔名
	 * 
	 * @param penName
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static String setPenName(String penName) throws BizFailure,
			ZYException {
		String userCode = App.getCurrentUser().getUserCode();
		JsonElement result = UserWeb.setPenName(userCode, penName);
		return result.toString();
	}

	/**
	 * 返回各项消息的未读数
	 * 
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static String countNew() throws BizFailure, ZYException {
		int uid = App.getCurrentUser().getId();
		JsonElement result = UserWeb.countNew(uid);
		return result.toString();
	}

	/**
	 * 重置各项消息未读数
	 *
	 * @param dataType
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static Boolean clearMessageCount(int dataType) throws BizFailure,
			ZYException {
		int uid = App.getCurrentUser().getId();
		// The one-argument overload passes 0 as the organization id; otherwise it behaves like the
		// two-argument version.
		JsonElement result = UserWeb.clearMessageCount(uid, dataType, 0);
		return result.getAsBoolean();
	}

	public static Boolean clearMessageCount(int dataType, int orgid)
			throws BizFailure, ZYException {
		int uid = App.getCurrentUser().getId();
		JsonElement result = UserWeb.clearMessageCount(uid, dataType, orgid);
		return result.getAsBoolean();
	}

	/**
	 * 清除未读服务
	 * 
	 * @param id
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static String clearMessageNoReadService(int id)
			throws BizFailure, ZYException {
		int uid = App.getCurrentUser().getId();
		JsonElement result = UserWeb.clearNoReadService(id, uid);
		return result.toString();
	}

	public static String getInitConfig() throws BizFailure, ZYException {
		JsonElement result = UserWeb.getInitConfig();
		String size = "";
		try {
			// getAsString expects the result to be a JSON string that holds an object. An empty
			// string is returned when that text cannot be parsed or has no imagesize.
			JSONObject config = new JSONObject(result.getAsString());
			// Whether the school has school letters, so that IMService notifies them.
			AppLocalCache.haveSchoolLetter(config.optInt("schoolletter") == 1);
			size = config.getString("imagesize");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return size;
	}

}
