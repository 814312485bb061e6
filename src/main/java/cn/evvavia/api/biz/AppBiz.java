/*
 * Fetches an organization's apps from AppWeb and maps the returned JSON array to OrgApp objects
 * with Gson.
 */
package cn.evvavia.api.biz;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.evvavia.api.web.AppWeb;
import cn.evvavia.model.OrgApp;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class AppBiz extends BaseBiz{
	public static List<OrgApp> retrieveAllApps(int orgId) throws BizFailure, ZYException{
		JsonElement json = AppWeb.getAllApps(orgId);
		Gson gson = new GsonBuilder().serializeNulls().create();
		// The TypeToken keeps the List<OrgApp> element type, which erasure would otherwise drop,
		// so Gson builds OrgApp items rather than maps.
		Type listType = new TypeToken<List<OrgApp>>(){}.getType();
		List<OrgApp> result = gson.fromJson(json, listType);
		
		return result;
	}
}
