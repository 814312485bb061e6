/*
 * Resets a password with an SMS code. checkAccount validates the phone number before either
 * request. Fetching a code locks the fetch button for a 120-second countdown that countdownHandler
 * drives. Confirming runs checkForm and then a task that checks the code and sets the MD5 of the
 * new password. resetFetchButton undoes the countdown and the button lock, and onDestroy also
 * cancels both tasks; a subclass can change the layout through getContentViewId if it keeps the
 * same view ids.
 */
package cn.evvavia.ui.init;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.allrun.android.utils.SoftInputUtil;
import cn.allrun.android.widget.WaitingView;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.java.utils.StringUtil;
import cn.evvavia.App;
import cn.evvavia.AppConfig;
import cn.evvavia.R;
import cn.evvavia.api.biz.TrustAppBiz;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.ui.BaseReceiverAct;
import cn.evvavia.ui.ExtraConfig.BaseReceiverAction;

/**
 * 设置密码: a verify code is sent by SMS to the phone number (the "account" extra, prefilled);
 * with the right code the new password is set (TrustAppBiz) and ACTION_RESET_PASSWORD_OK goes out
 * with the account.
 */
@SuppressLint("HandlerLeak")
public class PasswordResetAct extends BaseReceiverAct implements View.OnClickListener {

	/**
	 * Inclusive bounds on the trimmed password: 6 and 16 characters pass, 5 and 17 fail.
	 */
	public static final int MIN_PASSWORD_LENGTH = 6;
	public static final int MAX_PASSWORD_LENGTH = 16;

	private static final int RESULT_RESET = 0;
	private static final int RESULT_BAD_VERIFY_CODE = 1;
	private static final int RESULT_FAILED = 2;

	private EditText edtAccount;
	private EditText edtVerifyCode;
	private EditText edtPassword;
	private EditText edtPasswordConfirm;
	private Button btnFetchVerifyCode;
	/**
	 * Seconds left before the fetch button works again; fetchVerifyCode sets it to 120 and
	 * countdownHandler counts it down.
	 */
	private int countdown;

	private BizDataAsyncTask<String> verifyCodeTask;
	private BizDataAsyncTask<Integer> resetTask;

	/**
	 * Each message shows the current count, lowers it and schedules the next one a second later,
	 * so 120 shows 120s down to 1s and the button comes back about 120 seconds after the tap.
	 * Every message uses what 0, which is what removeMessages(0) clears.
	 */
	private Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			btnFetchVerifyCode.setText(countdown + "s");
			countdown--;
			if (countdown == 0) {
				resetFetchButton();
			} else {
				sendEmptyMessageDelayed(0, 1000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getContentViewId());

		waitingView = (WaitingView) findViewById(R.id.waiting_view);
		edtAccount = (EditText) findViewById(R.id.edt_account);
		edtVerifyCode = (EditText) findViewById(R.id.edt_verify_code);
		edtPassword = (EditText) findViewById(R.id.edt_password);
		edtPasswordConfirm = (EditText) findViewById(R.id.edt_password_confirm);
		btnFetchVerifyCode = (Button) findViewById(R.id.btn_fecth_verify_code);
		btnFetchVerifyCode.setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_confirm).setOnClickListener(this);

		// The extra only prefills the field; the user may still edit the number, and every request
		// reads the field again.
		String account = getIntent().getStringExtra("account");
		if (account != null) {
			edtAccount.setText(account);
		}
	}

	protected int getContentViewId() {
		return R.layout.password_reset;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishWithAnim();
			break;
		case R.id.btn_fecth_verify_code:
			if (checkAccount()) {
				fetchVerifyCode();
			}
			break;
		case R.id.btn_confirm:
			if (checkAccount() && checkForm()) {
				SoftInputUtil.hideSoftKeyboard(edtPassword);
				resetPassword();
			}
			break;
		}
	}

	private boolean checkAccount() {
		String account = edtAccount.getText().toString().trim();
		if (StringUtil.isEmpty(account)) {
			App.Logger.t(this, R.string.msg_account_empty);
			edtAccount.requestFocus();
			return false;
		}
		if (!StringUtil.verifyPhoneNumber(account)) {
			App.Logger.t(this, R.string.msg_account_invalid);
			edtAccount.requestFocus();
			return false;
		}
		return true;
	}

	private boolean checkForm() {
		String password = edtPassword.getText().toString().trim();
		// The checks follow field order and stop at the first failure, giving one message and
		// focusing that field.
		if (StringUtil.isEmpty(edtVerifyCode.getText().toString().trim())) {
			App.Logger.t(this, R.string.msg_verification_code_empty);
			edtVerifyCode.requestFocus();
		} else if (StringUtil.isEmpty(password)) {
			App.Logger.t(this, R.string.msg_password_empty);
			edtPassword.requestFocus();
		} else if (password.length() < MIN_PASSWORD_LENGTH || password.length() > MAX_PASSWORD_LENGTH) {
			App.Logger.t(this, R.string.msg_pwd_out_range);
			edtPassword.requestFocus();
		} else if (!password.equals(edtPasswordConfirm.getText().toString().trim())) {
			App.Logger.t(this, R.string.msg_password_not_same);
			edtPasswordConfirm.requestFocus();
		} else {
			return true;
		}
		return false;
	}

	private void fetchVerifyCode() {
		final String account = edtAccount.getText().toString().trim();
		countdown = 120;
		// The button is locked before the request starts so a second tap can't send another code
		// during the countdown; the countdown runs even before the server answers.
		btnFetchVerifyCode.setClickable(false);
		btnFetchVerifyCode.setBackgroundResource(R.drawable.btn_verification_fetcher_pressed);
		countdownHandler.sendEmptyMessage(0);

		verifyCodeTask = new BizDataAsyncTask<String>() {
			@Override
			protected String doExecute() throws ZYException, BizFailure {
				return TrustAppBiz.sendVerifyForPwd(account);
			}

			@Override
			protected void onExecuteSucceeded(String result) {
				edtVerifyCode.requestFocus();
			}

			@Override
			protected void onExecuteFailure(BizFailure failure) {
				// On a business failure or an exception the base class handles the error first,
				// and then the button is unlocked at once without waiting for the countdown.
				super.onExecuteFailure(failure);
				resetFetchButton();
			}

			@Override
			protected void onExecuteException(ZYException exception) {
				super.onExecuteException(exception);
				resetFetchButton();
			}
		};
		verifyCodeTask.execute();
	}

	private void resetFetchButton() {
		// Dropping the pending tick stops the handler from writing the countdown over the restored
		// text.
		countdownHandler.removeMessages(0);
		btnFetchVerifyCode.setClickable(true);
		btnFetchVerifyCode.setBackgroundResource(R.drawable.btn_verification_fetcher_selector);
		btnFetchVerifyCode.setText(R.string.fetch_verify_code);
	}

	/**
	 * The code is checked first; only a right code lets the new password (its MD5) be set.
	 */
	private void resetPassword() {
		final String account = edtAccount.getText().toString().trim();
		final String verifyCode = edtVerifyCode.getText().toString().trim();
		// The digest is taken here on the calling thread, so only the MD5 string is handed to the
		// task.
		final String md5Password = StringUtil.toMD5String(edtPassword.getText().toString().trim());
		resetTask = new BizDataAsyncTask<Integer>(waitingView) {
			@Override
			protected Integer doExecute() throws ZYException, BizFailure {
				// A wrong code returns before updatePassword is called, so the password stays as
				// it was.
				if (!TrustAppBiz.checkVerifyForPwd(account, verifyCode)) {
					return RESULT_BAD_VERIFY_CODE;
				}
				return TrustAppBiz.updatePassword(account, md5Password) ? RESULT_RESET : RESULT_FAILED;
			}

			@Override
			protected void onExecuteSucceeded(Integer result) {
				if (result == RESULT_RESET) {
					// The stored password of this account follows the change.
					if (account.equals(AppConfig.getPhoneNumber())) {
						AppConfig.savePassword(md5Password);
					}
					App.Logger.t(PasswordResetAct.this, R.string.reset_password_success);
					Intent intent = new Intent(BaseReceiverAction.ACTION_RESET_PASSWORD_OK);
					intent.putExtra("account", account);
					sendBroadcast(intent);
					finish();
				} else if (result == RESULT_BAD_VERIFY_CODE) {
					App.Logger.t(PasswordResetAct.this, R.string.msg_verification_code_invalid);
					edtVerifyCode.requestFocus();
				} else {
					App.Logger.t(PasswordResetAct.this, R.string.opreation_failure);
				}
			}
		};
		resetTask.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this, a pending tick would still run after the screen is gone and touch its
		// button.
		countdownHandler.removeMessages(0);
		if (verifyCodeTask != null) {
			verifyCodeTask.cancel(true);
		}
		if (resetTask != null) {
			resetTask.cancel(true);
		}
	}
}
