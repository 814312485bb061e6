/*
 * Stores the users that each logged-in user follows in t_followed_user, keyed by my_id.
 * updateFollowedUserCache replaces a login's whole list by deleting all of its rows and then
 * inserting each node's employee. addFollowedUser updates a matching row or inserts one if none
 * matches. deleteFollowedUserByUId removes a followed user. getEmployeeList reads one login's rows
 * back as Employee objects.
 */
package cn.evvavia.local.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.evvavia.model.Employee;
import cn.evvavia.model.OrgStructNode;
import cn.evvavia.model.User;

import java.util.ArrayList;
import java.util.List;

public class FollowedUserSqlHelper extends BaseSqlHelper {
	
	protected FollowedUserSqlHelper(Context context) {
		super(context);
	}
	
	private static FollowedUserSqlHelper instance;
	
	public static synchronized FollowedUserSqlHelper getInstance(Context context){
		if(null==instance){
			instance = new FollowedUserSqlHelper(context);
		}
		return instance;
	}
	
	public List<Employee> getEmployeeList(int loginUId){
		List<Employee> emps = new ArrayList<Employee>();
		db = dbHelper.getWritableDatabase();
		// Filtered on the login id only, with no ordering requested.
		Cursor cursor = db.query("t_followed_user", null, "my_id="+loginUId, null, null, null, null, null);
		try{
			while(cursor.moveToNext()){
				Employee emp = new Employee();
				emp.setId(cursor.getInt(cursor.getColumnIndex("uid")));
				emp.setName(cursor.getString(cursor.getColumnIndex("user_name")));
				emp.setDeptId(cursor.getInt(cursor.getColumnIndex("dept_id")));
				emp.setDeptName(cursor.getString(cursor.getColumnIndex("dept_name")));
				emp.setFace(cursor.getString(cursor.getColumnIndex("face")));
				emp.setUnamePy(cursor.getString(cursor.getColumnIndex("user_name_py")));
				emp.setCompanyId(cursor.getInt(cursor.getColumnIndex("org_id")));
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
	
	public synchronized void updateFollowedUserCache(List<OrgStructNode> nodes,int loginUId){
		// All rows for this login are cleared first, so passing an empty list leaves that login
		// with no followed users cached.
		clearByLoginUId(loginUId);
		db = dbHelper.getWritableDatabase();
		ContentValues val;
		for(OrgStructNode node:nodes){
			val = new ContentValues();
			// Every node is read as an employee, with no department check. org_id is not written
			// here, although getEmployeeList reads that column back.
			Employee emp = node.getEmployee();
			val.put("uid", emp.getId());
			val.put("user_name", emp.getName());
			val.put("dept_id", emp.getDeptId());
			val.put("dept_name", emp.getDeptName());
			val.put("email", emp.getEmail());
			val.put("mobile", emp.getMobile());
			val.put("face", emp.getUserface());
			val.put("user_name_py", emp.getUnamePy());
			val.put("sex", emp.getSex());
			val.put("my_id", loginUId);
			db.insert("t_followed_user", null, val);
		}
	}
	
	private synchronized void clearByLoginUId(int loginUId){
		db = dbHelper.getWritableDatabase();
		db.delete("t_followed_user", "my_id="+loginUId, null);
	}
	
	/**
	 * The delete matches on uid alone, without my_id, so the user is removed from the followed
	 * list of every login id stored on this device.
	 */
	public synchronized void deleteFollowedUserByUId(int uId){
		db = dbHelper.getWritableDatabase();
		db.delete("t_followed_user", "uid="+uId, null);
	}
	
	public synchronized void addFollowedUser(User followedUser,int loginUId){
		db = dbHelper.getWritableDatabase();
		ContentValues val = new ContentValues();
		val.put("uid", followedUser.getId());
		val.put("user_name", followedUser.getUserName());
		val.put("email", followedUser.getEmail());
		val.put("mobile", followedUser.getPhoneNumber());
		val.put("face", followedUser.getFace());
		val.put("user_name_py", followedUser.getPinYin());
		val.put("sex", followedUser.getSex());
		val.put("my_id", loginUId);
		// An update is tried first, and an insert happens only when no row matched, so adding the
		// same pair twice leaves one row holding the latest values. The values carry no dept_id or
		// dept_name, so an update keeps whatever department an earlier bulk refresh stored.
		int updated = db.update("t_followed_user", val, "uid="+followedUser.getId()+" and my_id="+loginUId, null);
		if(updated<=0){
			db.insert("t_followed_user", null, val);
		}
	}

}
