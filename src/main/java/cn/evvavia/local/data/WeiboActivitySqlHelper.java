/*
 * Binds the inherited post-cache queries to one table and shares a single lazily created instance
 * across callers.
 */
package cn.evvavia.local.data;

import android.content.Context;

/**
 * Cache of class activity posts in t_activity_weibo.
 */
public class WeiboActivitySqlHelper extends WeiboCacheSqlHelper {

	private static WeiboActivitySqlHelper instance;

	private WeiboActivitySqlHelper(Context context) {
		// Every inherited read, insert and delete uses this table.
		super(context, SqlHelper.T_ACTIVITY_WEIBO);
	}

	public static synchronized WeiboActivitySqlHelper getInstance(Context context) {
		if (instance == null)
			instance = new WeiboActivitySqlHelper(context);
		return instance;
	}
}
