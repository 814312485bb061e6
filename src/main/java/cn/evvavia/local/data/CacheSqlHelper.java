package cn.evvavia.local.data;

import android.content.ContentValues;
import android.content.Context;

import cn.evvavia.App;

/**
 * Base of the helpers that open the database on first use. For tables whose rows belong to the
 * user logged in when they were written (my_id), it updates or deletes the current user's rows by
 * one key column.
 */
public abstract class CacheSqlHelper extends BaseSqlHelper {

	protected CacheSqlHelper(Context context) {
		super(context);
	}

	protected void openDb() {
		if ((db == null) || (!db.isOpen())) {
			db = dbHelper.getWritableDatabase();
		}
	}

	protected static String myId() {
		return String.valueOf(App.getCurrentUser().getId());
	}

	/**
	 * Updates the current user's rows of table whose column equals value; the number of rows.
	 */
	protected int updateMine(String table, ContentValues map, String column, Object value) {
		openDb();
		return db.update(table, map, column + "=? and " + SqlHelper.MY_ID + "=?",
				new String[] { String.valueOf(value), myId() });
	}

	/**
	 * Deletes the current user's rows of table whose column equals value.
	 */
	protected void deleteMine(String table, String column, Object value) {
		openDb();
		db.delete(table, column + "=? and " + SqlHelper.MY_ID + "=?",
				new String[] { String.valueOf(value), myId() });
	}
}
