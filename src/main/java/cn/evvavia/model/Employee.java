/*
 * Represents one staff member, read from a server JSON object with identity, contact, department
 * and display settings, plus a selection flag that the JSON never sets. The pinyin string unamePy,
 * split on "|", drives both name search in isMatched and the index letter from getCategoryString.
 * The constructor and getCategoryString both replace a missing pinyin with the name repeated three
 * times. Equality compares uid alone, and parcel transfer is delegated to QuickSetParcelableUtil.
 */
package cn.evvavia.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import cn.allrun.android.utils.QuickSetParcelableUtil;
import cn.allrun.model.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人员类
 * 
 */
public class Employee extends BaseModel implements Parcelable {

    private int uid;
    private String uname;
    private String unamePy;
    private String email;
    private int sex;
    private String mobile;
    private String face;
    private int companyId;
    private int dept_id;
    private int CareCount;
    private String dept_name;
    private String userType;
    private boolean isSelected;
    private String strExtraAttr;

    /**
     * Boxed, so it is null on objects not built from JSON; the JSON constructor always sets it.
     */
    private Boolean showPhone;

    public static final Creator<Employee> CREATOR = new Creator<Employee>() {

        @Override
        public Employee[] newArray(int size) {
            return new Employee[size];
        }


        @Override
        public Employee createFromParcel(Parcel source) {
            Employee emp = (Employee) QuickSetParcelableUtil.read(source,
                    Employee.class);
            return emp;
        }
    };

    public Employee() {
        super();
    }

    public Employee(int id) {
        uid = id;
    }

    /**
     * Most keys are required, and org.json throws when one is missing; only care_count and
     * showphone are optional.
     */
    public Employee(JSONObject item) throws JSONException {
        uid = item.getInt("id");
        uname = item.getString("username");
        email = item.getString("email");
        // A sex value that reads as the text "null" becomes -1. Any other value must parse as an
        // int.
        if (item.getString("sex") != null
                && !item.getString("sex").equals("null"))
            sex = item.getInt("sex");
        else
            sex = -1;
        unamePy = item.getString("py");
        // 没有拼音时用姓名填充三段
        if (unamePy == null || unamePy.equals("") || unamePy.equals("||")) {
            // For example, the name "Li" with py "||" gives "Li|Li|Li", which keeps three segments
            // for the search and category code.
            unamePy = uname + "|" + uname + "|" + uname;
        }
        // The key care_count is read only when it is present and non-null; otherwise the field
        // stays 0.
        if (!item.isNull("care_count") && item.has("care_count")) {
            CareCount = item.getInt("care_count");
        }
        mobile = item.getString("mobile");
        face = item.getString("face");
        companyId = item.getInt("company_id");
        dept_id = item.getInt("dept_id");
        dept_name = item.getString("dept_name");
        strExtraAttr = item.getString("extra_attr");
        userType = item.getString("usertype");
        // A missing or null showphone means the phone is shown. A value of 0 hides it, and any
        // other number shows it.
        if (!item.has("showphone") || item.isNull("showphone")) {
            showPhone = true;
        } else {
            showPhone = (item.getInt("showphone") == 0 ? false : true);
        }
    }

    /**
     * 获取雇员类型
     */
    public String getUserType() {
        return userType;
    }

    public void setUserType(String usertype) {
        this.userType = usertype;
    }

    /**
     * 获取姓名拼音，以"|"分隔
     */
    public String getUnamePy() {
        return unamePy;
    }

    public void setUnamePy(String unamePy) {
        this.unamePy = unamePy;
    }

    public String getExtraAttr() {
        return strExtraAttr;
    }

    public void setExtraAttr(String strExtraAttr) {
        this.strExtraAttr = strExtraAttr;
    }

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int compayId) {
        this.companyId = compayId;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public int getId() {
        return uid;
    }

    public void setId(int id) {
        uid = id;
    }

    public String getName() {
        return uname;
    }

    public void setName(String name) {
        uname = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getDeptId() {
        return dept_id;
    }

    public void setDeptId(int deptId) {
        dept_id = deptId;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getDeptName() {
        return dept_name;
    }

    public void setDeptName(String deptName) {
        dept_name = deptName;
    }

    public int getCareCount() {
        return CareCount;
    }

    public void setCareCount(int careCount) {
        CareCount = careCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        QuickSetParcelableUtil.write(out, this);
    }

    /**
     * 按姓名搜索匹配
     *
     * @param argName
     * @return
     */
    public boolean isMatched(String argName) {
        // The "|" is escaped because split takes a regex. The search is a case-sensitive substring
        // test on the first three segments: "Li|Li|Li" matches "i" but not "I". This requires
        // unamePy to already hold at least three segments.
        String[] pinyin = unamePy.split("\\|");
        if (pinyin[0].indexOf(argName) != -1
                || pinyin[1].indexOf(argName) != -1
                || pinyin[2].indexOf(argName) != -1)
            return true;
        else
            return false;
    }

    @SuppressLint("DefaultLocale")
    public String getCategoryString() {
        // Applies the same three-segment fallback as the constructor and stores the result back
        // into unamePy.
        if (unamePy == null || unamePy.equals("") || unamePy.equals("||")) {
            unamePy = uname + "|" + uname + "|" + uname;
        }
        String[] listCategory = unamePy.split("\\|");
        // Returns null when the first segment is empty or is the text "null". Otherwise it returns
        // the upper-cased first character of the second segment, so "Li|Li|Li" gives "L".
        if (listCategory == null || listCategory.length < 1
                || listCategory[0].equals("null")
                || listCategory[0].length() == 0) {
            return null;
        } else {
            return unamePy.split("\\|")[1].substring(0, 1).toUpperCase();
        }
    }

    @Override
    public boolean equals(Object o) {
        // Only uid is compared, so two records of the same person with different details are
        // equal.
        if (o instanceof Employee) {
            Employee e = (Employee) o;
            if (e.uid == this.uid)
                return true;
            else
                return false;
        }
        return false;
    }

    @Override
    public String toString() {
        // String conversion yields only the name, or null if no name was ever set.
        return uname;
    }

    public String getUserface() {
        return face;
    }

    public Boolean getShowPhone() {
        return showPhone;
    }

    public void setShowPhone(Boolean showPhone) {
        this.showPhone = showPhone;
    }

}
