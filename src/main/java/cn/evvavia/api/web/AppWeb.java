/*
 * Fetches the web app list for an organisation from the "AppApi" module, sending the id as
 * company_id.
 */
package cn.evvavia.api.web;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;

import com.google.gson.JsonElement;

public class AppWeb extends BaseWeb {
	public static final String MODULE_API = "AppApi";
	
	public static JsonElement getAllApps(int nOrgID) throws ZYException, BizFailure {
		return request(MODULE_API, "getAllWebApp", 
				   "company_id", nOrgID);
	}

}
