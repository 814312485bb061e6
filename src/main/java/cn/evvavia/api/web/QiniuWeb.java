package cn.evvavia.api.web;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;

import com.google.gson.JsonElement;

/**
 * Web模块：七牛上传凭证
 */
public class QiniuWeb extends BaseWeb {
	public static final String MODULE_QINIU = "QiniuApi";

	/**
	 * The result is the upload token as a JSON string.
	 */
	public static JsonElement getUploadToken() throws BizFailure, ZYException {
		return request(MODULE_QINIU, "getUploadToken");
	}
}
