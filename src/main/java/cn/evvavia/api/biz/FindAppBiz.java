/*
 * Collects the current user's identity, default organization, stored phone number and password,
 * asks FindAppWeb for all app categories and apps, and returns the raw JSON text.
 */
package cn.evvavia.api.biz;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.java.utils.StringUtil;
import cn.evvavia.App;
import cn.evvavia.AppConfig;
import cn.evvavia.api.web.FindAppWeb;
import cn.evvavia.model.Organization;

import com.google.gson.JsonElement;

/**
 * 获取 发现应用 列表
 */
public class FindAppBiz extends BaseBiz {

	/**
	 * 获取所有应用类型及应用
	 * 
	 * @return 应用列表
	 */
	public static String getALLApps() throws BizFailure, ZYException {
		int uid = App.getCurrentUser().getId();
		String usercode = App.getCurrentUser().getUserCode();
		Organization org = App.getCurrentUser().getDefaultOrganization();
		int schoolid = org.getSchoolId();
		String schoolCode = org.getSchoolCode();
		int classid = org.getId();
		String strUserType = App.getCurrentUser().getUserType();

		// The password is sent as its MD5 hash from StringUtil, not in plain form; the class id is
		// the default organization's own id.
		JsonElement element = FindAppWeb.getAllApps(uid, usercode, schoolid,
				schoolCode, classid, AppConfig.getPhoneNumber(),
				StringUtil.toMD5String(AppConfig.getPassword()), strUserType);
		return element.toString();
	}
}
