/*
 * Sends the user's identity and credentials to FindAppApi in one call to list the apps.
 */
package cn.evvavia.api.web;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;

import com.google.gson.JsonElement;

/**
 * Web模块：发现应用
 */
public class FindAppWeb extends BaseWeb {
	private static final String MODULE_FIND_APP = "FindAppApi";

	/**
	 * The result is an object: "a" the apps, "t" the app types.
	 */
	public static JsonElement getAllApps(int uid, String usercode, int schoolid, String schoolCode,
			int classid, String phoneNumber, String password, String userType)
			throws BizFailure, ZYException {
		// Several keys differ from the Java names: phoneNumber goes as mobile and schoolCode as
		// schoolcode.
		return request(MODULE_FIND_APP, "getAllApps", "uid", uid, "usercode", usercode,
				"schoolid", schoolid, "schoolcode", schoolCode, "classid", classid,
				"mobile", phoneNumber, "password", password, "usertype", userType);
	}
}
