/*
 * Fetches the school news subject list from the "SchoolNewsApi" module as a JSON string, and sends
 * its UpdateStatCountSign action for a user, reading a boolean back.
 */
package cn.evvavia.api.web;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;

import com.google.gson.JsonElement;

public class SchoolNewsWeb extends BaseWeb {
	private static final String MODULE_SCHOOLNEWS = "SchoolNewsApi";

	/**
	 * 
	 * @param max_id
	 * @param count
	 * @param service_company_id
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static String retrieveSchoolNewss(int max_id, int count,
			int service_company_id) throws BizFailure, ZYException {
		JsonElement resJson;
		// A max_id of zero or less asks for the first page with count; any other max_id sends only
		// orgid and max_id, with no count. For example, max_id 0 with count 20 sends orgid and
		// count 20, while max_id 57 with count 20 sends orgid and max_id 57.
		if (max_id <= 0) {
			resJson = request(MODULE_SCHOOLNEWS, "GetSubjectList", "orgid",
					service_company_id, "count", count);
		} else {
			resJson = request(MODULE_SCHOOLNEWS, "GetSubjectList", "orgid",
					service_company_id, "max_id", max_id);
		}

		return resJson.toString();
	}
	
	/**
	 * 学校头条计数
	 * @param userid
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static Boolean UpdateStatCountSign(int userid) throws BizFailure,
			ZYException {
		JsonElement resJson = request(MODULE_SCHOOLNEWS, "UpdateStatCountSign",
				"userid", userid);
		return resJson.getAsBoolean();
	}
}
