package cn.evvavia.local.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.allrun.model.BaseModel;
import cn.evvavia.App;
import cn.evvavia.model.Weibo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the post caches (one table each). Each row belongs to the user logged in when
 * it was written (my_id) and is keyed by organization and category; the counters and the like
 * flag have their own columns, so updateOneWeibo changes them without rewriting weibo_json.
 */
public abstract class WeiboCacheSqlHelper extends CacheSqlHelper {

	private final String table;

	/**
	 * The number of posts getWeiBoList returns at most.
	 */
	public static final int DEFAUT_COUNT = 20;

	private static final String ORG_CATE = SqlHelper.MY_ID + "=? and " + SqlHelper.ORG_ID + "=? and "
			+ SqlHelper.CATE_ID + "=?";

	protected WeiboCacheSqlHelper(Context context, String table) {
		super(context);
		this.table = table;
	}

	private static String[] orgCateArgs(int orgId, int cateId) {
		return new String[] { myId(), String.valueOf(orgId), String.valueOf(cateId) };
	}

	/**
	 * The largest cached post id of this organization and category, 0 with none.
	 */
	public synchronized int getMaxWeiboID(int orgId, int cateId) {
		openDb();
		Cursor cursor = db.query(table, new String[] { "max(" + SqlHelper.WEIBO_ID + ")" }, ORG_CATE,
				orgCateArgs(orgId, cateId), null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Replaces the cached posts of this organization and category with weibos (all Weibo).
	 */
	public synchronized void updateWeiboCache(int orgId, int cateId, List<BaseModel> weibos) {
		deleteWeibo(orgId, cateId);
		for (BaseModel item : weibos) {
			insert((Weibo) item, orgId, cateId);
		}
	}

	public synchronized void addOneWeibo(Weibo weibo) {
		insert(weibo, weibo.getCompanyId(), weibo.getCateId());
	}

	/**
	 * The counters and the like flag of weibo, the columns updateOneWeibo writes.
	 */
	private ContentValues counters(Weibo weibo) {
		ContentValues map = new ContentValues();
		map.put(SqlHelper.COMMENT_COUNT, weibo.getComment());
		map.put(SqlHelper.TRANSPOND_COUNT, weibo.getTranspondCount());
		map.put(SqlHelper.LIKE_COUNT, weibo.getLikes());
		map.put(SqlHelper.HAS_LIKE, tranBoolean(weibo.hasLike()));
		return map;
	}

	private void insert(Weibo weibo, int orgId, int cateId) {
		openDb();
		ContentValues map = counters(weibo);
		map.put(SqlHelper.WEIBO_ID, weibo.getWeiboId());
		map.put(SqlHelper.USER_ID, weibo.getUid());
		map.put(SqlHelper.ORG_ID, orgId);
		map.put(SqlHelper.CATE_ID, cateId);
		map.put(SqlHelper.WEIBO_JSON, weibo.getJsonString());
		map.put(SqlHelper.MY_ID, App.getCurrentUser().getId());
		db.insert(table, null, map);
	}

	/**
	 * At most DEFAUT_COUNT posts of this organization and category, newest id first. A row whose
	 * JSON cannot be read is left out.
	 */
	public synchronized List<BaseModel> getWeiBoList(int orgId, int cateId) {
		openDb();
		List<BaseModel> weibos = new ArrayList<BaseModel>();
		Cursor cursor = db.query(table, null, ORG_CATE, orgCateArgs(orgId, cateId), null, null,
				SqlHelper.WEIBO_ID + " DESC", String.valueOf(DEFAUT_COUNT));
		try {
			while (cursor.moveToNext()) {
				String json = cursor.getString(cursor.getColumnIndex(SqlHelper.WEIBO_JSON));
				if (json == null) {
					continue;
				}
				try {
					Weibo weibo = new Weibo(new JSONObject(json));
					weibo.setComment(cursor.getInt(cursor.getColumnIndex(SqlHelper.COMMENT_COUNT)));
					weibo.setTranspondCount(cursor.getInt(cursor.getColumnIndex(SqlHelper.TRANSPOND_COUNT)));
					weibo.setLikes(cursor.getInt(cursor.getColumnIndex(SqlHelper.LIKE_COUNT)));
					weibo.setHasLike(cursor.getInt(cursor.getColumnIndex(SqlHelper.HAS_LIKE)) == 1);
					weibos.add(weibo);
				} catch (JSONException e) {
				}
			}
		} finally {
			cursor.close();
		}
		return weibos;
	}

	public synchronized void deleteWeibo(int orgId, int cateId) {
		openDb();
		db.delete(table, ORG_CATE, orgCateArgs(orgId, cateId));
	}

	/**
	 * Removes every post of the current user, of all organizations and categories.
	 */
	public synchronized void clearWeibo() {
		openDb();
		db.delete(table, SqlHelper.MY_ID + "=?", new String[] { myId() });
	}

	public synchronized void deleteOneWeibo(int weiboId) {
		deleteMine(table, SqlHelper.WEIBO_ID, weiboId);
	}

	/**
	 * Writes the counters and the like flag of the cached copy of weibo.
	 */
	public synchronized void updateOneWeibo(Weibo weibo) {
		updateMine(table, counters(weibo), SqlHelper.WEIBO_ID, weibo.getWeiboId());
	}
}
