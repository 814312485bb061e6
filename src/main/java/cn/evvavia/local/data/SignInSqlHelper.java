/*
 * Caches sign-in (attendance) records in t_sign_in, keyed by a user code taken from the app
 * session. updateSignInCache clears the session user's rows and inserts a fresh list, and
 * addOneSignIn appends a single record. getSignInList reads the user's records newest first, and
 * isHaveSignIn scans them for a successful sign-in dated today. Each method that touches the table
 * first fetches a writable database.
 */
package cn.evvavia.local.data;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.allrun.model.BaseModel;
import cn.evvavia.App;
import cn.evvavia.model.SignInModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 考勤表数据库帮助类
 *
 */
public class SignInSqlHelper extends BaseSqlHelper {
    private static SignInSqlHelper instance;

    private SignInSqlHelper(Context context) {
        super(context);
    }

    public static synchronized SignInSqlHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SignInSqlHelper(context);
        }
        return instance;
    }

    /**
     * 更新考勤缓存
     */
    public synchronized void updateSignInCache(List<BaseModel> signInDatas) {
        // The delete runs first so the list replaces the session user's records, but it removes
        // only rows with the session user's code, while inserted rows carry each model's own code.
        deleteSignIn();
        addSignIn(signInDatas);
    }

    private synchronized void addSignIn(List<BaseModel> signInDatas) {
        db = dbHelper.getWritableDatabase();
        for (BaseModel sociaxItem : signInDatas) {
            // Elements must be SignInModel instances, or the cast throws partway through with the
            // earlier rows already written.
            SignInModel signInModel = (SignInModel) sociaxItem;
            ContentValues map = new ContentValues();
            map.put("sign_in_status", signInModel.getSignInStatus());
            map.put("sign_in_time", signInModel.getSignInTime());
            map.put("sign_in_usercode", signInModel.getSignInUserCode());
            map.put("sign_in_timestamp", signInModel.getSignInTimestamp());
            db.insert("t_sign_in", null, map);
        }
    }

    public synchronized void addOneSignIn(SignInModel signInModel) {
        db = dbHelper.getWritableDatabase();
        ContentValues map = new ContentValues();
        map.put("sign_in_status", signInModel.getSignInStatus());
        map.put("sign_in_time", signInModel.getSignInTime());
        map.put("sign_in_usercode", signInModel.getSignInUserCode());
        map.put("sign_in_timestamp", signInModel.getSignInTimestamp());
        db.insert("t_sign_in", null, map);
    }

    public synchronized List<BaseModel> getSignInList() {
        List<BaseModel> signInDatas = null;
        String nCurrUserCode =((App)App
                .getAppContext()).getAppSession().getCurrentUser()
                .getUserCode();
        // An empty user code returns null, while a user with no records gets an empty list, so
        // callers have to handle both.
        if (nCurrUserCode.length() == 0)
            return null;
        else
            signInDatas = new ArrayList<BaseModel>();
        db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query("t_sign_in", null,
                "sign_in_usercode=?", new String[] { nCurrUserCode }, null, null, "sign_in_timestamp DESC", null);
        try {
            while (cursor.moveToNext()) {
                SignInModel signInModel = new SignInModel();
                signInModel.setSignInStatus(cursor.getInt(cursor.getColumnIndex("sign_in_status")));
                signInModel.setSignInTime(cursor.getString(cursor.getColumnIndex("sign_in_time")));
                signInModel.setSignInUserCode(cursor.getString(cursor.getColumnIndex("sign_in_usercode")));
                signInModel.setSignInTimestamp(cursor.getInt(cursor.getColumnIndex("sign_in_timestamp")));
                signInDatas.add(signInModel);
            }
        } finally {
            cursor.close();
        }

        return signInDatas;
    }

    public synchronized void deleteSignIn() {
        String userCode = ((App) App
                .getAppContext()).getAppSession().getCurrentUser()
                .getUserCode();
        db = dbHelper.getWritableDatabase();
        // The user code is bound as a SQL argument rather than concatenated into the statement.
        db.execSQL("delete from t_sign_in where sign_in_usercode =?", new Object[] { userCode });
    }


    /**
     * 判断今天是否已签到
     *
     * @return 今天已经签到的为true，反之为false
     * @throws ParseException
     */
    @SuppressLint("SimpleDateFormat")
    public Boolean isHaveSignIn() throws ParseException {
        String nCurrUserCode = ((App)App
                .getAppContext()).getAppSession().getCurrentUser()
                .getUserCode();
        if (nCurrUserCode.length() == 0)
            return false;
        db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query("t_sign_in", null,
                "sign_in_usercode=? and sign_in_status=1", new String[] { nCurrUserCode }, null, null, null);
        if (cursor == null)
            return false;
        try {
            // Today's year, month and day are read once before the loop; each row's sign_in_time
            // is then parsed with this pattern and compared field by field, ignoring the time of
            // day.
            SimpleDateFormat mFormat = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
            Date mDate = null;
            Calendar mCalendar = Calendar.getInstance();
            int mCurrYear = mCalendar.get(Calendar.YEAR);
            int mCurrMonth = mCalendar.get(Calendar.MONTH);
            int mCurrDay = mCalendar.get(Calendar.DAY_OF_MONTH);
            while (cursor.moveToNext()) {
                String signInString = cursor.getString(cursor.getColumnIndex("sign_in_time"));
                // A sign_in_time that does not fit the pattern throws ParseException out of the
                // method, and the finally block still closes the cursor.
                mDate = mFormat.parse(signInString);
                mCalendar = Calendar.getInstance();
                mCalendar.setTime(mDate);
                int nYear = mCalendar.get(Calendar.YEAR);
                int nMonth = mCalendar.get(Calendar.MONTH);
                int nDay = mCalendar.get(Calendar.DAY_OF_MONTH);
                // Returns at the first row dated today; if no row matches, the loop ends and false
                // is returned.
                if (mCurrYear == nYear && mCurrMonth == nMonth && mCurrDay == nDay)
                    return true;
            }
        } finally {
            cursor.close();
        }


        return false;
    }

}
