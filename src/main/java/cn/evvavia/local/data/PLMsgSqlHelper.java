package cn.evvavia.local.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.allrun.model.BaseModel;
import cn.evvavia.App;
import cn.evvavia.model.PersonalLetter;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Cache of private letters in t_pl: the whole PersonalLetter as Gson JSON, with its group, id,
 * cache id (a letter still being sent), read flag, send status and time in their own columns.
 * Rows belong to the user logged in when they were written (my_id).
 */
public class PLMsgSqlHelper extends CacheSqlHelper {

	private static final String TABLE = SqlHelper.T_PL;

	private static PLMsgSqlHelper instance;

	private final Gson gson = new Gson();

	private PLMsgSqlHelper(Context context) {
		super(context);
	}

	public static synchronized PLMsgSqlHelper getInstance(Context context) {
		if (instance == null)
			instance = new PLMsgSqlHelper(context);
		return instance;
	}

	/**
	 * The latest count letters of the group, oldest first.
	 */
	public synchronized List<BaseModel> getPersonalLetters(int groupId, int count) {
		return query(SqlHelper.PL_GROUP_ID + "=? and " + SqlHelper.MY_ID + "=?",
				new String[] { String.valueOf(groupId), myId() }, count);
	}

	/**
	 * The latest count letters of the group older than mtime, oldest first.
	 */
	public synchronized List<BaseModel> getPersonalLetters(int groupId, long mtime, int count) {
		return query(SqlHelper.PL_GROUP_ID + "=? and " + SqlHelper.MY_ID + "=? and " + SqlHelper.MTIME + "<?",
				new String[] { String.valueOf(groupId), myId(), String.valueOf(mtime) }, count);
	}

	private List<BaseModel> query(String where, String[] args, int count) {
		openDb();
		List<BaseModel> letters = new ArrayList<BaseModel>();
		Cursor cursor = db.query(TABLE, null, where, args, null, null,
				SqlHelper.MTIME + " DESC, " + SqlHelper.PL_ID + " DESC", String.valueOf(count));
		try {
			while (cursor.moveToNext()) {
				PersonalLetter pl = gson.fromJson(cursor.getString(cursor.getColumnIndex(SqlHelper.PL_JSON)),
						PersonalLetter.class);
				pl.setSendStatus(cursor.getInt(cursor.getColumnIndex(SqlHelper.PL_SEND_STATUS)));
				letters.add(pl);
			}
		} finally {
			cursor.close();
		}
		Collections.reverse(letters);
		return letters;
	}

	/**
	 * Stores pl, replacing the cached letter with its id, or the letter being sent with its cache
	 * id.
	 */
	public synchronized void insertOrUpdatePersonlLetter(PersonalLetter pl) {
		openDb();
		ContentValues map = new ContentValues();
		map.put(SqlHelper.PL_GROUP_ID, pl.getListId());
		map.put(SqlHelper.PL_ID, pl.getMessageId());
		map.put(SqlHelper.PL_CACHE_ID, pl.getCacheMessageId());
		map.put(SqlHelper.PL_JSON, gson.toJson(pl));
		map.put(SqlHelper.PL_READ, tranBoolean(!pl.isNew()));
		map.put(SqlHelper.PL_SEND_STATUS, pl.getSendStatus());
		map.put(SqlHelper.MTIME, pl.getMtime());
		map.put(SqlHelper.MY_ID, App.getCurrentUser().getId());
		int rows = 0;
		if (pl.getMessageId() > 0) {
			rows = updateMine(TABLE, map, SqlHelper.PL_ID, pl.getMessageId());
		}
		if (rows == 0 && pl.getCacheMessageId() != 0) {
			rows = updateMine(TABLE, map, SqlHelper.PL_CACHE_ID, pl.getCacheMessageId());
		}
		if (rows == 0) {
			db.insert(TABLE, null, map);
		}
	}

	public synchronized void deletePersonalLetters(int groupId) {
		deleteMine(TABLE, SqlHelper.PL_GROUP_ID, groupId);
	}
}
