package cn.evvavia.api.biz;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.evvavia.api.web.QiniuWeb;

/**
 * The upload token for the storage service (school circle posts).
 */
public class QINiuBiz extends BaseBiz {

	public static String getUploadToken() throws BizFailure, ZYException {
		return QiniuWeb.getUploadToken().getAsString();
	}
}
