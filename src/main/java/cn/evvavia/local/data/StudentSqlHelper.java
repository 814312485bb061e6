/*
 * Caches an org's contact tree for one viewing user: departments go to t_dept and people to
 * t_student, both tagged with the viewer's uid (my_id) and org_id. updateContactsCache wipes that
 * user-and-org slice of both tables and rewrites it from a list of tree nodes. getEmployeeList
 * reads back only the people, and updateContactsCareCount patches one person's care count.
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

public class StudentSqlHelper extends BaseSqlHelper {

    private static StudentSqlHelper instance;

    private StudentSqlHelper(Context context) {
        super(context);
    }

    public static synchronized StudentSqlHelper getInstance(Context context) {
        if (instance == null)
            instance = new StudentSqlHelper(context);
        return instance;
    }

    /**
     * 获取联系人列表
     */
    public List<Employee> getEmployeeList(int uid, int orgID) {
        // Reads only t_student, so departments written to t_dept are not in the result; a uid and
        // orgID pair with no rows gives an empty list.
        List<Employee> emps = new ArrayList<Employee>();
        db = dbHelper.getWritableDatabase();
        String where = "org_id=" + orgID + " and my_id=" + uid;
        Cursor cursor = db.query("t_student", null, where,
                null, null, null, null);
        try {
            while (cursor.moveToNext()) {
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
                emp.setCareCount(cursor.getInt(cursor.getColumnIndex("care_count")));
                emps.add(emp);
            }
        } finally {
            cursor.close();
        }
        return emps;
    }

    /**
     * 更新联系人缓存
     *
     * @param employees 联系人列表
     */
    public synchronized void updateContactsCache(List<OrgStructNode> employees, int uid, int orgID) {
        // Old rows for this viewer and org are removed from both tables first, so nodes missing
        // from the new list disappear from the cache.
        deleteContactsByUidAndCompanyId(uid, orgID);
        db = dbHelper.getWritableDatabase();
        for (OrgStructNode e : employees) {
            // Each node goes to exactly one table: isDepartment() picks t_dept, and any other node
            // is read as an employee.
            if (e.isDepartment()) {
                ContentValues deptVal = new ContentValues();
                Department dept = e.getDepartment();
                deptVal.put("dept_id", dept.getId());
                deptVal.put("dept_name", dept.getName());
                deptVal.put("parent_id", dept.getParentId());
                // org_id and my_id come from the parameters, not from the node, so every row lands
                // in the slice that was just cleared.
                deptVal.put("org_id", orgID);
                deptVal.put("my_id", uid);
                db.insert("t_dept", null, deptVal);
            } else {
                ContentValues empVal = new ContentValues();
                Employee emp = e.getEmployee();

                empVal.put("uid", emp.getId());
                empVal.put("user_name", emp.getName());
                empVal.put("dept_id", emp.getDeptId());
                empVal.put("dept_name", emp.getDeptName());
                empVal.put("email", emp.getEmail());
                empVal.put("mobile", emp.getMobile());
                // Written from getUserface and read back in getEmployeeList through setFace.
                empVal.put("face", emp.getUserface());
                empVal.put("user_name_py", emp.getUnamePy());
                empVal.put("extra_attr", emp.getExtraAttr());
                empVal.put("sex", emp.getSex());
                empVal.put("my_id", uid);
                empVal.put("org_id", orgID);
                empVal.put("usertype", emp.getUserType());
                empVal.put("care_count", emp.getCareCount());
                db.insert("t_student", null, empVal);
            }
        }
    }

    private synchronized void deleteContactsByUidAndCompanyId(int uid, int orgID) {
        db = dbHelper.getWritableDatabase();
        // Both deletes use the same filter, so rows for other viewers and other orgs survive.
        db.delete("t_dept", "org_id=" + orgID + " and my_id=" + uid, null);
        db.delete("t_student", "org_id=" + orgID + " and my_id=" + uid, null);
    }

    public synchronized void updateContactsCareCount(int careCount,int receiver,int uid, int orgID){
        db = dbHelper.getWritableDatabase();
        ContentValues empVal = new ContentValues();

        empVal.put("care_count", careCount);
        // receiver picks the contact row by its uid column, while uid and orgID keep the change
        // inside one viewer's cached org; if no row matches, nothing changes.
        db.update("t_student",empVal,"uid="+receiver+ " and org_id=" + orgID + " and my_id=" + uid,null);
    }
}
