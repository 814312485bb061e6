package cn.evvavia.api.biz;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.model.BaseModel;
import cn.evvavia.api.web.OrganizationWeb;
import cn.evvavia.model.Organization;
import cn.evvavia.model.User;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Organization calls: create one, list the user's, set the current one, answer new member
 * requests.
 */
public class OrganizationBiz extends BaseBiz {

	/**
	 * Returns the user as the server sends it after the creation, with the new organization.
	 */
	public static User createOrganization(String orgName, String shortName, String userName,
			boolean needVerify) throws BizFailure, ZYException {
		JsonElement element = OrganizationWeb.create(orgName, shortName, userName, needVerify);
		Gson gson = new GsonBuilder().serializeNulls().create();
		return gson.fromJson(element, User.class);
	}

	/**
	 * The user's organizations, in the server's order, as a List<BaseModel> of Organization.
	 */
	public static List<BaseModel> retrieveOrganizations() throws BizFailure, ZYException {
		JsonElement element = OrganizationWeb.getOrganizations();
		Gson gson = new GsonBuilder().serializeNulls().create();
		List<Organization> orgs = gson.fromJson(element, new TypeToken<List<Organization>>() {
		}.getType());
		List<BaseModel> bms = new ArrayList<BaseModel>();
		bms.addAll(orgs);
		return bms;
	}

	public static void setCurrentOrgForMobile(int orgId) throws BizFailure, ZYException {
		OrganizationWeb.setCurrentOrgForMobile(orgId);
	}

	/**
	 * Applies to join a class: the server adds the user at once, or sends the request to the class.
	 */
	public static void applyOrganization(int orgId) throws BizFailure, ZYException {
		OrganizationWeb.apply(orgId);
	}

	public static void agreeFreshman(int orgId, int userId) throws BizFailure, ZYException {
		OrganizationWeb.agreeFreshman(orgId, userId);
	}

	public static void disagreeFreshman(int orgId, int userId) throws BizFailure, ZYException {
		OrganizationWeb.disagreeFreshman(orgId, userId);
	}
}
