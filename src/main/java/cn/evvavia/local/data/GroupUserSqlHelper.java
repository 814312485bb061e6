/*
 * Caches chat-group members in t_group_member, keyed by group_id. updateGroupUserCache replaces a
 * group's member list by clearing it and inserting each user. deleteOneUserFromGroup removes a
 * single member. getGroupMemberList reads a group's rows back as Employee objects holding only
 * identity and contact fields.
 */
package cn.evvavia.local.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.evvavia.model.Employee;
import cn.evvavia.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 群成员的数据库操作
 *
 */
public class GroupUserSqlHelper extends BaseSqlHelper{
	
	protected GroupUserSqlHelper(Context context) {
		super(context);
	}
	
	private static GroupUserSqlHelper instance;
	
	public static synchronized GroupUserSqlHelper getInstance(Context context) {
		if(null==instance) {
			instance = new GroupUserSqlHelper(context);
		}
		return instance;
	}
	
	public List<Employee> getGroupMemberList(int gid){
		List<Employee> emps = new ArrayList<Employee>();
		db = dbHelper.getWritableDatabase();
		// The filter is on group only and the table has no owner column, so members are shared by
		// every login on the device.
		Cursor cursor = db.query("t_group_member", null, "group_id="+gid, null, null, null, null, null);
		try{
			while(cursor.moveToNext()){
				Employee emp = new Employee();
				emp.setId(cursor.getInt(cursor.getColumnIndex("uid")));
				emp.setName(cursor.getString(cursor.getColumnIndex("user_name")));
				emp.setFace(cursor.getString(cursor.getColumnIndex("face")));
				emp.setUnamePy(cursor.getString(cursor.getColumnIndex("user_name_py")));
				emp.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
				emp.setEmail(cursor.getString(cursor.getColumnIndex("email")));
				emp.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
				emps.add(emp);
			}
		}finally{
			cursor.close();
		}
		return emps;
	}
	
	public synchronized void updateGroupUserCache(List<User> userList,int groupId){
		// Clearing first makes this a full replacement, and an empty list leaves the group with no
		// cached members.
		clearGroupUserCacheByGroupId(groupId);

		db = dbHelper.getWritableDatabase();
		ContentValues val;
		for(User user:userList){
			val = new ContentValues();
			val.put("uid", user.getId());
			val.put("user_name", user.getUserName());
			val.put("email", user.getEmail());
			val.put("mobile", user.getPhoneNumber());
			val.put("face", user.getFace());
			val.put("user_name_py", user.getPinYin());
			val.put("sex", user.getSex());
			val.put("group_id", groupId);
			db.insert("t_group_member", null, val);
		}
	}
	
	public synchronized void clearGroupUserCacheByGroupId(int groupId){
		db = dbHelper.getWritableDatabase();
		db = dbHelper.getWritableDatabase();
		db.delete("t_group_member", "group_id="+groupId, null);
	}
	
	public synchronized void deleteOneUserFromGroup(int uid,int groupId){
		db = dbHelper.getWritableDatabase();
		db = dbHelper.getWritableDatabase();
		// Only this member's row in this group is removed, so the same uid stays listed in its
		// other groups.
		db.delete("t_group_member", "group_id="+groupId +" and uid="+uid, null);
	}

}
