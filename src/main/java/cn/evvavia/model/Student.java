/*
 * Holds one person's record, built empty, from a uid, or from a JSON object whose keys fill the
 * matching fields, and passed between Android components as a Parcelable. Both directions of
 * parceling go through QuickSetParcelableUtil, with CREATOR reading what writeToParcel wrote. The
 * pipe-separated unamePy string drives both isMatched searching and getCategoryString grouping.
 * When it is null, empty or "||", both fall back to the name repeated three times. Equality
 * depends on uid alone.
 */
package cn.evvavia.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import cn.allrun.android.utils.QuickSetParcelableUtil;
import cn.allrun.model.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class Student extends BaseModel implements Parcelable {

    private int uid;
    private String uname;
    private String unamePy;
    private int sex;
    private String email;
    private String mobile;
    private int dept_id;
    private String dept_name;
    /**
     * Kept only in memory by this class: neither constructor nor the JSON keys set it, so it
     * starts false until setSelected is called.
     */
    private boolean isSelected;
    private String face;
    private int companyId;

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    private String userType;
    private String strExtraAttr;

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

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    /**
     * Rebuilds a Student with QuickSetParcelableUtil.read on the class, the same utility
     * writeToParcel uses with no extra arguments, so the two stay paired.
     */
    public static final Parcelable.Creator<Student> CREATOR = new Creator<Student>() {

        @Override
        public Student[] newArray(int size) {
            return new Student[size];
        }

        @Override
        public Student createFromParcel(Parcel source) {
            Student emp = (Student) QuickSetParcelableUtil.read(source, Student.class);
            return emp;
        }
    };

    public void setFace(String face) {
        this.face = face;
    }

    public Student() {

    }

    public Student(int uid) {
        this.uid = uid;
    }

    /**
     * Every key is optional except "sex": org.json's getString throws JSONException when a key is
     * absent, so a missing "sex" aborts construction.
     */
    public Student(JSONObject jsonData) throws JSONException {

        if (jsonData.has("studid"))
            this.uid = jsonData.getInt("studid");
        if (jsonData.has("username"))
            this.uname = jsonData.getString("username");
        if (jsonData.has("email"))
            this.email = jsonData.getString("email");
        // org.json turns a JSON null into the text "null", so that case stores -1 instead of
        // calling getInt, which would throw.
        if (jsonData.getString("sex") != null
                && !jsonData.getString("sex").equals("null"))
            this.sex = jsonData.getInt("sex");
        else
            this.sex = -1;
        // Runs after "username" is read because the fallback copies uname; for uname "Li" and py
        // "||" the stored value becomes "Li|Li|Li".
        if (jsonData.has("py")) {
            this.unamePy = jsonData.getString("py");
            if (unamePy == null || unamePy.equals("") || unamePy.equals("||")) {
                unamePy = this.uname + "|" + this.uname + "|" + this.uname;
            }
        }
        if (jsonData.has("mobile"))
            this.mobile = jsonData.getString("mobile");
        if (jsonData.has("face"))
            this.face = jsonData.getString("face");
        if (jsonData.has("company_id"))
            this.companyId = jsonData.getInt("company_id");
        if (jsonData.has("dept_id"))
            this.dept_id = jsonData.getInt("dept_id");
        if (jsonData.has("dept_name"))
            this.dept_name = jsonData.getString("dept_name");
        if (jsonData.has("extra_attr")){
            strExtraAttr = jsonData.getString("extra_attr");
        }
        if (jsonData.has("usertype")){
            userType = jsonData.getString("usertype");
        }
    }

    public int getId() {
        return uid;
    }

    public void setId(int uid) {
        this.uid = uid;
    }

    public String getName() {
        return uname;
    }

    public void setName(String uname) {
        this.uname = uname;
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

    public void setDeptId(int dept_id) {
        this.dept_id = dept_id;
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
        this.dept_name = deptName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        QuickSetParcelableUtil.write(dest, this);
    }

    /**
     * Splits unamePy on "|", using the uname fallback when it is empty. key matches when it is a
     * case-sensitive substring of any of the parts.
     */
    public boolean isMatched(String key) {
        // Applies the same fallback as getCategoryString but only to a local copy, so unamePy
        // itself stays unchanged.
        String py = this.unamePy;
        if (py == null || py.equals("") || py.equals("||")) {
            py = this.uname + "|" + this.uname + "|" + this.uname;
        }
        // String.split drops trailing empty parts, so "Li||" yields just one part, "Li".
        String[] pys = py.split("\\|");
        for (String part : pys) {
            // An empty key matches every part because indexOf("") is 0; a null key throws
            // NullPointerException.
            if (part.indexOf(key) != -1) {
                return true;
            }
        }
        return false;
    }

    @SuppressLint("DefaultLocale")
    public String getCategoryString() {
        // Unlike isMatched, this writes the fallback back into unamePy, so a later getUnamePy
        // returns the repeated name.
        if (unamePy == null || unamePy.equals("") || unamePy.equals("||")) {
            unamePy = this.uname + "|" + this.uname + "|" + this.uname;
        }
        String[] listCategory = unamePy.split("\\|");
        // A first part of "null" comes from the fallback when uname is null, giving
        // "null|null|null", so no category is returned.
        if (listCategory == null || listCategory.length < 1
                || listCategory[0].equals("null")) {
            return null;
        }
        // Takes the first letter of the second part, upper-cased in the default locale:
        // "Li|wang|w" gives "W". This needs at least two parts and a non-empty second part, or
        // indexing throws.
        return unamePy.split("\\|")[1].substring(0, 1).toUpperCase();
    }

    @Override
    public boolean equals(Object paramObject) {
        // Any Student with the same uid counts as equal, whatever its name or other fields.
        if ((paramObject instanceof Student)) {
            Student e = (Student) paramObject;
            return e.uid == this.uid;
        }
        return false;
    }

    @Override
    public String toString() {
        return uname;
    }

    public String getUserface() {
        return face;
    }

}
