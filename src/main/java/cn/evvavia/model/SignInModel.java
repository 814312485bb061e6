package cn.evvavia.model;

import cn.allrun.model.BaseModel;
import cn.evvavia.App;
import cn.evvavia.R;

/**
 * One sign-in record of a user, as kept in the t_sign_in table. Status 1 is a successful
 * sign-in; the time is text in "yyyy-MM-dd HH:mm:ss" form and the timestamp is in seconds.
 */
public class SignInModel extends BaseModel {

	private int signInStatus;
	private String signInTime;
	private String signInUserCode;
	private int signInTimestamp;

	public int getSignInStatus() {
		return signInStatus;
	}

	public void setSignInStatus(int signInStatus) {
		this.signInStatus = signInStatus;
	}

	/**
	 * The display text of the status: success for 1, failure for anything else.
	 */
	public String getSignInStatusName() {
		return App.getAppContext().getString(
				signInStatus == 1 ? R.string.sign_in_success : R.string.sign_in_error);
	}

	public String getSignInTime() {
		return signInTime;
	}

	public void setSignInTime(String signInTime) {
		this.signInTime = signInTime;
	}

	public String getSignInUserCode() {
		return signInUserCode;
	}

	public void setSignInUserCode(String signInUserCode) {
		this.signInUserCode = signInUserCode;
	}

	public int getSignInTimestamp() {
		return signInTimestamp;
	}

	public void setSignInTimestamp(int signInTimestamp) {
		this.signInTimestamp = signInTimestamp;
	}
}
