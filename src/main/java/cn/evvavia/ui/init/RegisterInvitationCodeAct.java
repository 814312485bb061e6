/*
 * Registers a user from an invitation code that must arrive as the "invitationCode" intent extra;
 * otherwise the screen closes at once. The form collects phone, name, nickname, sex and school.
 * The sex value comes from a wheel dialog, and the school arrives by broadcast after
 * SelectProvinceAct is opened. Fetching a verification code validates only the phone and then
 * locks the send button behind a 120-second countdown driven by a Handler. Registering validates
 * the full form and sends the stored invitation code. It then maps the server's errcode to a
 * dialog, and on success broadcasts the phone number before finishing.
 */
package cn.evvavia.ui.init;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.allrun.android.widget.WaitingView;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.java.utils.StringUtil;
import cn.evvavia.App;
import cn.evvavia.R;
import cn.evvavia.api.biz.TrustAppBiz;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.ui.BaseReceiverAct;
import cn.evvavia.ui.SelectProvinceAct;
import cn.evvavia.ui.login.view.ArrayWheelAdapter;
import cn.evvavia.ui.login.view.WheelView;
import cn.evvavia.util.ui.PromptOk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Handler is created as an anonymous inner class, so the lint warning about handler leaks is
 * suppressed; pending countdown messages are removed in onDestroy.
 */
@SuppressLint("HandlerLeak")
public class RegisterInvitationCodeAct extends BaseReceiverAct implements
		OnClickListener {
	private EditText editTextName;// 姓名
	private EditText editTextNickName;// 昵称
	private EditText editTextSex;// 性别
	private EditText editTextRegisterNum;// 验证码
	private EditText editTextCellNum;// 手机号
	private EditText editTextSchool;// 学校
	private Button buttonSendNum;// 发送验证码
	private Button buttonRegister;// 注册

	private WaitingView waitingView;

	private Dialog mDialog;
	private String[] mShowSex = { "女", "男" };// 性别
	/**
	 * Index into mShowSex chosen in the wheel dialog (0 or 1). It stays -1 if the user never opens
	 * the dialog, and that value is what registration sends, since checkForm does not check sex.
	 */
	private int mCurrentSex = -1;

	private String invitationCode;

	private BizDataAsyncTask<String> registerTask;

	/**
	 * Seconds left before the send-code button is usable again; requestVerficationCode sets it and
	 * the handler counts it down.
	 */
	private int countdown;

	/**
	 * Each message shows the current value and then decrements it. Starting from 120, the first
	 * message fires at once and shows "120s", and the 120th arrives after 119 more one-second
	 * delays, shows "1s" and restores the button.
	 */
	private Handler countdownHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			buttonSendNum.setText(countdown + "s");
			countdown--;
			if (countdown == 0) {
				buttonSendNum.setClickable(true);
				buttonSendNum
						.setBackgroundResource(R.drawable.btn_verification_fetcher_selector);
				buttonSendNum.setText(R.string.fetch_verify_code);
			} else {
				sendEmptyMessageDelayed(0, 1000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_invitation_code);
		init();

		// init runs first so the views exist even when a missing code makes the activity finish
		// straight away.
		Intent intent = getIntent();
		if (intent.hasExtra("invitationCode")
				&& intent.getStringExtra("invitationCode") != null
				&& !intent.getStringExtra("invitationCode").equals("")) {
			invitationCode = intent.getStringExtra("invitationCode");
		} else {
			App.Logger.t(this, "获取邀请码失败，请重试！");
			this.finishWithAnim();
		}
	}

	private void init() {
		waitingView = (WaitingView) findViewById(R.id.waiting_view);

		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		editTextCellNum = (EditText) findViewById(R.id.editTextCellNum);
		editTextName = (EditText) findViewById(R.id.editTextName);
		editTextNickName = (EditText) findViewById(R.id.editTextNickName);
		editTextSex = (EditText) findViewById(R.id.editTextSex);
		editTextRegisterNum = (EditText) findViewById(R.id.editTextRegisterNum);
		editTextSchool = (EditText) findViewById(R.id.editTextSchool);
		buttonSendNum = (Button) findViewById(R.id.buttonSendNum);
		buttonRegister = (Button) findViewById(R.id.buttonRegister);

		editTextSex.setOnClickListener(this);
		editTextSchool.setOnClickListener(this);
		buttonSendNum.setOnClickListener(this);
		buttonRegister.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:// 返回
			this.finishWithAnim();
			break;
		case R.id.editTextSex:// 性别
			showSelectAreaDialog(3);
			break;
		case R.id.editTextSchool:// 学校
			Intent intent = new Intent(this, SelectProvinceAct.class);
			startActivity(intent);
			break;
		case R.id.buttonSendNum:// 发送验证码
			requestVerficationCode();
			break;
		case R.id.buttonRegister:// 注册
			register();
			break;
		default:
			break;
		}
	}

	/**
	 * Only type 3 fills the wheel (with mShowSex and its title); the wheel and both buttons come
	 * from one inflated layout, and the result is written back to editTextSex and mCurrentSex.
	 */
	private void showSelectAreaDialog(int type) {
		String[] dataSource = null;
		String titleMsg = "";
		switch (type) {
		case 3:
			dataSource = mShowSex;
			titleMsg = "选择家长性别";
			break;
		default:
			break;
		}

		View view = View.inflate(this, R.layout.register_select, null);
		final WheelView dataView = (WheelView) view
				.findViewById(R.id.selectView);
		Button buttonOk = (Button) view.findViewById(R.id.buttonOk);
		Button buttonCancel = (Button) view.findViewById(R.id.buttonCancel);

		dataView.setVisibleItems(5);
		dataView.setAdapter(new ArrayWheelAdapter<String>(dataSource));
		dataView.setCurrentItem(0);

		buttonOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int dataPosition = dataView.getCurrentItem();
				// Fixed at 2 to match the two entries of mShowSex.
				int dataLength = 2;

				// mCurrentSex is stored before the bounds check, so a position outside the list
				// would still be kept even though the text field is not updated.
				mCurrentSex = dataPosition;
				if (dataPosition < dataLength && dataLength != 0) {
					editTextSex.setText(mShowSex[dataPosition]);
					if (mDialog.isShowing()) {
						mDialog.dismiss();
					}
				}
			}
		});
		buttonCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}
		});

		mDialog = new Dialog(RegisterInvitationCodeAct.this);
		mDialog.setContentView(view);
		mDialog.setTitle(titleMsg);
		mDialog.show();

		// Window attributes are changed after show(). With a 720-pixel-wide display, for example,
		// the dialog becomes 680 pixels wide.
		Window dialogWindow = mDialog.getWindow();
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		p.width = (int) (d.getWidth() - 40); // 宽度设置为屏幕宽度减40
		mDialog.onWindowAttributesChanged(p);
		dialogWindow.setAttributes(p);
	}

	/**
	 * Phone presence and format are checked in every case. With the flag false, school, name and
	 * verification code must also be non-empty, checked in that order, and only the first failure
	 * is reported. The nickname is never checked.
	 */
	private boolean checkForm(boolean onlyCheckForVerificationCode) {
		boolean valid = false;
		String school = editTextSchool.getText().toString().trim();
		String cellNum = editTextCellNum.getText().toString().trim();
		String name = editTextName.getText().toString().trim();
		String registerNum = editTextRegisterNum.getText().toString().trim();
		if (StringUtil.isEmpty(cellNum)) {
			Toast.makeText(RegisterInvitationCodeAct.this, "请填写电话号！",
					Toast.LENGTH_LONG).show();
			editTextCellNum.requestFocus();
		} else if (!StringUtil.verifyPhoneNumber(cellNum)) {
			App.Logger.t(RegisterInvitationCodeAct.this,
					R.string.msg_account_invalid);
			editTextCellNum.requestFocus();
		} else {
			if (!onlyCheckForVerificationCode) {
				if (StringUtil.isEmpty(school)) {
					Toast.makeText(RegisterInvitationCodeAct.this, "请选择学校！",
							Toast.LENGTH_LONG).show();
					return valid;
				}
				if (StringUtil.isEmpty(name)) {
					Toast.makeText(RegisterInvitationCodeAct.this, "姓名不能为空！",
							Toast.LENGTH_LONG).show();
					editTextName.requestFocus();
					return valid;
				}
				if (StringUtil.isEmpty(registerNum)) {
					Toast.makeText(RegisterInvitationCodeAct.this, "请填写验证码！",
							Toast.LENGTH_LONG).show();
					editTextRegisterNum.requestFocus();
					return valid;
				}
			}

			valid = true;
		}

		return valid;
	}

	/**
	 * The countdown starts right after the request is issued, and the task's failure callback
	 * undoes it.
	 */
	private void requestVerficationCode() {
		if (checkForm(true)) {
			// 发送验证码
			doRequestVerficationCode();

			// 禁止按钮重复点击并显示倒计时
			countdown = 60 * 2;
			buttonSendNum.setClickable(false);
			buttonSendNum
					.setBackgroundResource(R.drawable.btn_verification_fetcher_pressed);
			countdownHandler.sendEmptyMessage(0);
		}
	}

	BizDataAsyncTask<String> verifCodeTask = null;

	/**
	 * The phone number is read from the field again, not taken from the value checked in
	 * checkForm; on success nothing changes on screen.
	 */
	private void doRequestVerficationCode() {
		verifCodeTask = new BizDataAsyncTask<String>() {
			@Override
			protected String doExecute() throws ZYException, BizFailure {
				return TrustAppBiz.sendMobileVerify(editTextCellNum.getText()
						.toString().trim());
			}

			@Override
			protected void onExecuteSucceeded(String result) {
			}

			@Override
			protected void onExecuteFailure(BizFailure failure) {
				super.onExecuteFailure(failure);

				// Removing the pending message stops the countdown, so the button is re-enabled
				// here instead of waiting out the 120 seconds.
				countdownHandler.removeMessages(0);
				buttonSendNum.setClickable(true);
				buttonSendNum
						.setBackgroundResource(R.drawable.btn_verification_fetcher_selector);
				buttonSendNum.setText(R.string.fetch_verify_code);
			}
		};
		verifCodeTask.execute();
	}

	private void register() {
		if (checkForm(false)) {
			doRegister();
		}
	}

	/**
	 * The waiting view is shown before the request and hidden in onPostExecute, and it is hidden
	 * again in onExecuteFailure.
	 */
	private void doRegister() {
		registerTask = new BizDataAsyncTask<String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				waitingView.show();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				waitingView.hide();
			}

			@Override
			protected String doExecute() throws ZYException, BizFailure {
				String mobile = editTextCellNum.getText().toString().trim();
				String name = editTextName.getText().toString().trim();
				String penName = editTextNickName.getText().toString().trim();
				// Only a lowercase leading "t" triggers this, and the whole code is then
				// uppercased, so "tab12" becomes "TAB12". The field itself is overwritten, so
				// later attempts send the uppercased code.
				if (invitationCode.startsWith("t")) {
					invitationCode = invitationCode.toUpperCase();
				}
				int sex =  mCurrentSex;
				String verify = editTextRegisterNum.getText().toString().trim();

				return TrustAppBiz.registerByInvite(mobile, sex, verify,
						invitationCode, name, penName);
			}

			@Override
			protected void onExecuteSucceeded(String result) {
				// A null result shows nothing. A reply without errcode, or with a code not listed
				// below, leaves msg empty and falls to the generic "request failed" message. A
				// JSON parse error is only printed.
				if (result != null) {
					try {
						JSONObject jo = new JSONObject(result);
						if (jo.has("errcode")) {
							String errcode = jo.getString("errcode");

							String msg = "";

							// Codes 01 through 05 all yield the same success text. Every failure
							// text starts with "注册失败", which the prefix test below relies on to
							// choose the dialog.
							if (errcode.equals("01")) {
								msg = "注册成功，登录密码为“888888”，可直接登录。";
							}
							if (errcode.equals("02")) {
								msg = "注册成功，登录密码为“888888”，可直接登录。";
							}
							if (errcode.equals("03")) {
								msg = "注册成功，登录密码为“888888”，可直接登录。";
							}
							if (errcode.equals("04")) {
								msg = "注册成功，登录密码为“888888”，可直接登录。";
							}
							if (errcode.equals("05")) {
								msg = "注册成功，登录密码为“888888”，可直接登录。";
							}
							if (errcode.equals("13")) {
								msg = "注册失败，手机号已经被使用。";
							}
							if (errcode.equals("15")) {
								msg = "注册失败，手机号已经被使用。";
							}
							if (errcode.equals("17")) {
								msg = "注册失败，班级名称被使用。";
							}
							if (errcode.equals("19")) {
								msg = "注册失败，笔名已被使用。";
							}
							if (errcode.equals("30")) {
								msg = "注册失败，没有获取到教师ID。";
							}
							if (errcode.equals("100")) {
								msg = "注册失败，该手机号已被注册。";
							}
							if (errcode.equals("101")) {
								msg = "注册失败，验证码有误。";
							}
							if (errcode.equals("102")) {
								msg = "注册失败，不存在班级。";
							}
							if (errcode.equals("103")) {
								msg = "注册失败，教师邀请码不正确。";
							}
							if (errcode.equals("104")) {
								msg = "注册失败。";
							}

							if (msg.startsWith("注册成功")) {
								new PromptOk(RegisterInvitationCodeAct.this) {

									@Override
									protected void onOk() {
										// The broadcast carries the trimmed phone number under
										// "phoneNumber"; the activity finishes only after the user
										// confirms the dialog.
										Intent intent = new Intent(
												"evvavia.action.register.ok.set.phonenumber");
										intent.putExtra(
												"phoneNumber",
												editTextCellNum.getText()
														.toString().trim());
										sendBroadcast(intent);

										finishWithAnim();
									}
								}.show("提示", msg, "确定");
							} else if (msg.startsWith("注册失败")) {
								// A failure only shows the message; the form stays filled in so
								// the user can correct it and retry.
								new PromptOk(RegisterInvitationCodeAct.this) {

								}.show("提示", msg, "确定");
							} else {
								App.Logger.t(RegisterInvitationCodeAct.this,
										"请求服务器失败，请重试");
							}
						} else {
							App.Logger.t(RegisterInvitationCodeAct.this,
									"请求服务器失败，请重试");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			protected void onExecuteFailure(BizFailure failure) {
				super.onExecuteFailure(failure);
				waitingView.hide();
				Toast.makeText(RegisterInvitationCodeAct.this, "注册失败。",
						Toast.LENGTH_LONG).show();
			}
		};
		registerTask.execute();
	}

	/**
	 * Pending countdown messages are cleared and both tasks are cancelled, so later callbacks do
	 * not touch the views of a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (countdownHandler != null) {
			countdownHandler.removeMessages(0);
		}

		if (verifCodeTask != null) {
			verifCodeTask.cancel(true);
		}
		if (registerTask != null) {
			registerTask.cancel(true);
		}
	}

	@Override
	protected void onFeedback(Intent intent) {
		super.onFeedback(intent);
		// Only the area-selection action is handled here, and a missing "areaName" extra leaves
		// the school field unchanged.
		if(intent.getAction().equals("evvavia.action.select.area.ok")) {
			String areaname = intent.getStringExtra("areaName");
			if(areaname!=null) {
				editTextSchool.setText(areaname);
			}
		}
	}
}
