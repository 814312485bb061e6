/*
 * Records, for each user code, a calendar month in t_sign_in_curr_month, so callers can tell
 * whether the stored month is the current one. isCurrMonth turns the stored month into a status
 * code, addOneSignInCurrMonth inserts a row and updateSignInCurrMonth rewrites the month on that
 * code's rows. All three read the user code from the app session and return early when it is
 * empty.
 */
package cn.evvavia.local.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.evvavia.App;
import cn.evvavia.model.SignInCurrMonthModel;

import java.util.Calendar;

/**
 * 考勤表数据库帮助类
 * 
 */
public class SignInCurrMonthSqlHelper extends BaseSqlHelper {
	private static SignInCurrMonthSqlHelper instance;

	private SignInCurrMonthSqlHelper(Context context) {
		super(context);
	}

	public static synchronized SignInCurrMonthSqlHelper getInstance(
			Context context) {
		if (instance == null) {
			instance = new SignInCurrMonthSqlHelper(context);
		}
		return instance;
	}

	/**
	 * 添加当月记录到本地缓存
	 */
	public synchronized void addOneSignInCurrMonth() {
		String nCurrUserCode = ((App) App
				.getAppContext()).getAppSession().getCurrentUser()
				.getUserCode();
		if (nCurrUserCode.length() == 0)
			return;
		// Calendar.MONTH is zero-based, so January is stored as 0 and December as 11.
		int nCurrMonth = Calendar.getInstance().get(Calendar.MONTH);
		ContentValues map = new ContentValues();
		map.put("curr_month", nCurrMonth);
		map.put("sign_in_usercode", nCurrUserCode);
		db.insert("t_sign_in_curr_month", null, map);
	}

	/**
	 * 更新缓存中当月记录
	 */
	public synchronized void updateSignInCurrMonth() {
		String nCurrUserCode =((App)App
				.getAppContext()).getAppSession().getCurrentUser()
				.getUserCode();
		if (nCurrUserCode.length() == 0)
			return;
		int nCurrMonth = Calendar.getInstance().get(Calendar.MONTH);
		db = dbHelper.getWritableDatabase();
		ContentValues map = new ContentValues();
		map.put("curr_month", nCurrMonth);
		// Every row with this user code gets the new month; a code with no row is not changed, so
		// the row has to come from addOneSignInCurrMonth first.
		db.update("t_sign_in_curr_month", map,
				"sign_in_usercode=?", new String[] { nCurrUserCode });
	}

	/**
	 * 判断是否是当月
	 * @return -1 无用户编码，0 无记录，1 非当月，2 当月
	 */
	public int isCurrMonth() {
		int nResult = 0;
		String nCurrUserCode = ((App)App
				.getAppContext()).getAppSession().getCurrentUser()
				.getUserCode();
		if (nCurrUserCode.length() == 0)
			return -1;
		db = dbHelper.getWritableDatabase();
		SignInCurrMonthModel signInMonthModel = null;
		Cursor cursor = db.query("t_sign_in_curr_month", null,
				"sign_in_usercode=?", new String[] { nCurrUserCode }, null, null, null);
		if (cursor == null){
			return 0;
		}
		try {
			// Only the first matching row is read when several exist.
			if (cursor.moveToFirst()) {
				signInMonthModel = new SignInCurrMonthModel();
				signInMonthModel.setCurrMonth(cursor.getInt(cursor
						.getColumnIndex("curr_month")));
				signInMonthModel.setSignInUserCode(cursor.getString(cursor
						.getColumnIndex("sign_in_usercode")));
			}
		} finally
		{
			cursor.close();
		}
		if (signInMonthModel == null){
			nResult = 0;
		}
		else{
			int nCurrMonth = Calendar.getInstance().get(Calendar.MONTH);
			// For example, a stored 4 with a current month of 5 gives 1, and a stored 5 with a
			// current month of 5 gives 2.
			if (signInMonthModel.getCurrMonth() != nCurrMonth)
				nResult = 1;
			else
				nResult = 2;
		}
		return nResult;
	}
}
