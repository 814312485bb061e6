package cn.evvavia.ui.init;

import cn.evvavia.R;

/**
 * 找回密码 from the login screen ("account" = the typed phone number): the verify-code reset of
 * PasswordResetAct in its own layout.
 */
public class PasswordForgottenAct extends PasswordResetAct {

	@Override
	protected int getContentViewId() {
		return R.layout.password_forgotten;
	}
}
