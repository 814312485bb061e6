package cn.evvavia.local.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.evvavia.model.User;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The logged-in user in t_user: one row, with the whole User as Gson JSON in user_json and a few
 * of its fields in their own columns.
 */
public class UserSqlHelper extends CacheSqlHelper {

	private static UserSqlHelper instance;

	private final Gson gson = new GsonBuilder().serializeNulls().create();

	private UserSqlHelper(Context context) {
		super(context);
	}

	public static synchronized UserSqlHelper getInstance(Context context) {
		if (instance == null)
			instance = new UserSqlHelper(context);
		return instance;
	}

	private ContentValues toValues(User user) {
		ContentValues values = new ContentValues();
		values.put(SqlHelper.USER_ID, user.getId());
		// user_name is not null in the table.
		values.put(SqlHelper.USER_NAME, user.getUserName() == null ? "" : user.getUserName());
		values.put(SqlHelper.MOBILE, user.getPhoneNumber());
		values.put(SqlHelper.FACE, user.getFace());
		values.put(SqlHelper.ORG_ID, user.getDefaultOrgId());
		values.put(SqlHelper.USER_JSON, gson.toJson(user));
		return values;
	}

	/**
	 * Stores user as the logged-in user, replacing any stored before.
	 */
	public synchronized void addUser(User user) {
		openDb();
		db.delete(SqlHelper.T_USER, null, null);
		db.insert(SqlHelper.T_USER, null, toValues(user));
	}

	public synchronized void updateUser(User user) {
		openDb();
		db.update(SqlHelper.T_USER, toValues(user), SqlHelper.USER_ID + "=?",
				new String[] { String.valueOf(user.getId()) });
	}

	public synchronized void clearUser() {
		openDb();
		db.delete(SqlHelper.T_USER, null, null);
	}

	/**
	 * The stored user, or null when nobody is logged in.
	 */
	public synchronized User getLoginedUser() {
		openDb();
		Cursor cursor = db.query(SqlHelper.T_USER, new String[] { SqlHelper.USER_JSON }, null, null,
				null, null, null, "1");
		try {
			if (cursor.moveToFirst()) {
				return gson.fromJson(cursor.getString(0), User.class);
			}
			return null;
		} finally {
			cursor.close();
		}
	}
}
