/*
 * Caches an organisation's address book for each logged-in user. Departments go to t_dept and
 * employees to t_employee, both keyed by org_id and my_id. updateContactsCache first deletes every
 * row for that pair in both tables, then inserts each node into the table that matches its kind,
 * so a refresh replaces the cache rather than merging into it. getEmployeeList reads back only the
 * employee rows for the same pair, and nothing in this class reads the department rows.
 */
package cn.evvavia.local.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.evvavia.model.Department;
import cn.evvavia.model.Employee;
import cn.evvavia.model.OrgStructNode;

import java.util.ArrayList;
import java.util.List;

public class ContactSqlHelper extends BaseSqlHelper{
	
	private ContactSqlHelper(Context context) {
		super(context);
	}
	
	private static ContactSqlHelper instance;
	
	public static synchronized ContactSqlHelper getInstance(Context context){
		if(null==instance ){
			instance = new ContactSqlHelper(context);
		}
		return instance;
	}
	
	public List<Employee> getEmployeeList(int uid,int orgID){
		List<Employee> emps = new ArrayList<Employee>();
		db = dbHelper.getWritableDatabase();
		// Filtering on both org and owner lets one device hold caches for several users or
		// organisations without mixing them.
		Cursor cursor = db.query("t_employee", null, "org_id="+orgID+" and my_id="+uid, null, null, null, null, null);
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
				emp.setExtraAttr(cursor.getString(cursor.getColumnIndex("extra_attr")));
				emp.setUserType(cursor.getString(cursor.getColumnIndex("usertype")));
				
				// A NULL show_phone, as in a row written without the column, counts as 1. So only
				// a stored 0 hides the phone: NULL gives true, 0 gives false, and 2 gives true.
				int showPhone = 1;
				if(!cursor.isNull(cursor.getColumnIndex("show_phone"))){
					showPhone = cursor.getInt(cursor.getColumnIndex("show_phone"));
				}
				emp.setShowPhone(showPhone==0?false:true);
				
				emps.add(emp);
			}
		}finally{
			cursor.close();
		}
		return emps;
	}
	
	public synchronized void updateContactsCache(List<OrgStructNode> nodes,int uid,int orgID){
		// The old rows for this uid and org pair are deleted before any inserts, with no
		// transaction around them, so a failure partway leaves a partly rebuilt cache.
		deleteContactsByUidAndCompanyId(uid,orgID);
		
		db = dbHelper.getWritableDatabase();
		ContentValues val;
		for(OrgStructNode node:nodes){
			// A node is either a department or an employee. The department branch also stores
			// parent_id, so the tree can be rebuilt from the rows.
			if(node.isDepartment()){
				val = new ContentValues();
				Department dept = node.getDepartment();
				val.put("dept_id", dept.getId());
				val.put("dept_name", dept.getName());
				val.put("parent_id", dept.getParentId());
				val.put("org_id", orgID);
				val.put("my_id", uid);
				db.insert("t_dept", null, val);
			}else{
				val = new ContentValues();
				Employee emp = node.getEmployee();
				val.put("uid", emp.getId());
				val.put("user_name", emp.getName());
				val.put("dept_id", emp.getDeptId());
				val.put("dept_name", emp.getDeptName());
				val.put("email", emp.getEmail());
				val.put("mobile", emp.getMobile());
				val.put("face", emp.getUserface());
				val.put("user_name_py", emp.getUnamePy());
				val.put("extra_attr", emp.getExtraAttr());
				val.put("sex", emp.getSex());
				val.put("my_id", uid);
				val.put("org_id", orgID);
				val.put("usertype", emp.getUserType());
				// The flag is stored as 1 or 0, matching the read in getEmployeeList, which treats
				// any nonzero value as true.
				val.put("show_phone", emp.getShowPhone()?1:0);
				db.insert("t_employee", null, val);
			}
		}
	}
	
	private synchronized void deleteContactsByUidAndCompanyId(int uid,int orgID){
		db = dbHelper.getWritableDatabase();
		db.delete("t_dept", "org_id="+orgID+" and my_id="+uid, null);
		db.delete("t_employee", "org_id="+orgID+" and my_id="+uid, null);
	}

}
