/*
 * Runs the inherited post-cache queries against the school letter table, through one instance that
 * is created on first request.
 */
package cn.evvavia.local.data;

import android.content.Context;

/**
 * Cache of school letters in t_schoolletter_weibo.
 */
public class WeiboSchoolLetterSqlHelper extends WeiboCacheSqlHelper {

	private static WeiboSchoolLetterSqlHelper instance;

	private WeiboSchoolLetterSqlHelper(Context context) {
		super(context, SqlHelper.T_SCHOOLLETTER_WEIBO);
	}

	public static synchronized WeiboSchoolLetterSqlHelper getInstance(Context context) {
		// Only the first context passed in is used; later calls ignore their argument.
		if (instance == null)
			instance = new WeiboSchoolLetterSqlHelper(context);
		return instance;
	}
}
