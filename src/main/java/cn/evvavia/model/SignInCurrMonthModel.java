package cn.evvavia.model;

import cn.allrun.model.BaseModel;

/**
 * The month (Calendar.MONTH, 0 based) a user's sign-in records were last kept for, as stored in
 * the t_sign_in_curr_month table.
 */
public class SignInCurrMonthModel extends BaseModel {

	private int currMonth;
	private String signInUserCode;

	public int getCurrMonth() {
		return currMonth;
	}

	public void setCurrMonth(int currMonth) {
		this.currMonth = currMonth;
	}

	public String getSignInUserCode() {
		return signInUserCode;
	}

	public void setSignInUserCode(String signInUserCode) {
		this.signInUserCode = signInUserCode;
	}
}
