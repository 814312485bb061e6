/*
 * Runs the inherited post cache against t_information_weibo, where the category id passed to each
 * call keeps messages and notices apart.
 */
package cn.evvavia.local.data;

import android.content.Context;

/**
 * Cache of class messages (category 1) and notices (category 2) in t_information_weibo.
 */
public class WeiboInformationSqlHelper extends WeiboCacheSqlHelper {

	private static WeiboInformationSqlHelper instance;

	private WeiboInformationSqlHelper(Context context) {
		// WeiboNoticeSqlHelper also points at this same table.
		super(context, SqlHelper.T_INFORMATION_WEIBO);
	}

	public static synchronized WeiboInformationSqlHelper getInstance(Context context) {
		if (instance == null)
			instance = new WeiboInformationSqlHelper(context);
		return instance;
	}
}
