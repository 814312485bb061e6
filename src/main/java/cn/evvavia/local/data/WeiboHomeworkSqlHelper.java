/*
 * Points the shared post-cache logic at its own table and gives all callers one instance.
 */
package cn.evvavia.local.data;

import android.content.Context;

/**
 * Cache of homework posts in t_homework_weibo.
 */
public class WeiboHomeworkSqlHelper extends WeiboCacheSqlHelper {

	private static WeiboHomeworkSqlHelper instance;

	private WeiboHomeworkSqlHelper(Context context) {
		super(context, SqlHelper.T_HOMEWORK_WEIBO);
	}

	/**
	 * synchronized, so two first calls at once still create only one helper.
	 */
	public static synchronized WeiboHomeworkSqlHelper getInstance(Context context) {
		if (instance == null)
			instance = new WeiboHomeworkSqlHelper(context);
		return instance;
	}
}
