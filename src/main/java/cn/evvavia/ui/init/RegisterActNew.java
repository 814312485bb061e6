/*
 * Drives the registration screen, where a user picks a school, enters class, name and phone
 * number, asks for an SMS verification code and then submits the form. The school is chosen in
 * SelectProvinceAct, and the chosen name comes back as a broadcast handled in onFeedback. Asking
 * for a code starts a 120-second countdown on the send button, driven by a self-reposting Handler.
 * Both network calls run as BizDataAsyncTask instances. The registration reply is JSON whose
 * errcode is mapped to a prompt, and on success the phone number is broadcast and the screen
 * closes. onDestroy stops the countdown and cancels both tasks.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.allrun.android.utils.ActivityUtil;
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
import cn.evvavia.ui.SelectProvinceAct;
import cn.evvavia.ui.login.view.ArrayWheelAdapter;
import cn.evvavia.ui.login.view.WheelView;
import cn.evvavia.util.ui.PromptOk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:注册页面
 * 
 */
@SuppressLint("HandlerLeak")
public class RegisterActNew extends BaseReceiverAct implements View.OnClickListener {

	private EditText editTextSchool;
	private EditText editTextClass;
	private EditText editTextName;
	private EditText editTextCellNum, editTextRegisterNum;
	private Button buttonSendNum, buttonRegister;
	/**
	 * Seconds left before the send-code button is usable again; requestVerficationCode sets it to
	 * 120 and each handler message lowers it by one.
	 */
	private int countdown;
	private WaitingView waitingView;
	private String[] mShowSex = new String[] { "女", "男" };
	private String[] mShowGrade = new String[] { "一年级", "二年级", "三年级", "四年级",
			"五年级", "六年级" };
	/**
	 * A value of -1 means nothing has been picked; the grade is stored 1-based (wheel index plus
	 * one), while the sex is stored as the raw wheel index.
	 */
	private int mCurrentGrade = -1;
	private int mCurrentSex = -1;
	/**
	 * Records which picker the open dialog serves, because the shared OK listener reads it later
	 * to decide what to update.
	 */
	private int mCurrentType;
	private Dialog mDialog;
	private EditText editTextGrade;
	/**
	 * Each message shows the count, lowers it, then either restores the button at zero or reposts
	 * itself one second later. From 120 the label runs "120s", "119s" … "1s", and the button is
	 * re-enabled right after the "1s" tick.
	 */
	private Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			buttonSendNum.setText(new StringBuilder(String.valueOf(countdown))
					.append("s").toString());
			countdown--;
			if (countdown == 0) {
				buttonSendNum.setClickable(true);
				buttonSendNum
						.setBackgroundResource(R.drawable.btn_verification_fetcher_selector);
				buttonSendNum.setText(R.string.fetch_verify_code);
			} else {
				// Only message what 0 is ever posted, which is what lets onExecuteFailure and
				// onDestroy stop the loop with removeMessages(0).
				sendEmptyMessageDelayed(0, 1000);
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_new);
		init();
	}

	private void init() {
		waitingView = (WaitingView) findViewById(R.id.waiting_view);
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		editTextSchool = (EditText) findViewById(R.id.editTextSchool);
		editTextClass = (EditText) findViewById(R.id.editTextClass);
		editTextName = (EditText) findViewById(R.id.editTextTeacherName);
		editTextCellNum = (EditText) findViewById(R.id.editTextCellNum);
		editTextRegisterNum = (EditText) findViewById(R.id.editTextRegisterNum);
		buttonSendNum = (Button) findViewById(R.id.buttonSendNum);
		buttonRegister = (Button) findViewById(R.id.buttonRegister);
		// The school field is clicked rather than typed into, so it gets a click listener like the
		// buttons.
		editTextSchool.setOnClickListener(this);
		buttonSendNum.setOnClickListener(this);
		buttonRegister.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishWithAnim();
			break;
		case R.id.editTextSchool:
			Intent selectSchool = new Intent(this, SelectProvinceAct.class);
			// The flag value 1 is passed to SelectProvinceAct as it stands; the choice is not
			// returned as an activity result but arrives later in onFeedback.
			selectSchool.setFlags(1);
			ActivityUtil.startActivity(this, selectSchool);
			break;
			
		case R.id.editTextClass:
			String school = editTextSchool.getText().toString();
			// Focus moves only when a school is already filled in; otherwise the user is asked to
			// pick one first.
			if (StringUtil.isEmpty(school)) {
				Toast.makeText(this, "请选择学校！", Toast.LENGTH_LONG).show();
			} else {
				editTextSchool.requestFocus();
			}
			break;
			
		case R.id.editTextSex:
			showSelectAreaDialog(3);
			break;

		case R.id.buttonSendNum:
			requestVerficationCode();
			break;

		case R.id.buttonRegister:
			register();
			break;
		case R.id.editTextGrade:
			showSelectAreaDialog(5);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 弹出滚轮选择对话框（3、4：性别；5：年级）
	 * @param type
	 */
	private void showSelectAreaDialog(int type) {
		String[] dataSource = null;
		String noticeMsg = "";
		String titleMsg = "";
		mCurrentType = type;
		switch (type) {
		case 3:
			dataSource = mShowSex;
			noticeMsg = "";
			titleMsg = "选择性别";
			break;
		case 4:
			dataSource = mShowSex;
			noticeMsg = "";
			titleMsg = "选择性别";
			break;
		case 5:
			dataSource = mShowGrade;
			noticeMsg = "";
			titleMsg = "选择年级";
			break;
		default:
			break;
		}
		// An unknown type leaves dataSource null, so a toast with empty text is shown and no
		// dialog opens.
		if (dataSource == null || dataSource.length == 0) {
			Toast.makeText(this, noticeMsg, Toast.LENGTH_LONG).show();
			return;
		}
		View view = View.inflate(this, R.layout.register_select, null);
		final WheelView dataView = (WheelView) view
				.findViewById(R.id.selectView);
		Button buttonOk = (Button) view.findViewById(R.id.buttonOk);
		Button buttonCancel = (Button) view.findViewById(R.id.buttonCancel);
		dataView.setVisibleItems(5);
		dataView.setAdapter(new ArrayWheelAdapter<String>(dataSource));
		dataView.setCurrentItem(0);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int dataPosition = dataView.getCurrentItem();
				// dataLength mirrors the size of the list for the active picker and stays 0 for
				// unknown types.
				int dataLength = 0;
				switch (mCurrentType) {
				case 3:
					dataLength = 2;
					mCurrentSex = dataPosition;
					break;
				case 4:
					dataLength = 2;
					mCurrentSex = dataPosition;
					break;
				case 5:
					dataLength = 6;
					// For example, wheel index 2 gives grade 3 and, below, the text "三年级".
					mCurrentGrade = dataPosition+1;
					break;
				default:
					break;
				}
				// A position past the list, or an unknown type, returns early and leaves the
				// dialog open.
				if(dataPosition >= dataLength || dataLength == 0){
					return;
				}
				switch (mCurrentType) {
				case 5:
					editTextGrade.setText(mShowGrade[dataPosition]);
					break;
				default:
					break;
				}
				if (mDialog.isShowing() == true) {
					mDialog.dismiss();
				}
			}
		});
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDialog.isShowing() == true) {
					mDialog.dismiss();
				}
			}
		});
		// The listeners above read mDialog only when clicked, so creating it after them is fine.
		mDialog = new Dialog(this);
		mDialog.setContentView(view);
		mDialog.setTitle(titleMsg);
		mDialog.show();
		Window dialogWindow = mDialog.getWindow();
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		// The dialog width is the display width minus 40 pixels, e.g. 1080 gives 1040.
		p.width = (int) (display.getWidth() - 40); // 宽度
		mDialog.onWindowAttributesChanged(p);
		dialogWindow.setAttributes(p);
	}

	/**
	 * Checks trimmed field text in order and stops at the first failure, showing a message and
	 * focusing that field. With true, only the phone number is checked (present and valid); with
	 * false, school, class and name come first, then phone, then the verification code.
	 */
	private boolean checkForm(boolean onlyCheckForVerificationCode) {
		boolean result = false;
		final String school = editTextSchool.getText().toString().trim();
		String classInfo = editTextClass.getText().toString().trim();
		String name = editTextName.getText().toString().trim();
		String cellNum = editTextCellNum.getText().toString().trim();
		String registerNum = editTextRegisterNum.getText().toString().trim();
		if (!onlyCheckForVerificationCode) {
			if (StringUtil.isEmpty(school)) {
				Toast.makeText(this, "请选择学校！", Toast.LENGTH_LONG).show();
				return result;
			} else if (StringUtil.isEmpty(classInfo)) {
				Toast.makeText(this, "请输入班级！", Toast.LENGTH_LONG).show();
				editTextClass.requestFocus();
				return result;
			} else if (StringUtil.isEmpty(name)) {
				Toast.makeText(this, "姓名不能为空！", Toast.LENGTH_LONG).show();
				editTextName.requestFocus();
				return result;
			}
		}

		if (StringUtil.isEmpty(cellNum)) {
			Toast.makeText(this, "请填写电话号！", Toast.LENGTH_LONG).show();
			editTextCellNum.requestFocus();
		} else if (!StringUtil.verifyPhoneNumber(cellNum)) {
			// An invalid number is reported through App.Logger.t with a string resource instead of
			// a Toast.
			App.Logger.t(this, R.string.msg_account_invalid);
			editTextCellNum.requestFocus();
		} else if (!onlyCheckForVerificationCode
				&& (StringUtil.isEmpty(registerNum))) {
			Toast.makeText(this, "请填写验证码！", Toast.LENGTH_LONG).show();
			editTextRegisterNum.requestFocus();
		} else {
			result = true;
		}

		return result;
	}

	/**
	 * 请求验证码
	 */
	private void requestVerficationCode() {
		if (checkForm(true)) {
			// The countdown starts as soon as the request is launched, not when it succeeds;
			// onExecuteFailure undoes it.
			doRequestVerficationCode();
			countdown = 120;
			buttonSendNum.setClickable(false);
			buttonSendNum
					.setBackgroundResource(R.drawable.btn_verification_fetcher_pressed);
			countdownHandler.sendEmptyMessage(0);
		}
	}

	BizDataAsyncTask<String> verifCodeTask = null;

	private void doRequestVerficationCode() {
		verifCodeTask = new BizDataAsyncTask<String>() {
			@Override
			protected String doExecute() throws ZYException, BizFailure {
				return TrustAppBiz.sendMobileVerify(editTextCellNum.getText()
						.toString().trim());
			}

			@Override
			protected void onExecuteSucceeded(String result) {
				// Whatever string the request returns is written straight into the
				// verification-code field.
				editTextRegisterNum.setText(result);
			}

			@Override
			protected void onExecuteFailure(BizFailure failure) {
				super.onExecuteFailure(failure);
				// Stops the pending tick and restores the button so the user can ask again at
				// once.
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
	
	private BizDataAsyncTask<String> registerTask;
	
	private void doRegister() {
		registerTask = new BizDataAsyncTask<String>() {
			@Override
			protected String doExecute() throws ZYException, BizFailure {
				// The school id comes from AppConfig, not from the school text field, which only
				// shows the name.
				String school_id = String.valueOf(AppConfig.getSch_id());
				String class_name = editTextClass.getText().toString().trim();
				String teacherName = editTextName.getText().toString().trim();
				String mobile = editTextCellNum.getText().toString().trim();
				String verify = editTextRegisterNum.getText().toString().trim();
				// Grade and sex are sent as fixed values here, not from mCurrentGrade or
				// mCurrentSex.
				int grade = 1;
				int sex = 0;
				return TrustAppBiz.register(school_id,class_name,mobile,sex,verify,teacherName,"",grade);
			}

			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The waiting view covers the screen from start until onPostExecute hides it.
				waitingView.show();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				waitingView.hide();
			}
			
			@Override
			protected void onExecuteSucceeded(String result) {
				// A null result does nothing and a JSON parse error is only printed. Codes 01 to
				// 05 give the success text and the listed codes give failure texts. Any other
				// code, or a reply without errcode, ends in the generic retry message.
				if(null != result){
					try {
						JSONObject jsonObject = new JSONObject(result);
						if(jsonObject.has("errcode")){
							String errcode = jsonObject.getString("errcode");
							String msg = "";
							if(errcode.equals("01") ){
								msg = "注册成功，登录密码为“888888”，可直接登录。";
							}
							if(errcode.equals("02") ){
								msg = "注册成功，登录密码为“888888”，可直接登录。";
							}
							if(errcode.equals("03") ){
								msg = "注册成功，登录密码为“888888”，可直接登录。";
							}
							if(errcode.equals("04") ){
								msg = "注册成功，登录密码为“888888”，可直接登录。";
							}
							if(errcode.equals("05") ){
								msg = "注册成功，登录密码为“888888”，可直接登录。";
							}
							if(errcode.equals("13") ){
								msg = "注册失败，手机号已经被使用。";
							}
							if(errcode.equals("15") ){
								msg = "注册失败，手机号已经被使用。";
							}
							if(errcode.equals("17") ){
								msg = "注册失败，班级名称被使用。";
							}
							if(errcode.equals("19") ){
								msg = "注册失败，笔名已被使用。";
							}
							if(errcode.equals("22") ){
								msg = "注册失败，信息有误，请审核后重新注册。";
							}
							if(errcode.equals("100") ){
								msg = "注册失败，该手机号已被注册。";
							}
							if(errcode.equals("101") ){
								msg = "注册失败，验证码有误。";
							}
							if(errcode.equals("102") ){
								msg = "注册失败，不存在该学校。";
							}
							if(errcode.equals("103") ){
								msg = "注册失败，不是有效的手机号码。";
							}
							if(errcode.equals("104") ){
								msg = "注册失败，不是有效的手机号码。";
							}
							// Success or failure is chosen by the message prefix; errcode "101",
							// for example, yields a 注册失败 text and a plain prompt without the
							// finish action.
							if(msg.startsWith("注册成功")){
								new PromptOk(RegisterActNew.this){
									@Override
									protected void onOk() {
										// After the user confirms, the trimmed phone number is
										// broadcast under this action so a receiver can use it,
										// and only then does the screen close.
										Intent intent = new Intent(
												"evvavia.action.register.ok.set.phonenumber");
										intent.putExtra("phoneNumber", editTextCellNum.getText().toString().trim());
										sendBroadcast(intent);
										finishWithAnim();
									}

								}.show("提示", msg, "确定");
							}else if(msg.startsWith("注册失败")){
								new PromptOk(RegisterActNew.this){}.show("提示", msg, "确定");
							}else{
								App.Logger.t(RegisterActNew.this, "请求服务器失败，请重试");
							}
						}else{
							App.Logger.t(RegisterActNew.this, "请求服务器失败，请重试");
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			protected void onExecuteFailure(BizFailure failure) {
				super.onExecuteFailure(failure);
				// Also hides the waiting view before showing a generic failure toast.
				waitingView.hide();
				Toast.makeText(RegisterActNew.this, "注册失败。", Toast.LENGTH_LONG).show();
			}
		};
		registerTask.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing pending ticks and cancelling both tasks keeps countdown updates and task
		// callbacks from running after the activity is gone.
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
		// Only this action is handled; its areaName extra becomes the school text, and a missing
		// extra leaves the field unchanged.
		if (intent.getAction().equals(
				"evvavia.action.select.area.ok")) {
			String areaname = intent.getStringExtra("areaName");
			if (areaname != null) {
				editTextSchool.setText(areaname);
			}
		}
	}

}
