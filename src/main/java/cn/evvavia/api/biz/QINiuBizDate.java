package cn.evvavia.api.biz;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.evvavia.api.web.QiniuWeb;

/**
 * The upload token for the storage service (weibo, care, letter and avatar uploads); the same
 * call as QINiuBiz.
 */
public class QINiuBizDate extends BaseBiz {

	public static String getUploadTokens() throws BizFailure, ZYException {
		return QiniuWeb.getUploadToken().getAsString();
	}
}
