/*
 * Caches school circle posts in the t_school_circle table, tagging each row with the viewing
 * user's id (my_id) and an org id, so each user-and-org pair keeps its own set. updateWeiboCache
 * replaces a whole user-and-org set, getWeiBoList reads the newest rows back, and the single-row
 * methods add, patch or remove one post. The full post is stored as JSON in weibo_json, and the
 * comment count, like count and like flag also have their own columns. updateOneWeibo changes only
 * those columns, and getWeiBoList lays them over the parsed JSON, so patched values win on read.
 */
package cn.evvavia.local.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.allrun.model.BaseModel;
import cn.evvavia.App;
import cn.evvavia.model.SchoolCircle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolCircleSqlHelper extends BaseSqlHelper {

	/**
	 * Created lazily by getInstance and shared by every caller; the synchronized instance methods
	 * lock on it.
	 */
	private static SchoolCircleSqlHelper instance;

	/**
	 * 微方法默认一次性返回的条数
	 */
	public static final int DEFAUT_COUNT = 20;

	private SchoolCircleSqlHelper(Context context) {
		super(context);
	}

	public static synchronized SchoolCircleSqlHelper getInstance(
			Context context) {
		if (instance == null)
			instance = new SchoolCircleSqlHelper(context);
		return instance;
	}

	/**
	 * Finds the largest cached post id for this org and the current user with a max(id) aggregate;
	 * maxID stays 0 when the cursor yields no row.
	 */
	public synchronized int getMaxWeiboID(int orgId) {

		if ((db == null) || (!db.isOpen())) {
			db = dbHelper.getWritableDatabase();
		}
		Cursor cursor = null;
		int myUId = App.getCurrentUser().getId();
		int maxID = 0;
		try {
			String strWhere = "org_id=" + orgId + " and my_id=" + myUId;
			String[] strs = { "max(id)" };
			cursor = db.query("t_school_circle", strs, strWhere, null, null,
					null, null);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					maxID = cursor.getInt(0);
					cursor.close();
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return maxID;
	}

	public synchronized void updateWeiboCache(int companyId, List<BaseModel> weiboDatas) {
		// The delete runs first, so the new list replaces the current user's rows for companyId
		// (matched against org_id) instead of adding to them.
		deleteWeibo(companyId);
		addWeibo(weiboDatas);
	}

	private synchronized void addWeibo(List<BaseModel> weiboDatas) {
		if ((db == null) || (!db.isOpen())) {
			db = dbHelper.getWritableDatabase();
		}

		for (BaseModel sociaxItem : weiboDatas) {
			// Every element must be a SchoolCircle or this cast throws ClassCastException, and
			// rows already inserted in the loop stay in the table.
			SchoolCircle weibo = (SchoolCircle) sociaxItem;

			ContentValues map = new ContentValues();
			map.put("id", weibo.getId());
			map.put("org_id", weibo.getCompanyId());
			map.put("comment_count", weibo.getComment());
			map.put("like_count", weibo.getLikes());
			map.put("has_like", weibo.isHasLike() ? 1 : 0);
			// my_id comes from the signed-in user, not from the post, which ties the row to
			// whoever is current when it is written.
			map.put("my_id", App.getCurrentUser().getId());
			map.put("weibo_json", weibo.getJsonString());
			
			db.insert("t_school_circle", null, map);
		}
	}

	public synchronized void addOneWeibo(SchoolCircle weibo) {
		ContentValues map = new ContentValues();
		map.put("id", weibo.getId());
		map.put("org_id", weibo.getCompanyId());
		map.put("comment_count", weibo.getComment());
		map.put("like_count", weibo.getLikes());
		map.put("has_like", weibo.isHasLike() ? 1 : 0);
		map.put("my_id", App.getCurrentUser().getId());
		map.put("weibo_json", weibo.getJsonString());
		db.insert("t_school_circle", null, map);
	}

	public synchronized List<BaseModel> getWeiBoList(int orgId) {
		int myUId = ((App)App.getAppContext()).getAppSession().getCurrentUser().getId();
		List<BaseModel> weiboDatas = new ArrayList<BaseModel>();
		if ((db == null) || (!db.isOpen())) {
			db = dbHelper.getWritableDatabase();
		}

		// Rows come newest first by id and are capped at DEFAUT_COUNT; with 35 cached rows, only
		// the 20 highest ids are returned.
		String strWhere = "my_id=" + myUId + " and org_id=" + orgId;
		Cursor cursor = db.query("t_school_circle", null, strWhere, null, null,
				null, "id DESC", String.valueOf(DEFAUT_COUNT));
		try {
			while (cursor.moveToNext()) {
				// A row whose weibo_json cannot be parsed is dropped by the empty catch, so the
				// list can hold fewer rows than the query returned.
				try {
					SchoolCircle weibo = new SchoolCircle(new JSONObject(
							cursor.getString(cursor
									.getColumnIndex("weibo_json"))));

					// These column values override the ones inside the JSON, because
					// updateOneWeibo patches only the columns and leaves weibo_json as it was
					// inserted.
					weibo.setComment(cursor.getInt(cursor
							.getColumnIndex("comment_count")));
					weibo.setLikes(cursor.getInt(cursor
							.getColumnIndex("like_count")));
					weibo.setHasLike(cursor.getInt(cursor
							.getColumnIndex("has_like")) == 1 ? true : false);
					weiboDatas.add(weibo);

				} catch (JSONException e) {
				}
			}
		} finally {
			cursor.close();
		}
		return weiboDatas;
	}

	public synchronized void deleteWeibo(int companyId) {
		int myUid = App.getCurrentUser().getId();
		int orgId = companyId;
		if ((db == null) || (!db.isOpen())) {
			db = dbHelper.getWritableDatabase();
		}

		String strWhere = " where my_id=" + myUid + " and org_id=" +orgId;
		db.execSQL("delete from t_school_circle" + strWhere);
	}

	public synchronized void clearWeibo() {
		int myUid = App.getCurrentUser().getId();
		if ((db == null) || (!db.isOpen())) {
			db = dbHelper.getWritableDatabase();
		}
		// Removes the current user's rows for every org, while deleteWeibo keeps the other orgs.
		db.execSQL("delete from t_school_circle where my_id=" + myUid);
	}

	public synchronized boolean deleteOneWeibo(int weiboId) {
		if ((db == null) || (!db.isOpen())) {
			db = dbHelper.getWritableDatabase();
		}

		String sql = "delete from t_school_circle where id=" + weiboId
				+ " and my_id=" + App.getCurrentUser().getId();
		db.execSQL(sql);
		return false;
	}

	public synchronized void updateOneWeibo( SchoolCircle weibo) {

		if ((db == null) || (!db.isOpen())) {
			db = dbHelper.getWritableDatabase();
		}
		ContentValues map = new ContentValues();
		map.put("comment_count", weibo.getComment());
		map.put("like_count", weibo.getLikes());
		map.put("has_like", weibo.isHasLike() ? 1 : 0);
		// Matches both the post id and my_id, so another user's cached copy of the same post is
		// left alone.
		db.update("t_school_circle", map, "id="+weibo.getId() +" and my_id="+App.getCurrentUser().getId(), null);
	}
}
