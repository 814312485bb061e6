/*
 * Wraps the OrgApi calls: create an organization, list organizations, set the current one, apply
 * to join, and accept or refuse a new member. Booleans are sent as 1 or 0, and the organization id
 * goes as company_id.
 */
package cn.evvavia.api.web;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;

import com.google.gson.JsonElement;

/**
 * Web模块：组织 (create, list, current organization, new member requests)
 */
public class OrganizationWeb extends BaseWeb {
	public static final String MODULE_ORG = "OrgApi";

	/**
	 * need_verify is 1 when joining needs the creator's approval, else 0.
	 */
	public static JsonElement create(String name, String shortName, String userName, boolean needVerify)
			throws BizFailure, ZYException {
		// For example, needVerify true sends need_verify=1.
		return request(MODULE_ORG, "create", "name", name, "short_name", shortName,
				"user_name", userName, "need_verify", needVerify ? 1 : 0);
	}

	public static JsonElement getOrganizations() throws BizFailure, ZYException {
		// No parameters are sent besides the module and method.
		return request(MODULE_ORG, "getOrganizations");
	}

	public static JsonElement setCurrentOrgForMobile(int orgId) throws BizFailure, ZYException {
		return request(MODULE_ORG, "setCurrentOrgForMobile", "company_id", orgId);
	}

	public static JsonElement apply(int orgId) throws BizFailure, ZYException {
		return request(MODULE_ORG, "apply", "company_id", orgId);
	}

	public static JsonElement agreeFreshman(int orgId, int userId) throws BizFailure, ZYException {
		// The organization and the applicant go as company_id and user_id. disagreeFreshman below
		// sends the same pair.
		return request(MODULE_ORG, "agreeFreshman", "company_id", orgId, "user_id", userId);
	}

	public static JsonElement disagreeFreshman(int orgId, int userId) throws BizFailure, ZYException {
		return request(MODULE_ORG, "disagreeFreshman", "company_id", orgId, "user_id", userId);
	}
}
