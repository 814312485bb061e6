/*
 * Base for the table helpers. Each subclass shares the one SqlHelper for evvavia.db at schema
 * version 19, and each must fill the db field itself before querying.
 */
package cn.evvavia.local.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public abstract class BaseSqlHelper {

	protected static final int VERSION = 19;
	protected static final String DB_NAME = "evvavia.db";
	
	protected SqlHelper dbHelper;
	protected SQLiteDatabase db;
	
	protected BaseSqlHelper(Context context){
		dbHelper = SqlHelper.getInstance(context, DB_NAME, null, VERSION);
	}
	
	public int tranBoolean(boolean param){
		return param?1:0;
	}
}
