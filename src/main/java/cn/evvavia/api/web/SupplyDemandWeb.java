package cn.evvavia.api.web;

import cn.allrun.android.utils.Compress;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.evvavia.App;
import cn.evvavia.api.biz.binary.FormFile;
import cn.evvavia.api.biz.binary.FormPost;
import cn.evvavia.model.SupplyDemand;

import com.google.gson.JsonElement;

import java.io.File;
import java.util.HashMap;

/**
 * Web模块：供求
 */
public class SupplyDemandWeb extends BaseWeb {

	/**
	 * Module name for both the JSON calls and the upload URL below.
	 */
	private final static String MODULE_SUPPLY_DEMAND = "SupplyDemandApi";

	/**
	 * 获取供需列表
	 * 
	 * @param company_id
	 * @param category
	 * @param type
	 * @param max_id
	 * @param count
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static JsonElement retrieveSupplyDemands(int company_id,
			SupplyDemand.SupplyDemandCategory category, SupplyDemand.SupplyDemandType type, int max_id,
			int count) throws BizFailure, ZYException {
		// category and type are enums converted through getVal(). A null enum throws
		// NullPointerException before any request is made.
		return request(MODULE_SUPPLY_DEMAND, "getSupplyOrDemand", "company_id",
				company_id, "type", type.getVal(), "category",
				category.getVal(), "max_id", max_id, "count", count);
	}

	/**
	 * 获取供求information
	 * 
	 * @param supplyOrDemand_id
	 * @param type
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static String retrieveSupplyDemandInfo(int supplyOrDemand_id,
			int type, int count) throws BizFailure, ZYException {
		// Here type is a plain int, not the SupplyDemandType enum, so the caller supplies the wire
		// value directly.
		JsonElement resJson = request(MODULE_SUPPLY_DEMAND,
				"getSupplyOrDemandInfo", "supplyordemand_id", supplyOrDemand_id,
				"type", type, "count", count);
		return resJson.toString();
	}

	/**
	 * 供需发布
	 * 
	 * @param company_id
	 * @param content
	 * @param type
	 * @param category
	 * @param pic
	 * @param file
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static JsonElement publish(int company_id,SupplyDemand.SupplyDemandCategory category,
			SupplyDemand.SupplyDemandType type ,String content, String pic, String file)
			throws BizFailure, ZYException {
		// The signature takes category before type, but the wire sends type before category. The
		// keys are what matter, not the position.
		return request(MODULE_SUPPLY_DEMAND, "publish", "company_id",
				company_id, "content", content, "type", type.getVal(),"category",category.getVal(), "pic", pic,
				"file", file);
	}

	/**
	 * 供求图片上传
	 * 
	 * @param cameraImg
	 * @param type
	 *            图片类型
	 * @return
	 * @throws ZYException
	 * @throws BizFailure
	 */
	public static JsonElement upload(File cameraImg, int type)
			throws ZYException, BizFailure {
		// This posts a multipart form directly, so the token and the other fields must be added to
		// the form by hand.
		String url = buildRequestUrl(MODULE_SUPPLY_DEMAND, "upload");
		FormFile file = new FormFile(Compress.compressPic(cameraImg),
				cameraImg.getName(), "pic", "application/octet-stream");
		HashMap<String, String> param = new HashMap<String, String>();
		// The cast assumes the application context is App.
		App app = (App) App.getAppContext();
		param.put("access_token", app.getAppSession().getToken());
		// company_id comes from the current user's default organisation. If there is no current
		// user, this throws NullPointerException.
		param.put("company_id", String.valueOf(app.getAppSession()
				.getCurrentUser().getDefaultOrgId()));
		param.put("from", "2");
		// type is the image type supplied by the caller, sent as a decimal string.
		param.put("type", String.valueOf(type));
		String result = FormPost.post(url, param, file);
		return parseResponse(result);
	}
}
