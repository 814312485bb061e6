/*
 * Collects a teacher's school, classes, name, sex and mobile number, requests an SMS verification
 * code, and submits a registration to the server. On create, the school list loads in the
 * background. The school whose id matches the configured id becomes mCurrentSchool, and its class
 * list feeds the multi-choice class dialog. checkForm gates both the code request and the
 * registration. A code request starts a 120-second countdown on the send button, driven by
 * countdownHandler. The registration reply is parsed as JSON, and its errcode picks the message
 * shown. On success the phone number is broadcast and the screen closes, while onDestroy clears
 * pending countdown messages and cancels both tasks.
 */
package cn.evvavia.ui.init;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import cn.evvavia.api.biz.task.EasyLocalTask;
import cn.evvavia.model.ClassInfo;
import cn.evvavia.model.SchoolInfo;
import cn.evvavia.ui.BaseReceiverAct;
import cn.evvavia.ui.SelectProvinceAct;
import cn.evvavia.ui.login.view.ArrayWheelAdapter;
import cn.evvavia.ui.login.view.WheelView;
import cn.evvavia.util.ui.PromptOk;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint warning is suppressed because countdownHandler is an anonymous inner Handler that holds
 * the activity, and onDestroy removes its pending messages.
 */
@SuppressLint("HandlerLeak")
public class RegisterBySchoolCodeAct extends BaseReceiverAct implements View.OnClickListener {

	private EditText editTextSchool;
	private EditText editTextClass;
	private EditText editTextName;// 教师姓名
	private EditText editTextSex;// 性别
	private EditText editTextCellNum;// 电话号码；
	private EditText editTextRegisterNum;// 验证码；
	private WaitingView waitingView;
	private Button buttonSendNum;// 发送验证码；
	private Button buttonRegister;

	/**
	 * Wheel entries for the sex picker; the confirmed wheel index goes into mCurrentSex, so 0
	 * (first entry) or 1 is the value sent on registration.
	 */
	private String[] mShowSex = { "女", "男" };
	/**
	 * Stays -1 until the sex wheel is confirmed; checkForm does not look at it, so registration
	 * sends whatever value it holds.
	 */
	private int mCurrentSex = -1;

	private Dialog mDialog;
	/**
	 * Records the type showSelectAreaDialog was opened with, so its OK handler can branch on it
	 * after the dialog is shown.
	 */
	private int mCurrentType;

	private List<SchoolInfo> mSchoolInfoList;
	private List<ClassInfo> mClassList;

	private SchoolInfo mCurrentSchool;
	/**
	 * Read from AppConfig at creation and compared with each school id in getSchoolInfo to
	 * preselect the school.
	 */
	private int sch_id;
	/**
	 * The confirmed class selection; it is replaced as a whole only when the class dialog is
	 * confirmed, and doRegister reads it to build the class id list.
	 */
	private List<ClassInfo> mShowClass;//选中的班级
	private String mclasses;// 选中的班级名称

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_by_schoolcode);
		// Must be read before init(), because getSchoolInfo compares every loaded school against
		// it.
		sch_id = AppConfig.getSch_id();
		init();
	}

	private void init() {
		waitingView = (WaitingView) findViewById(R.id.waiting_view);

		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		editTextSchool = (EditText) findViewById(R.id.editTextSchool);
		editTextClass = (EditText) findViewById(R.id.editTextClass);
		editTextName = (EditText) findViewById(R.id.editTextTeacherName);
		editTextSex = (EditText) findViewById(R.id.editTextSex);
		editTextCellNum = (EditText) findViewById(R.id.editTextCellNum);
		editTextRegisterNum = (EditText) findViewById(R.id.editTextRegisterNum);
		buttonSendNum = (Button) findViewById(R.id.buttonSendNum);
		buttonRegister = (Button) findViewById(R.id.buttonRegister);

		editTextSchool.setOnClickListener(this);
		editTextClass.setOnClickListener(this);
		editTextSex.setOnClickListener(this);

		buttonSendNum.setOnClickListener(this);
		buttonRegister.setOnClickListener(this);

		// Created before any dialog or task can read it, so the class dialog and doRegister never
		// meet a null list.
		mShowClass = new ArrayList<ClassInfo>();
		getSchoolInfo();
	}

	private void getSchoolInfo() {
		waitingView.show();
		new EasyLocalTask<Void, List<SchoolInfo>>() {
			@Override
			protected List<SchoolInfo> doInBackground(Void... params) {
				try {
					// If either exception is thrown, the field keeps its earlier value (null on
					// the first load), and onPostExecute then reports the failure toast.
					mSchoolInfoList = TrustAppBiz.getSchoolInfo();
				} catch (BizFailure e) {
					e.printStackTrace();
				} catch (ZYException e) {
					e.printStackTrace();
				}
				return mSchoolInfoList;
			}

			protected void onPostExecute(List<SchoolInfo> result) {
				super.onPostExecute(result);
				waitingView.hide();
				if (result == null || result.size() == 0) {
					Toast.makeText(RegisterBySchoolCodeAct.this, "获取学校信息失败！", Toast.LENGTH_LONG).show();
					return;
				}
				if (mSchoolInfoList != null && mSchoolInfoList.size() > 0) {
					String[] dataSource = new String[mSchoolInfoList.size()];
					for (int i = 0; i < mSchoolInfoList.size(); i++) {
						dataSource[i] = mSchoolInfoList.get(i).getSchool_name();
						// If no school id equals sch_id, mCurrentSchool stays null and clicks on
						// the class field do nothing; if several match, the last one wins.
						if (sch_id == mSchoolInfoList.get(i).getSchool_id()) {
							editTextSchool.setText(mSchoolInfoList.get(i).getSchool_name());
							mCurrentSchool = mSchoolInfoList.get(i);
						}
					}
				}
			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishWithAnim();
			break;
		case R.id.editTextSchool:
			Intent selectSchool = new Intent(this, SelectProvinceAct.class);
			selectSchool.setFlags(1);
			ActivityUtil.startActivity(RegisterBySchoolCodeAct.this, selectSchool);
			break;
		case R.id.editTextClass:
			// Class selection depends on the preselected school; without one, the click is
			// ignored.
			if (mCurrentSchool != null) {
				mClassList = mCurrentSchool.get_class();
				if (mClassList == null || mClassList.size() == 0) {
					return;
				}
				String[] classes = new String[mClassList.size()];
				boolean[] checkedItems = null;// 是否选中
				for (int i = 0; i < mClassList.size(); i++) {
					classes[i] = mClassList.get(i).getClass_name();
				}
				// Pre-checks the dialog rows whose names match the current selection, matching by
				// name. For example, a selection of "一班" with rows ["一班","二班"] gives [true,false].
				// With no selection, checkedItems stays null, which the dialog treats as all
				// unchecked.
				if (mShowClass != null && mShowClass.size() > 0) {
					checkedItems = new boolean[classes.length];
					for (int i = 0; i < mShowClass.size(); i++) {
						for (int j = 0; j < classes.length; j++) {
							if (mShowClass.get(i).getClass_name().equals(classes[j])) {
								checkedItems[j] = true; // 设置默认选中
							}
						}
					}
				}
				// Seeded from the current selection so the working list agrees with the
				// pre-checked rows when the dialog opens.
				final List<ClassInfo> pickedClass = new ArrayList<ClassInfo>(mShowClass);
				new AlertDialog.Builder(this).setTitle("选择班级")
						.setMultiChoiceItems(classes, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which, boolean isChecked) {
								// The listener changes a working copy. mShowClass and the text
								// field are only updated by the "确定" button.
								if (isChecked) {
									// Items are appended in click order, so the joined names and
									// ids later follow the order of clicks, not the order of the
									// list.
									pickedClass.add(mClassList.get(which));
								} else {
									pickedClass.remove(mClassList.get(which));
								}
							}
						}).setPositiveButton("取消", null)
						.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mShowClass.clear();
								mShowClass.addAll(pickedClass);
								mclasses = "";
								// Joins class names with ";" and no trailing separator, for
								// example [A,B,C] gives "A;B;C". An empty selection gives "", and
								// a single class gives its bare name, the same result the loop
								// would produce.
								if (mShowClass.size() == 1) {
									mclasses = mShowClass.get(0).getClass_name();
								} else {
									for (int i = 0; i < mShowClass.size(); i++) {
										if (i == mShowClass.size() - 1) {
											mclasses += mShowClass.get(i).getClass_name();
										} else {
											mclasses += mShowClass.get(i).getClass_name() + ";";
										}

									}
								}
								editTextClass.setText(mclasses);
								// Only used as scratch while building the text; it is cleared once
								// the field is set.
								mclasses = "";
							}
						}).show();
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
		}
	}

	/**
	 * Builds a wheel-picker dialog. Types 3 and 4 both show the sex list; any other type leaves
	 * dataSource null and returns after the toast.
	 */
	private void showSelectAreaDialog(int type) {
		String[] dataSource = null;
		String noticeMsg = "";
		String titleMsg = "";
		mCurrentType = type;

		switch (type) {
		case 3:
			dataSource = mShowSex;
			titleMsg = "选择性别";
			break;
		case 4:
			dataSource = mShowSex;
			titleMsg = "选择性别";
			break;
		}

		if (dataSource == null || dataSource.length == 0) {
			Toast.makeText(this, noticeMsg, Toast.LENGTH_LONG).show();
			return;
		}

		View view = View.inflate(this, R.layout.register_select, null);
		final WheelView dataView = (WheelView) view.findViewById(R.id.selectView);
		Button buttonOk = (Button) view.findViewById(R.id.buttonOk);
		Button buttonCancel = (Button) view.findViewById(R.id.buttonCancel);
		dataView.setVisibleItems(5);
		dataView.setAdapter(new ArrayWheelAdapter<String>(dataSource));
		dataView.setCurrentItem(0);

		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int dataPosition = dataView.getCurrentItem();
				int dataLength = 0;
				// dataLength matches the two sex entries. mCurrentSex is set before the range
				// check, and a position outside 0..1 leaves the dialog open.
				switch (mCurrentType) {
				case 3:
					dataLength = 2;
					mCurrentSex = dataPosition;
					break;
				case 4:
					dataLength = 2;
					mCurrentSex = dataPosition;
					break;
				}
				if (dataPosition < dataLength && dataLength != 0) {
					switch (mCurrentType) {
					case 3:
						// Only type 3 writes the chosen label to the sex field; type 4 records
						// mCurrentSex without touching it.
						editTextSex.setText(mShowSex[dataPosition]);
						break;
					}
					if (mDialog.isShowing()) {
						mDialog.dismiss();
					}
				}
			}
		});

		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}
		});
		// mDialog is assigned after the button listeners are built; they read the field only when
		// clicked, so they act on this dialog.
		mDialog = new Dialog(this);
		mDialog.setContentView(view);
		mDialog.setTitle(titleMsg);
		mDialog.show();
		// The width is applied after show(): screen width minus 40 px, so a 1080 px screen gives a
		// 1040 px dialog.
		Window dialogWindow = mDialog.getWindow();
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		int width = d.getWidth() - 40;
		p.width = width; // 宽度为屏幕宽度减40
		mDialog.onWindowAttributesChanged(p);
		dialogWindow.setAttributes(p);
	}

	/**
	 * Returns true only when every check passes; otherwise it toasts the first failing field and
	 * focuses it. The order is school, class, name, phone, code. With true, only the phone number
	 * is checked (empty, then format), which is all a code request needs.
	 */
	private boolean checkForm(boolean onlyCheckForVerificationCode) {
		boolean valid = false;

		String school = editTextSchool.getText().toString().trim();
		String classInfo = editTextClass.getText().toString().trim();
		String name = editTextName.getText().toString().trim();
		String cellNum = editTextCellNum.getText().toString().trim();
		String registerNum = editTextRegisterNum.getText().toString().trim();

		if (!onlyCheckForVerificationCode) {
			if (StringUtil.isEmpty(school)) {
				Toast.makeText(this, "请选择学校！", Toast.LENGTH_LONG).show();
				return valid;
			}
			if (StringUtil.isEmpty(classInfo)) {
				Toast.makeText(this, "请输入班级！", Toast.LENGTH_LONG).show();
				editTextClass.requestFocus();
				return valid;
			}
			if (StringUtil.isEmpty(name)) {
				Toast.makeText(this, "姓名不能为空！", Toast.LENGTH_LONG).show();
				editTextName.requestFocus();
				return valid;
			}
		}

		if (StringUtil.isEmpty(cellNum)) {
			Toast.makeText(this, "请填写电话号！", Toast.LENGTH_LONG).show();
			editTextCellNum.requestFocus();
		} else if (!StringUtil.verifyPhoneNumber(cellNum)) {
			App.Logger.t(this, R.string.msg_account_invalid);
			editTextCellNum.requestFocus();
		} else if (!onlyCheckForVerificationCode && StringUtil.isEmpty(registerNum)) {
			Toast.makeText(this, "请填写验证码！", Toast.LENGTH_LONG).show();
			editTextRegisterNum.requestFocus();
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * Each message shows the current count and then decrements it. At zero it restores the
	 * clickable button; otherwise it reschedules itself one second later. Starting at 120, the
	 * text runs "120s" down to "1s", and the button returns about 120 s after the request.
	 */
	private Handler countdownHandler = new Handler() {
		public void handleMessage(Message msg) {
			buttonSendNum.setText(countdown + "s");
			countdown--;
			if (countdown == 0) {
				buttonSendNum.setClickable(true);
				buttonSendNum.setBackgroundResource(R.drawable.btn_verification_fetcher_selector);
				buttonSendNum.setText(R.string.fetch_verify_code);
			} else {
				this.sendEmptyMessageDelayed(0, 1000);
			}
		};
	};
	/**
	 * Set to 120 by requestVerficationCode before the first message is sent.
	 */
	private int countdown;

	private void requestVerficationCode() {
		// The network request starts before the countdown; if it fails, onExecuteFailure removes
		// the pending messages and restores the button.
		if (checkForm(true)) {
			doRequestVerficationCode();
			countdown = 120;
			// Blocks repeated requests until the countdown reaches zero or the request fails.
			buttonSendNum.setClickable(false);
			buttonSendNum.setBackgroundResource(R.drawable.btn_verification_fetcher_pressed);
			countdownHandler.sendEmptyMessage(0);
		}
	}

	BizDataAsyncTask<String> verifCodeTask = null;

	private void doRequestVerficationCode() {
		verifCodeTask = new BizDataAsyncTask<String>() {
			@Override
			protected String doExecute() throws ZYException, BizFailure {
				String result = TrustAppBiz.sendMobileVerify(editTextCellNum.getText().toString().trim());
				return result;
			}

			@Override
			protected void onExecuteSucceeded(String result) {
				// The returned string is only logged; nothing else in this screen uses it.
				Log.e("yanzhengma", "==============verification code requested");
			}

			@Override
			protected void onExecuteFailure(BizFailure failure) {
				super.onExecuteFailure(failure);
				// Removing the pending message stops the countdown; countdown keeps its value, but
				// the next request resets it to 120.
				countdownHandler.removeMessages(0);
				buttonSendNum.setClickable(true);
				buttonSendNum.setBackgroundResource(R.drawable.btn_verification_fetcher_selector);
				buttonSendNum.setText(R.string.fetch_verify_code);
			}
		};
		verifCodeTask.execute();
	}

	private BizDataAsyncTask<String> registerTask;

	private void register() {
		if (checkForm(false)) {
			doRegister();
		}
	}

	private void doRegister() {
		registerTask = new BizDataAsyncTask<String>() {
			@Override
			protected String doExecute() throws ZYException, BizFailure {
				// The school id comes from AppConfig, not from mCurrentSchool.
				String school_id = String.valueOf(AppConfig.getSch_id());
				String teacherName = editTextName.getText().toString().trim();
				String mobile = editTextCellNum.getText().toString().trim();
				int sex = mCurrentSex;
				String verify = editTextRegisterNum.getText().toString().trim();
				String classIds = "";
				// 获取班级id；
				if (mShowClass.size() == 1) {
					classIds = String.valueOf(mShowClass.get(0).getClass_id());
				} else {
					for (int i = 0; i < mShowClass.size(); i++) {
						if (i == mShowClass.size() - 1) {
							classIds += String.valueOf(mShowClass.get(i).getClass_id());
						} else {
							classIds += String.valueOf(mShowClass.get(i).getClass_id()) + ";";// 班级id
						}
					}
				}
				return TrustAppBiz.registerOfficiallyTeacher(school_id, classIds, mobile, sex, verify, teacherName, "");
			}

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
			protected void onExecuteSucceeded(String result) {
				// A null result shows no message at all.
				if (result != null) {
					JSONObject jo;
					try {
						jo = new JSONObject(result);
						// Codes 01 to 05 map to the success text, the other listed codes map to
						// failure texts, and any unlisted code leaves msg empty. A reply without
						// errcode, or an unlisted code, gets the generic retry toast; a JSON parse
						// error is only printed.
						if (jo.has("errcode")) {
							String err = jo.getString("errcode");
							String msg = "";
							if (err.equals("01")) {
								msg = "注册成功，登录密码为“888888”，可直接登录。";
							}
							if (err.equals("02")) {
								msg = "注册成功，登录密码为“888888”，可直接登录。";
							}
							if (err.equals("03")) {
								msg = "注册成功，登录密码为“888888”，可直接登录。";
							}
							if (err.equals("04")) {
								msg = "注册成功，登录密码为“888888”，可直接登录。";
							}
							if (err.equals("05")) {
								msg = "注册成功，登录密码为“888888”，可直接登录。";
							}
							if (err.equals("13")) {
								msg = "注册失败，手机号已经被使用。";
							}
							if (err.equals("15")) {
								msg = "注册失败，手机号已经被使用。";
							}
							if (err.equals("17")) {
								msg = "注册失败，班级名称被使用。";
							}
							if (err.equals("19")) {
								msg = "注册失败，笔名已被使用。";
							}
							if (err.equals("22")) {
								msg = "注册失败，信息有误，请审核后重新注册。";
							}
							if (err.equals("100")) {
								msg = "注册失败，该手机号已被注册。";
							}
							if (err.equals("101")) {
								msg = "注册失败，验证码有误。";
							}
							if (err.equals("103")) {
								msg = "注册失败，不是有效的手机号码。";
							}
							if (err.equals("104")) {
								msg = "注册失败，不是有效的手机号码。";
							}
							// The branch follows the message prefix, so every mapped code falls
							// into exactly one of the two dialogs.
							if (msg.startsWith("注册成功")) {
								new PromptOk(RegisterBySchoolCodeAct.this) {
									@Override
									protected void onOk() {
										// After the user confirms, sends a broadcast with the
										// phone number under the extra "phoneNumber", then closes
										// this screen.
										Intent intent = new Intent("evvavia.action.register.ok.set.phonenumber");
										intent.putExtra("phoneNumber", editTextCellNum.getText().toString().trim());
										sendBroadcast(intent);
										finishWithAnim();
									}
								}.show("提示", msg, "确定");
							} else if (msg.startsWith("注册失败")) {
								new PromptOk(RegisterBySchoolCodeAct.this) {
								}.show("提示", msg, "确定");
							} else {
								App.Logger.t(RegisterBySchoolCodeAct.this, "请求服务器失败，请重试");
							}
						} else {
							App.Logger.t(RegisterBySchoolCodeAct.this, "请求服务器失败，请重试");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			protected void onExecuteFailure(BizFailure failure) {
				super.onExecuteFailure(failure);
				// Hides the waiting view here as well as in onPostExecute, so a failed
				// registration does not leave the spinner up.
				waitingView.hide();
				Toast.makeText(RegisterBySchoolCodeAct.this, "注册失败。", Toast.LENGTH_LONG).show();
			}
		};
		registerTask.execute();
	}

	@Override
	protected void onDestroy() {
		// Clears pending countdown messages so handleMessage no longer touches the button after
		// destruction, and cancels any running code or registration task.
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

}
