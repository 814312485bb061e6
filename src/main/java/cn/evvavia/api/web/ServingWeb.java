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

public class ServingWeb extends BaseWeb {

	public static final String MODULE_SERVING = "ServiceApi";

	/**
	 * strProvince and strCity are ints despite their names. The two branches differ only in the
	 * "all" flag.
	 */
	public static JsonElement retrieveServings(int user_id, int strProvince,
			int strCity, boolean all, int max_id, String service_name, int count)
			throws BizFailure, ZYException {

		JsonElement resJson;
		// The boolean goes out as 1 or 0. Every other field, including a null service_name, is
		// sent the same way in both branches.
		if (all) {
			resJson = request(MODULE_SERVING, "ReadServiceList", "user_id",
					user_id, "strProvince", strProvince, "strCity", strCity,
					"all", 1, "max_id", max_id, "service_name", service_name,
					"count", count);
		} else {
			resJson = request(MODULE_SERVING, "ReadServiceList", "user_id",
					user_id, "strProvince", strProvince, "strCity", strCity,
					"all", 0, "max_id", max_id, "service_name", service_name,
					"count", count);
		}

		return resJson;
	}

	/**
	 * 关注服务
	 * 
	 * @param service_id
	 * @param user_id
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static JsonElement doFollow(int service_id, int user_id)
			throws BizFailure, ZYException {
		return request(MODULE_SERVING, "DoFollow", "service_id", service_id,
				"user_id", user_id);
	}

	/**
	 * 取消关注
	 * 
	 * @param service_id
	 * @param user_id
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static JsonElement cancelFollow(final int service_id,
			final int user_id) throws BizFailure, ZYException {
		return request(MODULE_SERVING, "CancelFollow", "service_id",
				service_id, "user_id", user_id);
	}

	/**
	 * 发布讯息
	 * 
	 * @param id
	 *            服务id
	 * @param service_company_id
	 *            服务企业id
	 * @param content
	 *            内容
	 * @param pic
	 *            图片
	 * @return
	 * @throws ZYException
	 * @throws BizFailure
	 */
	public static JsonElement publishInfo(int id, int service_company_id,
			String content, String pic) throws BizFailure, ZYException {
		JsonElement resJson = request(MODULE_SERVING, "PublishInfo",
				"service_id", id, "service_company_id", service_company_id,
				"content", content, "pic", pic);
		return resJson;
	}

	/**
	 * 按关键字发布
	 * 
	 * @param id
	 *            服务id
	 * @param service_company_id
	 *            服务企业id
	 * @param keyword
	 *            关键字
	 * @return
	 * @throws ZYException
	 * @throws BizFailure
	 */
	public static JsonElement publishByKeyword(int id, int service_company_id,
			String keyword) throws BizFailure, ZYException {
		// The keyword goes out under the "content" key, the same key that publishInfo uses for
		// body text.
		JsonElement resJson = request(MODULE_SERVING, "PublishKeyword",
				"service_id", id, "service_company_id", service_company_id,
				"content", keyword);
		return resJson;
	}

	/**
	 * 获取服务讯息内容
	 * 
	 * @param id
	 *            服务id
	 * @param max_id
	 *            讯息id，-1表示不传
	 * @param count
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static JsonElement retrieveServingMessages(int id, int max_id,
			int count) throws BizFailure, ZYException {
		JsonElement resJson;
		// Only exactly -1 leaves max_id out. 0 and other negative values are sent as given.
		if (max_id == -1) {
			resJson = request(MODULE_SERVING, "GetServiceMessage",
					"service_id", id, "count", count);
		} else {
			resJson = request(MODULE_SERVING, "GetServiceMessage",
					"service_id", id, "max_id", max_id, "count", count);
		}
		return resJson;
	}

	/**
	 * 上传图片
	 * 
	 * @param cameraImg
	 *            文件
	 * @return
	 * @throws ZYException
	 * @throws BizFailure
	 */
	public static JsonElement uploadPic(File cameraImg) throws ZYException,
			BizFailure {
		// This bypasses request and posts a multipart form itself, so the access token and "from"
		// must be put into the form fields here.
		String url = buildRequestUrl(MODULE_SERVING, "upload");
		// The image is compressed before upload and sent as form field "pic". The original file
		// name is kept.
		FormFile file = new FormFile(Compress.compressPic(cameraImg),
				cameraImg.getName(), "pic", "application/octet-stream");
		HashMap<String, String> param = new HashMap<String, String>();
		// This cast assumes the application context is App. Any other context throws
		// ClassCastException.
		App app = (App) App.getAppContext();
		param.put("access_token", app.getAppSession().getToken());
		param.put("from", "2");
		String result = FormPost.post(url, param, file);
		// The raw response text is run through parseResponse so callers get a JsonElement like the
		// other methods.
		return parseResponse(result);
	}
}
