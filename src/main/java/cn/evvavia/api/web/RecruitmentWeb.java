/*
 * Wraps the server's recruitment actions. Each method names the RecruitmentApi module and an
 * action, then passes its arguments to the inherited request helper as alternating parameter-name
 * and value pairs. The JSON reply comes back as a JsonElement, except in retrieveRecruitmentInfo,
 * which turns it into text. uploadPic builds the action URL itself and compresses the picture. It
 * then posts the picture as a multipart form with the session token, the user's default
 * organization and a fixed from value, and parses the reply text.
 */
package cn.evvavia.api.web;

import cn.allrun.android.utils.Compress;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.evvavia.App;
import cn.evvavia.api.biz.binary.FormFile;
import cn.evvavia.api.biz.binary.FormPost;

import com.google.gson.JsonElement;

import java.io.File;
import java.util.HashMap;

/**
 * Web模块：招聘
 */
public class RecruitmentWeb extends BaseWeb {
	private static final String MODULE_RECRUITMENT = "RecruitmentApi";

	/**
	 * The result is the published post as a weibo object.
	 */
	public static JsonElement publish(int orgId, int job, String description, String workPlace,
			String email, String picJson) throws BizFailure, ZYException {
		return request(MODULE_RECRUITMENT, "publish", "company_id", orgId, "job", job,
				"description", description, "work_place", workPlace, "email", email,
				"pic", picJson);
	}

	public static JsonElement retrieveJobCategories() throws BizFailure, ZYException {
		return request(MODULE_RECRUITMENT, "retrieveJobCategories");
	}

	/**
	 * The result is {} or an object with "lookperson", "comments" and "comment".
	 */
	public static String retrieveRecruitmentInfo(int id, int count) throws BizFailure, ZYException {
		// toString turns the JSON reply into its text, so callers of this method get a String
		// rather than a JsonElement.
		return request(MODULE_RECRUITMENT, "retrieveRecruitmentInfo", "recruitment_id", id,
				"count", count).toString();
	}

	public static JsonElement retrieveRecruitments(int orgId, int jobCategoryId, int maxId, int count)
			throws BizFailure, ZYException {
		return request(MODULE_RECRUITMENT, "retrieveRecruitments", "company_id", orgId,
				"job", jobCategoryId, "max_id", maxId, "count", count);
	}

	/**
	 * A multipart post like the other uploads: token, company_id and from go in the form.
	 */
	public static JsonElement uploadPic(File file) throws ZYException, BizFailure {
		String url = buildRequestUrl(MODULE_RECRUITMENT, "upload");
		// The compressed picture goes in the form field pic under the original file name, with a
		// generic binary content type.
		FormFile formFile = new FormFile(Compress.compressPic(file), file.getName(), "pic",
				"application/octet-stream");
		HashMap<String, String> param = new HashMap<String, String>();
		// The token and default organization come from the app's session, so a user must be logged
		// in before this call.
		App app = (App) App.getAppContext();
		param.put("access_token", app.getAppSession().getToken());
		param.put("company_id", String.valueOf(app.getAppSession().getCurrentUser().getDefaultOrgId()));
		param.put("from", "2");
		String result = FormPost.post(url, param, formFile);
		return parseResponse(result);
	}
}
