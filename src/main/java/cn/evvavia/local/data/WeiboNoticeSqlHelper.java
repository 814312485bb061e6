package cn.evvavia.local.data;

import android.content.Context;

/**
 * Cache of class notices (category 2). The screens read and write notices through
 * WeiboInformationSqlHelper, so this helper uses the same table, t_information_weibo, and
 * t_notice_weibo stays empty.
 */
public class WeiboNoticeSqlHelper extends WeiboCacheSqlHelper {

	private static WeiboNoticeSqlHelper instance;

	private WeiboNoticeSqlHelper(Context context) {
		super(context, SqlHelper.T_INFORMATION_WEIBO);
	}

	public static synchronized WeiboNoticeSqlHelper getInstance(Context context) {
		if (instance == null)
			instance = new WeiboNoticeSqlHelper(context);
		return instance;
	}
}
