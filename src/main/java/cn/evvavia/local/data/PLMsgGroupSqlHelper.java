package cn.evvavia.local.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.allrun.model.BaseModel;
import cn.evvavia.App;
import cn.evvavia.model.PLMessage;
import cn.evvavia.model.PersonalLetter;
import cn.evvavia.model.User;
import cn.evvavia.service.PlMsgMemCache;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Cache of private-letter groups in t_pl_group: the whole PLMessage as Gson JSON, with its id,
 * cache id, type, member key, org, time and unread count in their own columns. The unread count
 * column wins over the JSON. Rows belong to the user logged in when they were written (my_id).
 */
public class PLMsgGroupSqlHelper extends CacheSqlHelper {

	private static final String TABLE = SqlHelper.T_PL_GROUP;

	private static PLMsgGroupSqlHelper instance;

	private final Gson gson = new Gson();

	private PLMsgGroupSqlHelper(Context context) {
		super(context);
	}

	public static synchronized PLMsgGroupSqlHelper getInstance(Context context) {
		if (instance == null)
			instance = new PLMsgGroupSqlHelper(context);
		return instance;
	}

	private ContentValues toValues(PLMessage group) {
		ContentValues map = new ContentValues();
		map.put(SqlHelper.PL_GROUP_ID, group.getGroupId());
		map.put(SqlHelper.PL_GROUP_CACHE_ID, group.getGroupCacheId());
		map.put(SqlHelper.PL_GROUP_TYPE, group.getType());
		map.put(SqlHelper.PL_GROUP_MEMBERS, group.getMemberIds());
		map.put(SqlHelper.ORG_ID, group.getOrgId());
		map.put(SqlHelper.MTIME, group.getModifyTime());
		map.put(SqlHelper.PL_UNREAD_COUNT, group.getUnreadCount());
		map.put(SqlHelper.PL_GROUP_JSON, gson.toJson(group));
		map.put(SqlHelper.MY_ID, App.getCurrentUser().getId());
		return map;
	}

	private PLMessage read(Cursor cursor) {
		PLMessage group = gson.fromJson(cursor.getString(cursor.getColumnIndex(SqlHelper.PL_GROUP_JSON)),
				PLMessage.class);
		group.setUnreadCount(cursor.getInt(cursor.getColumnIndex(SqlHelper.PL_UNREAD_COUNT)));
		return group;
	}

	private PLMessage queryOne(String where, String[] args) {
		openDb();
		Cursor cursor = db.query(TABLE, null, where, args, null, null, null, "1");
		try {
			return cursor.moveToFirst() ? read(cursor) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Stores group, replacing the cached group with its id, or the local group with its
	 * (negative) cache id that it was created from.
	 */
	public synchronized void insertOrUpdatePlMsgGroup(PLMessage group) {
		ContentValues map = toValues(group);
		int rows = updateMine(TABLE, map, SqlHelper.PL_GROUP_ID, group.getGroupId());
		if (rows == 0 && group.getGroupCacheId() < 0) {
			rows = updateMine(TABLE, map, SqlHelper.PL_GROUP_CACHE_ID, group.getGroupCacheId());
		}
		if (rows == 0) {
			db.insert(TABLE, null, map);
		}
	}

	/**
	 * The groups of the current user, the one with the newest letter first.
	 */
	public synchronized List<BaseModel> getPlMsgGroupList() {
		openDb();
		List<BaseModel> groups = new ArrayList<BaseModel>();
		Cursor cursor = db.query(TABLE, null, SqlHelper.MY_ID + "=?", new String[] { myId() }, null, null,
				SqlHelper.MTIME + " DESC");
		try {
			while (cursor.moveToNext()) {
				groups.add(read(cursor));
			}
		} finally {
			cursor.close();
		}
		return groups;
	}

	/**
	 * The cached group with this id, or null.
	 */
	public synchronized PLMessage getPlMsgByGroupId(int groupId) {
		return queryOne(SqlHelper.PL_GROUP_ID + "=? and " + SqlHelper.MY_ID + "=?",
				new String[] { String.valueOf(groupId), myId() });
	}

	/**
	 * The cached one-to-one group whose member key (sorted ids joined with "_") is memberIds, or
	 * null.
	 */
	public synchronized PLMessage getDualPlByMembers(String memberIds) {
		return queryOne(SqlHelper.PL_GROUP_TYPE + "=1 and " + SqlHelper.PL_GROUP_MEMBERS + "=? and "
				+ SqlHelper.MY_ID + "=?", new String[] { memberIds, myId() });
	}

	public synchronized void resetUnreadCount(int groupId) {
		ContentValues map = new ContentValues();
		map.put(SqlHelper.PL_UNREAD_COUNT, 0);
		updateMine(TABLE, map, SqlHelper.PL_GROUP_ID, groupId);
	}

	/**
	 * Sets the face of user uid wherever the cached groups show it: in the member lists and as
	 * the sender of the last letter.
	 */
	public synchronized void updatePlMsgGroupListFace(int uid, String face) {
		for (BaseModel item : getPlMsgGroupList()) {
			PLMessage group = (PLMessage) item;
			boolean changed = false;
			for (User member : group.getMemberList()) {
				if (member.getId() == uid) {
					member.setFace(face);
					changed = true;
				}
			}
			PersonalLetter last = group.getLastMessage();
			if (last != null && last.getFromUid() == uid) {
				last.setFromFace(face);
				changed = true;
			}
			if (changed) {
				ContentValues map = new ContentValues();
				map.put(SqlHelper.PL_GROUP_JSON, gson.toJson(group));
				updateMine(TABLE, map, SqlHelper.PL_GROUP_ID, group.getGroupId());
			}
		}
	}

	public synchronized void deletePlGroup(int groupId) {
		deleteMine(TABLE, SqlHelper.PL_GROUP_ID, groupId);
	}

	/**
	 * One PlMsgMemCache per cached group of the current user, for IMService to know which groups
	 * it has.
	 */
	public synchronized List<PlMsgMemCache> getAllPlMsgMemCache() {
		openDb();
		List<PlMsgMemCache> caches = new ArrayList<PlMsgMemCache>();
		Cursor cursor = db.query(TABLE, new String[] { SqlHelper.PL_GROUP_ID }, SqlHelper.MY_ID + "=?",
				new String[] { myId() }, null, null, null);
		try {
			while (cursor.moveToNext()) {
				caches.add(new PlMsgMemCache(cursor.getInt(0)));
			}
		} finally {
			cursor.close();
		}
		return caches;
	}
}
